/*
 * Asks Pangle for one 300 by 300 express interstitial. When it loads, a listener is attached and
 * the ad is rendered. A successful render shows it over the activity, unless the activity is
 * finishing. A failed render destroys the ad. Load errors and empty results are ignored, so
 * nothing appears.
 */
package com.ralvotix;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * Loads one Pangle express interstitial (插屏) and shows it over the activity once it has
 * rendered. Without an ad nothing is shown.
 */
public class NativeInteractionAd {

	Activity activity;
	String codeId;
	TTAdNative mTTAdNative;

	public NativeInteractionAd(Activity activity, String codeId, TTAdNative adNative) {
		this.activity = activity;
		this.codeId = codeId;
		this.mTTAdNative = adNative;
	}

	public void loadExpressAd() {
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(300, 300)
				.build();
		mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				if (ads == null || ads.size() == 0) {
					return;
				}
				// final so the listener below can show or destroy this same ad.
				final TTNativeExpressAd ad = ads.get(0);
				ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
					}

					@Override
					public void onAdShow(View view, int type) {
					}

					@Override
					public void onRenderFail(View view, String msg, int code) {
						ad.destroy();
					}

					@Override
					public void onRenderSuccess(View view, float width, float height) {
						// Loading and rendering finish some time after the call, and by then the
						// user may have left; the ad is not shown over a closing activity.
						if (!activity.isFinishing()) {
							ad.showInteractionExpressAd(activity);
						}
					}
				});
				ad.render();
			}
		});
	}
}
