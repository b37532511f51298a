package com.ralvotix;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.sun.config.TTAdManagerHolder;

/**
 * A Pangle rewarded video (激励视频). loadAd keeps one video ready; showAd plays it once over the
 * context, which must be an Activity. The listener hears of the earned reward (onUpdate) and of
 * the video being closed.
 */
public class RewardVideoAd {

	Context ctx;
	String codeId;
	int orientation;
	RewardUpdateListener listener;
	TTAdNative mTTAdNative;
	/** Loaded and not yet shown. */
	TTRewardVideoAd mttRewardVideoAd;
	/** Whether the next video that loads is shown right away. */
	boolean showWhenLoaded;

	public RewardVideoAd(Context ctx, String codeId, int orientation, RewardUpdateListener listener,
			boolean showWhenLoaded) {
		this.ctx = ctx;
		this.codeId = codeId;
		this.orientation = orientation;
		this.listener = listener;
		this.showWhenLoaded = showWhenLoaded;
		mTTAdNative = TTAdManagerHolder.get().createAdNative(ctx);
	}

	public void setUpdateListener(RewardUpdateListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.setOrientation(orientation)
				.build();
		mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				mttRewardVideoAd = ad;
				ad.setRewardAdInteractionListener(mInteractionListener);
				if (showWhenLoaded) {
					showWhenLoaded = false;
					showAd(false);
				}
			}

			@Override
			public void onRewardVideoCached() {
			}
		});
	}

	/**
	 * With no video ready it says so and loads one; showWhenLoaded makes that one play as soon as
	 * it arrives.
	 */
	public void showAd(boolean showWhenLoaded) {
		if (mttRewardVideoAd == null) {
			Toast.makeText(ctx, "视频还没有准备好，请稍后再试", Toast.LENGTH_SHORT).show();
			this.showWhenLoaded = showWhenLoaded;
			loadAd();
			return;
		}
		mttRewardVideoAd.showRewardVideoAd((Activity) ctx);
		mttRewardVideoAd = null;
	}

	TTRewardVideoAd.RewardAdInteractionListener mInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
		@Override
		public void onAdShow() {
		}

		@Override
		public void onAdVideoBarClick() {
		}

		@Override
		public void onAdClose() {
			if (listener != null) {
				listener.onAdClosed();
			}
		}

		@Override
		public void onVideoComplete() {
		}

		@Override
		public void onVideoError() {
		}

		@Override
		public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
			if (rewardVerify && listener != null) {
				listener.onUpdate();
			}
		}

		@Override
		public void onSkippedVideo() {
		}
	};
}
