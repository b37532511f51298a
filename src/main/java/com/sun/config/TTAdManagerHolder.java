package com.sun.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jaldezo.activity.applicatiopn.BaseApplication;

/**
 * Starts the Pangle (穿山甲) SDK once per process with this package's app id and hands out its
 * manager.
 */
public class TTAdManagerHolder {

	private static boolean sInit;

	/**
	 * Called from BaseApplication.onCreate, after mAppAccountData has been filled.
	 */
	public static void init(Context context) {
		if (sInit) {
			return;
		}
		TTAdSdk.init(context, new TTAdConfig.Builder()
				.appId(BaseApplication.mAppAccountData.csj_CSJAppId)
				.appName(BaseApplication.mAppAccountData.appName)
				.build());
		sInit = true;
	}

	public static TTAdManager get() {
		return TTAdSdk.getAdManager();
	}
}
