// Stand-in for the GDT ad SDK's banner view: an empty view whose load answers no ad through
// onNoAD, posted on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

	private final UnifiedBannerADListener listener;

	public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
		super(activity);
		this.listener = listener;
	}

	/** No ad is ever shown, so there is nothing to refresh. */
	public void setRefresh(int seconds) {
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onNoAD(new AdError("no ad"));
			}
		});
	}
}
