// Stand-in for the GDT ad SDK's interstitial: its load answers no ad through onNoAD, posted on
// the main thread.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {

	private InterstitialADListener listener;

	public InterstitialAD(Activity activity, String appId, String posId) {
	}

	public void setADListener(InterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNoAD(new AdError("no ad"));
				}
			}
		});
	}

	/** Only called after onADReceive, which never comes. */
	public void show() {
	}
}
