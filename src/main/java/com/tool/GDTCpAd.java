/*
 * When the release flag is set, creates an interstitial ad with ids from
 * BaseApplication.mAppAccountData, shows it as soon as it is received and logs the other ad
 * events. The static iad field holds the latest ad so the listener can reach it, and each call
 * replaces it.
 */
package com.tool;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.sun.util.AppParamsUtil;
import com.jaldezo.activity.applicatiopn.BaseApplication;

public class GDTCpAd {
    static InterstitialAD iad;

    public static void showGDTCpAd(final Context context) {
        if(AppParamsUtil.getReleaseFlag(context)){
            // The context is cast to Activity, so callers must pass an Activity.
            iad = new InterstitialAD((Activity) context, BaseApplication.mAppAccountData.tx_appid, BaseApplication.mAppAccountData.tx_cp);
            iad.setADListener(new InterstitialADListener() {

                @Override
                public void onADReceive() {
                    // Showing happens right on receipt, so no separate show call is needed after
                    // loadAD.
                    iad.show();
                    Log.e("onNoAD", "onADReceive");
                }

                @Override
                public void onADOpened() {
                    Log.e("onNoAD", "onADOpened");
                }

                @Override
                public void onADExposure() {
                    Log.e("onNoAD", "onADExposure");
                }

                @Override
                public void onADClosed() {
                }

                @Override
                public void onADLeftApplication() {
                    Log.e("onNoAD", "onADLeftApplication");
                }

                @Override
                public void onADClicked() {
                }

                @Override
                public void onNoAD(AdError adError) {
                    // A failed load is only logged; nothing is retried.
                    Log.e("onNoAD", adError.getErrorMsg());
                }
            });
            iad.loadAD();
        }
    }
}
