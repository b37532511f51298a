/*
 * Shows a full-screen splash ad inside a container the caller supplies, using the bytedance open
 * ad SDK. showSplash readies the container, asks loadCSJSplashAd to request an ad and bumps a
 * launch counter. The request is skipped, with the container hidden, outside release builds or
 * when AppParamsUtil reports type 333 as killed. Otherwise the SDK callbacks decide what happens
 * to the container: a delivered view is added to it, while an error, the timeout, a click, a skip
 * or the end of the ad hide it. Download-type ads also report progress with toasts.
 */
package com.tool;

import android.content.Context;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sun.config.TTAdManagerHolder;
import com.sun.util.AdUtil;
import com.sun.util.AppParamsUtil;
import com.jaldezo.activity.applicatiopn.BaseApplication;

public class SplashAd {

	/** 开屏广告加载超时时间(ms) */
	private static final int AD_TIME_OUT = 3000;

	/**
	 * Set true by whichever of onError, onTimeout or onSplashAdLoad fires.
	 */
	static boolean mHasLoaded;

	public static void showSplash(final Context context,
			final ViewGroup splashContainer) {
		// The container is shown and cleared before the checks in loadCSJSplashAd. If those checks
		// return early, they hide it again.
		splashContainer.setVisibility(View.VISIBLE);
		splashContainer.removeAllViews();
		int splashCount = AppParamsUtil.getSplashCounter(context);
		
		// Even and odd counter values both lead to the same loadCSJSplashAd call.
		if (splashCount % 2 == 0)
			loadCSJSplashAd(context, splashContainer);
		else{
			loadCSJSplashAd(context, splashContainer);
		}

		// Runs after every call, including those where loadCSJSplashAd returned early.
		AppParamsUtil.plusSplashCounter(context);
	}

	private static void loadCSJSplashAd(final Context ctx,
			final ViewGroup mSplashContainer) {
		if (!AdUtil.isRelease(ctx)) {
			mSplashContainer.setVisibility(View.GONE);// 隐藏开屏容器
			return;
		}
		// 开屏广告的屏蔽类型
		if (AppParamsUtil.isADKilled(ctx, 333)) {
			mSplashContainer.setVisibility(View.GONE);// 隐藏开屏容器
			return;
		}
		mSplashContainer.setVisibility(View.VISIBLE);
		// 获取屏幕大小
		int width = AdUtil.getScreenWidth(ctx);
		int height = AdUtil.getScreenHeight(ctx);
		// 创建TTProvider 入口类实例
		TTAdManager mTTAdManager = TTAdManagerHolder.get();
		TTAdNative mAdNative = mTTAdManager.createAdNative(ctx);
		// 设置广告参数
		AdSlot adSlot = new AdSlot.Builder().setCodeId(BaseApplication.mAppAccountData.csj_StartScreenAdId)
				.setSupportDeepLink(true).setImageAcceptedSize(width, height)
				.build();

		// AD_TIME_OUT is passed last. If it runs out first, onTimeout hides the container.
		mAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			@MainThread
			@Override
			public void onError(int code, String message) {
				Log.d("loadCSJSplashAd", message);
				mHasLoaded = true;
				mSplashContainer.setVisibility(View.GONE);// 隐藏开屏容器
			}

			@MainThread
			@Override
			public void onTimeout() {
				mHasLoaded = true;
				mSplashContainer.setVisibility(View.GONE);// 隐藏开屏容器
			}

			@MainThread
			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				Log.d("onSplashAdLoad", "开屏广告请求成功");
				mHasLoaded = true;
				// A null ad leaves the container visible and empty.
				if (ad == null) {
					return;
				}
				// 获取SplashView
				View view = ad.getSplashView();
				if (view != null) {
					// Cleared again so that the splash view is the container's only child.
					mSplashContainer.removeAllViews();
					// 把SplashView 添加到ViewGroup中
					mSplashContainer.addView(view);
				} else {
					mSplashContainer.setVisibility(View.GONE);// 隐藏开屏容器
				}

				// Click, skip and the end of the display time each hide the container, while
				// onAdShow only logs.
				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

					@Override
					public void onAdClicked(View view, int type) {
						Log.d("onAdClicked", "onAdClicked");
						mSplashContainer.setVisibility(View.GONE);// 隐藏开屏容器
					}

					@Override
					public void onAdShow(View view, int type) {
						Log.d("onAdShow", "onAdShow");
					}

					@Override
					public void onAdSkip() {
						Log.d("onAdSkip", "onAdSkip");
						mSplashContainer.setVisibility(View.GONE);// 隐藏开屏容器
					}

					@Override
					public void onAdTimeOver() {
						Log.d("onAdTimeOver", "onAdTimeOver");
						mSplashContainer.setVisibility(View.GONE);// 隐藏开屏容器
					}
				});
				// 下载类广告
				if (ad.getInteractionType() == 4) {
					ad.setDownloadListener(new TTAppDownloadListener() {
						// onDownloadActive fires repeatedly, so this flag limits the download
						// toast to once per ad. Pause and failure toasts show every time.
						boolean hasShow = false;

						@Override
						public void onIdle() {

						}

						@Override
						public void onDownloadActive(long totalBytes,
								long currBytes, String fileName,
								String appName) {
							if (!hasShow) {

								showToast(ctx, "下载中...");

								hasShow = true;
							}
						}

						@Override
						public void onDownloadPaused(long totalBytes,
								long currBytes, String fileName,
								String appName) {
							showToast(ctx, "下载暂停...");
						}

						@Override
						public void onDownloadFailed(long totalBytes,
								long currBytes, String fileName,
								String appName) {
							showToast(ctx, "下载失败...");
						}

						@Override
						public void onDownloadFinished(long totalBytes,
								String fileName, String appName) {
						}

						@Override
						public void onInstalled(String fileName,
								String appName) {
						}
					});
				}
			}
		}, AD_TIME_OUT);
	}

	private static void showToast(Context ctx, String string) {
		Toast.makeText(ctx, string, Toast.LENGTH_LONG).show();
	}

}
