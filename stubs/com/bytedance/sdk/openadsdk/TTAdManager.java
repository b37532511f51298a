// Stand-in for the Pangle ad SDK's manager: it hands out loaders that never have an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

	public TTAdNative createAdNative(Context context) {
		return new TTAdNative();
	}

	/** The stand-in shows no ads, so it needs no permission. */
	public void requestPermissionIfNecessary(Context context) {
	}
}
