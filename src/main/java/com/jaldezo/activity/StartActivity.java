/*
 * Decides how the launch screen hands over to MainActivity. In release mode it requests one splash
 * ad with a four-second limit. It then moves on from whichever callback ends the ad first: error,
 * timeout, skip, time over, a missing view, or the start of an app download. onStop sets
 * mForceGoMain, so a return to this screen after it was stopped goes straight to MainActivity.
 * mHasLoaded records that the ad request has answered, and handleMsg navigates only while it is
 * still false.
 */
package com.jaldezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sun.config.TTAdManagerHolder;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.AppParamsUtil;
import com.sun.util.UmengEvent;
import com.ralvotix.WeakHandler;
import com.umeng.analytics.MobclickAgent;
import com.jaldezo.activity.applicatiopn.BaseApplication;

/**
 * Start screen: shows the splash ad in release mode, otherwise opens the main screen after a short delay.
 */
public class StartActivity extends Activity implements WeakHandler.IHandler {

    /**
     * Milliseconds passed to loadSplashAd as the load limit; 4 * 1000 is four seconds.
     */
    private static final int AD_TIME_OUT = 4 * 1000;
    /**
     * Used only in non-release mode. Its delayed message opens the main screen through
     * MainActivity.launche and finishes this one.
     */
    Handler mStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MainActivity.launche(StartActivity.this);
            StartActivity.this.finish();
        }
    };
    // 开屏容器
    private FrameLayout mSplashContainer;

    // 是否强制跳转到主页面 forceGoMain
    private boolean mForceGoMain;

    private static final int MSG_GO_MAIN = 1;
    // 开屏广告加载超时标志
    private boolean mHasLoaded;
    /**
     * Delivers its messages to handleMsg; onResume and onSplashAdLoad clear its queue.
     */
    private final WeakHandler mHandler = new WeakHandler(this);
    ImageView close_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_start);
        close_icon = (ImageView) findViewById(R.id.close_icon);
        ((TextView) findViewById(R.id.name)).setText(BaseApplication.mAppAccountData.appName + ",不止于词典！");
        findViewById(R.id.appLogo).setBackgroundResource(BaseApplication.mAppAccountData.appLogoId);
        AppParamsUtil.updateAppParams(this);
        mSplashContainer = (FrameLayout) findViewById(R.id.frame);
        if (AppParamsUtil.getReleaseFlag(this)) {
            loadSplashAD();
        } else {
            mStartHandler.sendEmptyMessageDelayed(0, 2000);
        }

    }


    private void loadSplashAD() {
        UmengEvent.event(this, UmengEvent.request_splash);
        // The counter modulo 2 gives 0 or 1. Java's remainder keeps the sign, so the final else is
        // reached only for a negative odd counter. Every branch calls loadCSJSplashAd.
        int splashCount = AppParamsUtil.getSplashCounter(this) % 2;
        if (splashCount == 0) {
            loadCSJSplashAd();
        } else if (splashCount == 1) {
            if (AppParamsUtil.isBaiduAdEnable(this)) {
                loadCSJSplashAd();
            } else {
                loadCSJSplashAd();
            }
        } else {
            loadCSJSplashAd();

        }
        // Incremented after the request is issued, so the next launch reads the opposite parity.
        AppParamsUtil.plusSplashCounter(this);
    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // mForceGoMain is set only in onStop, so this runs when the screen comes back after being
        // stopped. Queued messages are dropped, and the main screen opens instead of waiting on
        // the ad.
        if (mForceGoMain) {
            mHandler.removeCallbacksAndMessages(null);
            goToMainActivity();
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        // Marks that the screen has left the foreground; the next onResume acts on it.
        mForceGoMain = true;
        super.onStop();
    }

    // 穿山甲开屏
    private void loadCSJSplashAd() {
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative adNative = TTAdManagerHolder.get().createAdNative(this);
        // The screen size is used as the accepted image size, so the splash creative is requested
        // at full-screen dimensions.
        int width = AdUtil.getScreenWidth(this);
        int height = AdUtil.getScreenHeight(this);
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(BaseApplication.mAppAccountData.csj_StartScreenAdId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.d("loadCSJSplashAd", message);
                // Load failure and timeout both mark the request as answered and continue to the
                // main screen.
                mHasLoaded = true;
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onTimeout() {
                mHasLoaded = true;
                goToMainActivity();
            }


            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("onSplashAdLoad", "开屏广告请求成功");
                mHasLoaded = true;
                // Clearing pending messages means no queued MSG_GO_MAIN can navigate after the ad
                // arrives. A null ad returns here without navigating.
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // With no splash view there is nothing to show, so the main screen opens at once;
                // the listeners below are still attached.
                if (view != null) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    goToMainActivity();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("onAdClicked", "onAdClicked");
                        UmengEvent.event(StartActivity.this, UmengEvent.ad_click_splash);

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // The close icon becomes visible only once the ad is actually displayed.
                        close_icon.setVisibility(View.VISIBLE);
                        Log.d("onAdShow", "onAdShow");

                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("onAdSkip", "onAdSkip");
                        UmengEvent.event(StartActivity.this, UmengEvent.ad_skip_splash);
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("onAdTimeOver", "onAdTimeOver");
                        goToMainActivity();
                    }
                });
                // 4: app download ad
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Per-listener flag, so only the first onDownloadActive callback navigates
                        // and later progress callbacks do nothing.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                goToMainActivity();
                                hasShow = true;
                            }

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            showToast("下载暂停...");

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            showToast("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {


                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        }, AD_TIME_OUT);

    }


    /**
     * Starts MainActivity and finishes this screen so it leaves the back stack. Several of the
     * callbacks above can reach this method.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this,
                MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void showToast(String msg) {
        Toast.makeText(StartActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void handleMsg(Message msg) {
        // Handles MSG_GO_MAIN as a fallback. It navigates only if no ad callback has set
        // mHasLoaded, which avoids a second launch of the main screen.
        if (msg.what == MSG_GO_MAIN) {

            if (!mHasLoaded) {

                goToMainActivity();
            }
        }
    }
}
