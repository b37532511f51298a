/*
 * Keeps one process-wide VideoRewardManager around its own shared RewardVideoAd, separate from
 * RewardManager's. getInstance builds it with a null listener, so callers attach one later with
 * setUpdateListener. showVideo and loadVideo pass straight through to the ad.
 */
package com.tool;

import android.content.Context;

import com.ralvotix.RewardUpdateListener;
import com.ralvotix.RewardVideoAd;
import com.jaldezo.activity.applicatiopn.BaseApplication;

public class VideoRewardManager {

	private static VideoRewardManager mRewardManager;

	static RewardVideoAd mRewardVideoAd = null;

	public Context ctx = null;
	int business;

	public Context getContext() {
		return ctx;
	}

	private VideoRewardManager(Context ctx, RewardUpdateListener listener) {
		this.ctx = ctx;
		if (mRewardVideoAd == null) {
			mRewardVideoAd = new RewardVideoAd(ctx,
					BaseApplication.mAppAccountData.csj_RewardAdId, 0x01,
					listener, false);
		}
		mRewardVideoAd.loadAd();
	}

	public void setUpdateListener(RewardUpdateListener listener) {
		if (mRewardVideoAd != null) {
			mRewardVideoAd.setUpdateListener(listener);
		}
	}

	public static VideoRewardManager getInstance(Context ctx) {
		if (mRewardManager == null) {
			// Locks on RewardManager.class, the same monitor RewardManager.getInstance uses. Only
			// the first caller's Context is kept.
			synchronized (RewardManager.class) {
				if (mRewardManager == null) {
					mRewardManager = new VideoRewardManager(ctx, null);

				}
			}
		}
		return mRewardManager;
	}

	public void showVideo() {
		if (mRewardVideoAd != null) {
			mRewardVideoAd.showAd(false);
		}
	}

	public void loadVideo() {
		if (mRewardVideoAd != null) {
			mRewardVideoAd.loadAd();
		}
	}

}
