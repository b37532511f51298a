/*
 * Shows a unified banner from the com.qq.e ad SDK in a container with a separate close button, but
 * only while the remotely set release flag is true; otherwise both views are hidden and nothing
 * loads. The ad listener drives visibility: the close button appears on exposure, and both views
 * disappear when no ad is available or the close button is touched.
 */
package com.sun.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.jaldezo.activity.applicatiopn.BaseApplication;

public class GDTBannerView {

    public static void loadGDTBanner(Context context, final ViewGroup mBannerContainer,  ImageView close) {

        boolean releaseFlag = AppParamsUtil.getReleaseFlag(context);

        if(! releaseFlag){
            close.setVisibility(View.GONE);
            mBannerContainer.setVisibility(View.GONE);
            return;
        }
        mBannerContainer.setVisibility(View.VISIBLE);
        // Any touch on the close button, not only a tap, hides both views; the hide is posted to
        // run after the event is handled, and returning false leaves the event unconsumed for
        // other handlers.
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mBannerContainer.setVisibility(View.GONE);
                                    close.setVisibility(View.GONE);
                                }
                            });

                return false;
            }
        });


        UnifiedBannerADListener adListener = new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError e) {
                mBannerContainer.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
            }

            @Override
            public void onADReceive() {
            }

            @Override
            public void onADExposure() {
                close.setVisibility(View.VISIBLE);
            }

            @Override
            public void onADClosed() {
                // Only the container is hidden here; the close button keeps its visibility.
                mBannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        };

        // Clearing the container first keeps repeated calls from stacking banners. The context is
        // cast to Activity, so callers must pass one; the ids come from
        // BaseApplication.mAppAccountData.
        mBannerContainer.removeAllViews();
        UnifiedBannerView banner = new UnifiedBannerView((Activity) context,  BaseApplication.mAppAccountData.tx_appid, BaseApplication.mAppAccountData.tx_banner, adListener);
        // Sets the SDK's auto-refresh interval to 30; loadAD then starts the request whose outcome
        // arrives through adListener.
        banner.setRefresh(30);
        banner.loadAD();
        mBannerContainer.addView(banner);

    }
}
