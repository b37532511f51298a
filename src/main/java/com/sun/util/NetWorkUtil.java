/*
 * Answers three connectivity questions through ConnectivityManager: whether the active network is
 * available, whether Wi-Fi is connected, and whether the mobile network is connected.
 */
package com.sun.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetWorkUtil {

	/**
	 * 检查网络状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetStatus(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isAvailable = false;
		// getActiveNetworkInfo returns null when there is no default network, and that case stays
		// false. A false result is also logged.
		if (connectivity.getActiveNetworkInfo() != null)
			isAvailable = connectivity.getActiveNetworkInfo().isAvailable();
		if (!isAvailable)
			Log.e("checkNetStatus", "Network available:" + isAvailable);
		return isAvailable;
	}

	/**
	 * 判断WiFi是否已连接
	 * 
	 * @param context
	 * @return true：WiFi已连接；false：WiFi未连接
	 */
	public static boolean isWifiConnected(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

	}

	/**
	 * 判断Mobile网络是否可用
	 * 
	 * @param context
	 * @return True if Mobile network available,else false
	 */
	public static boolean isPhoneNetworkAvaliable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();
		NetworkInfo mMobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A missing mobile NetworkInfo gives false, and only the CONNECTED state counts, so
		// CONNECTING is false too.
		return (mMobileNetInfo != null ? (mMobileNetInfo.getState() == NetworkInfo.State.CONNECTED)
				: false);
	}

}
