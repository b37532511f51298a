// Stand-in for the Pangle ad SDK's entry point: init only logs; the manager never has an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

	private static final TTAdManager MANAGER = new TTAdManager();

	public static void init(Context context, TTAdConfig config) {
		Log.d("TTAdSdk", "init " + config.appId);
	}

	public static TTAdManager getAdManager() {
		return MANAGER;
	}
}
