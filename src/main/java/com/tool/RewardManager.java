/*
 * Keeps one process-wide RewardManager around a shared RewardVideoAd that starts loading as soon
 * as it is built. showVideo stores the business code before showing the ad. The listener's
 * onUpdate uses that stored code to block that ad type through AppParamsUtil, then loads the next
 * ad and shows a toast.
 */
package com.tool;

import android.content.Context;
import android.widget.Toast;

import com.sun.util.AppParamsUtil;
import com.ralvotix.RewardUpdateListener;
import com.ralvotix.RewardVideoAd;
import com.jaldezo.activity.applicatiopn.BaseApplication;

public class RewardManager {

	private static RewardManager mRewardManager;

	static RewardVideoAd mRewardVideoAd = null;

	Context ctx = null;
	int business;

	RewardUpdateListener MyRewardUpdateListener = new RewardUpdateListener() {

		@Override
		public void onUpdate() {
			AppParamsUtil.killAdByType(ctx, business);
			loadVideo();
			Toast.makeText(ctx, "该广告已屏蔽，下次启动将不会再看到此广告！！", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onAdClosed() {
			
		}
	};


	private RewardManager(Context ctx) {
		this.ctx = ctx;
		if (mRewardVideoAd == null) {
			mRewardVideoAd = new RewardVideoAd(ctx,
					BaseApplication.mAppAccountData.csj_RewardAdId, 0x01,
					MyRewardUpdateListener, false);
		}
		mRewardVideoAd.loadAd();
	}

	/**
	 * Double-checked creation keeps only the first caller's Context, and later ctx arguments are
	 * ignored.
	 */
	public static RewardManager getInstance(Context ctx) {
		if (mRewardManager == null) {
			synchronized (RewardManager.class) {
				if (mRewardManager == null) {
					mRewardManager = new RewardManager(ctx);
				}
			}
		}
		return mRewardManager;
	}

	public void showVideo(int business) {
		this.business=business;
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
