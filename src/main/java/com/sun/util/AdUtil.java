/*
 * Gates and loads ads for the app's screens: each public entry point except
 * initBannerWithCustomSize and initTxBannerAd first checks the release flag from AppParamsUtil
 * and, when it is off, returns early or hides the banner container. Interstitials and banners are
 * built per call from TTAdManagerHolder's native loader and ids in
 * BaseApplication.mAppAccountData, then handed to NativeInteractionAd or BannerAd to load. The
 * full-screen video path keeps static state: initChuanShanJiaAd sets mTTAdNative, loadFullScreenAd
 * stores the loaded ad in mttFullVideoAd, and showFullScreenVideoAd plays and clears it, so calls
 * must follow that order. A second banner path uses UnifiedBannerView with a listener that hides
 * the container on close or when no ad is returned.
 */
package com.sun.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.sun.config.TTAdManagerHolder;
import com.ralvotix.BannerAd;
import com.ralvotix.NativeInteractionAd;
import com.jaldezo.activity.applicatiopn.BaseApplication;

public class AdUtil {

	/**
	 * Shared loader for the full-screen video path; it stays null until initChuanShanJiaAd runs,
	 * and loadFullScreenAd calls it directly.
	 */
	static TTAdNative mTTAdNative;

	/**
	 * Holds at most one loaded full-screen ad; it is set by the load callback and cleared after
	 * one show, so each show needs a fresh load.
	 */
	static TTFullScreenVideoAd mttFullVideoAd;
	private static int business=AppParamsUtil.Business_online;

	/**
	 * Static call counter for loadInteractionAd, shared by every caller; starting at 1, the ad
	 * loads on the 3rd, 6th, 9th call and so on.
	 */
	static int cpAdCount=1;

	public static boolean isRelease(Context ctx){
		return AppParamsUtil.getReleaseFlag(ctx);

	}
	public static void loadInteractionAd(final Activity ctx) {
		if(!isRelease(ctx)){
			return ;
		}
		// only every third call shows the interstitial
		if (cpAdCount % 3 == 0) {
			NativeInteractionAd nativeInteractionAd = new NativeInteractionAd(ctx, BaseApplication.mAppAccountData.csj_cpAdId, TTAdManagerHolder.get().createAdNative(ctx));
			nativeInteractionAd.loadExpressAd();

		}
		cpAdCount++;
	}

	/**
	 * Loads an interstitial on every call, skipping the cpAdCount throttle but still gated by the
	 * release flag.
	 */
	public static void loadInteractionAdImediatly(final Activity ctx) {
		if(!isRelease(ctx)){
			return ;
		}
		new NativeInteractionAd(ctx, BaseApplication.mAppAccountData.csj_cpAdId, TTAdManagerHolder.get().createAdNative(ctx)).loadExpressAd();
	}

	/**
	 * Loads only when AppParamsUtil.isADKilled returns false for key 111; otherwise it does
	 * nothing.
	 */
	public static void loadInteractionAdIfKilled(final Activity ctx) {
		if(!isRelease(ctx)){
			return ;
		}
		if(AppParamsUtil.isADKilled(ctx, 111)){
			return;
		}
		new NativeInteractionAd(ctx, BaseApplication.mAppAccountData.csj_cpAdId, TTAdManagerHolder.get().createAdNative(ctx)).loadExpressAd();
	}

	/**
	 * Has no release check of its own, so callers that need the gate must check isRelease first;
	 * it uses the bigBanner id and passes width and height straight to BannerAd.
	 */
	public static void initBannerWithCustomSize(Context ctx, ViewGroup bannerContainer,float w,float h){
		BannerAd bannerAd = new BannerAd(ctx, TTAdManagerHolder.get().createAdNative(ctx), BaseApplication.mAppAccountData.bigBanner, bannerContainer, w, h);
		bannerAd.loadExpressAd();
	}

	public static void initBanner_600_300(Context ctx, ViewGroup bannerContainer){
		if(!isRelease(ctx)){
			bannerContainer.setVisibility(View.GONE );
			return ;
		}

		initBannerWithCustomSize(ctx, bannerContainer, 600, 0);
	}

	public static void initBanner(Context ctx, ViewGroup bannerContainer) {
		if(!isRelease(ctx)){
			bannerContainer.setVisibility(View.GONE );
			return ;
		}

		loadBannerAd(ctx, bannerContainer);
		
	}
	/**
	 * Clears earlier banner views before loading so repeated calls do not stack ads in the same
	 * container.
	 */
	private static void loadBannerAd(Context ctx, ViewGroup bannerContainer) {
		bannerContainer.setVisibility(View.VISIBLE);
		bannerContainer.removeAllViews() ;
		loadCSJBanner(bannerContainer, ctx);
	}
	

	public static void initBannerIfKilled(Context ctx, ViewGroup bannerContainer) {
		if(!isRelease(ctx)){
			bannerContainer.setVisibility(View.GONE );
			return ;
		}
		// Key 222 gates banners here; when isADKilled reports it, the container is hidden instead
		// of loaded.
		if(AppParamsUtil.isADKilled(ctx, 222)){
			bannerContainer.setVisibility(View.GONE );
		}else{
			loadBannerAd(ctx, bannerContainer);
		}
	}

	/**
	 * Requires ctx to be an Activity because it is cast for UnifiedBannerView; the view is added
	 * to the container right after loadAD, before any ad arrives.
	 */
	public static void initTxBannerAd(final ViewGroup bannerContainer, final Context ctx) {


        UnifiedBannerADListener adListener=new UnifiedBannerADListener(){

            @Override
            public void onADClicked() {
            
            }

            @Override
            public void onADCloseOverlay() {
            
            }

            @Override
            public void onADClosed() {
            	// Hiding the container on close and on no ad keeps an empty banner slot from
            	// taking layout space.
            	bannerContainer.setVisibility(View.GONE);
            
            }

            @Override
            public void onADExposure() {
            
            }

            @Override
            public void onADLeftApplication() {
            
            }

            @Override
            public void onADOpenOverlay() {
            
            }

            @Override
            public void onADReceive() {
            
            }

            @Override
            public void onNoAD(AdError error) {
            	bannerContainer.setVisibility(View.GONE );
            }};
            
            
        bannerContainer.removeAllViews();
		UnifiedBannerView bannerView=new UnifiedBannerView((Activity)ctx, BaseApplication.mAppAccountData.tx_appid, BaseApplication.mAppAccountData.tx_banner, adListener);
    	bannerView.setRefresh(30);
		bannerView.loadAD();
		bannerContainer.addView(bannerView);
        
		
	}

	private static void loadCSJBanner(final ViewGroup bannerContainer, final Context ctx) {
		bannerContainer.setVisibility(View.VISIBLE);
		BannerAd mBannerAd = new BannerAd(ctx, TTAdManagerHolder.get().createAdNative(ctx), BaseApplication.mAppAccountData.csj_bannerId, bannerContainer);
		mBannerAd.loadExpressAd();
	}

	public static void initChuanShanJiaAd(Context ctx) {
		mTTAdNative = TTAdManagerHolder.get().createAdNative(ctx);
	}

	public static void showFullScreenVideoAd(Context ctx) {
		if(!isRelease(ctx)){
			return ;
		}
		// The null check makes a show without a finished load a no-op; clearing afterwards keeps
		// the same ad object from being shown twice.
		if (mttFullVideoAd != null) {
			mttFullVideoAd.showFullScreenVideoAd((Activity) ctx, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
			mttFullVideoAd = null;
		}
	}
	/**
	 * Same as above, but replaces the listener set in loadFullScreenAd with the given one.
	 */
	public static void showFullScreenVideoAd(Context ctx, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener) {
		if(!isRelease(ctx)){
			return ;
		}
		if (mttFullVideoAd != null) {
			mttFullVideoAd.setFullScreenVideoAdInteractionListener(listener);
			mttFullVideoAd.showFullScreenVideoAd((Activity) ctx, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
			mttFullVideoAd = null;
		}
	}

	/**
	 * Requires initChuanShanJiaAd to have run, since mTTAdNative is used directly; load errors are
	 * ignored, leaving mttFullVideoAd unchanged.
	 */
	public static void loadFullScreenAd(Context ctx) {
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(BaseApplication.mAppAccountData.csj_fullScreenVideoAdId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.setOrientation(1)
				.build();
		mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
				// Each successful load replaces any unshown ad; the listener attached here does
				// nothing on any event, and the two-argument show overload swaps it out.
				mttFullVideoAd = ad;
				mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
					@Override
					public void onAdShow() {
					}

					@Override
					public void onAdVideoBarClick() {
					}

					@Override
					public void onAdClose() {
					}

					@Override
					public void onVideoComplete() {
					}

					@Override
					public void onSkippedVideo() {
					}
				});
			}

			@Override
			public void onFullScreenVideoCached() {
			}
		});
	}

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}
	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}
	public static void atpopAd(Context ctx) {
	}

}
