/*
 * Asks Pangle for one express banner for codeId, sized width by height in dp, and renders it. On
 * success the rendered view replaces the container's children and the container is made visible. A
 * load error, an empty result or a render failure clears the container and hides it.
 */
package com.ralvotix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * Loads one Pangle express banner into the container. The container is hidden when no banner
 * comes or it fails to render.
 */
public class BannerAd {

	Context ctx;
	TTAdNative mTTAdNative;
	String codeId;
	ViewGroup container;
	// 期望的广告尺寸(dp)，高为0时按宽自适应
	float width = 600;
	/**
	 * Defaults of 600 by 90 apply unless the six-argument constructor is used.
	 */
	float height = 90;

	public BannerAd(Context ctx, TTAdNative adNative, String codeId, ViewGroup container) {
		this.ctx = ctx;
		this.mTTAdNative = adNative;
		this.codeId = codeId;
		this.container = container;
	}

	public BannerAd(Context ctx, TTAdNative adNative, String codeId, ViewGroup container, float width, float height) {
		// Delegating first sets the shared fields; the size given here then replaces the defaults.
		this(ctx, adNative, codeId, container);
		this.width = width;
		this.height = height;
	}

	public void loadExpressAd() {
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(width, height)
				.build();
		mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				hideContainer();
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				if (ads == null || ads.size() == 0) {
					hideContainer();
					return;
				}
				TTNativeExpressAd ad = ads.get(0);
				ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
					}

					@Override
					public void onAdShow(View view, int type) {
					}

					@Override
					public void onRenderFail(View view, String msg, int code) {
						hideContainer();
					}

					@Override
					public void onRenderSuccess(View view, float width, float height) {
						// Clearing first keeps a repeated load from stacking a second banner under
						// the first.
						container.removeAllViews();
						container.addView(view);
						container.setVisibility(View.VISIBLE);
					}
				});
				// The listener is set before render(), so it is already attached when rendering
				// reports success or failure.
				ad.render();
			}
		});
	}

	private void hideContainer() {
		container.removeAllViews();
		container.setVisibility(View.GONE);
	}
}
