/*
 * Builds one process-wide AppAccountData at startup and then starts the ad and analytics setup.
 * onCreate fills the static mAppAccountData first, so it is already populated when the ad
 * initialisation calls below it run. initAppAccountData picks one of two sets of
 * ThirdPartyAccounts constants by comparing the installed package name, so the same code can serve
 * two differently packaged builds. Other code reaches these values through the public static
 * field, not through the Application instance.
 */
package com.jaldezo.activity.applicatiopn;

import android.app.Application;

import com.sun.config.TTAdManagerHolder;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.AppAccountData;
import com.sun.util.AppParamsUtil;
import com.sun.util.ThirdPartyAccounts;
import com.umeng.analytics.MobclickAgent;

public class BaseApplication extends Application {
    /**
     * Assigned once in onCreate and then treated as global configuration. It is public and
     * mutable, so anything can overwrite it, and it stays null until Application.onCreate has run.
     */
    public static AppAccountData mAppAccountData;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must stay ahead of the ad initialisation so that mAppAccountData exists before they run.
        initAppAccountData();
        //初始化穿山甲广告
        TTAdManagerHolder.init(this);
        AdUtil.initChuanShanJiaAd(this);
        // Sets the MobclickAgent page collection mode to AUTO.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Always replaces mAppAccountData with a new object. It then copies the matching build's logo,
     * name, analytics, crash-report and ad-slot ids into it. If the package name matches neither
     * constant, none of those fields is assigned and they keep whatever defaults AppAccountData
     * gives them.
     */
    private void initAppAccountData() {
        String packageName = getPackageName();
        mAppAccountData = new AppAccountData();
        // 判断包名，选择合适的id
        if (packageName.equalsIgnoreCase(ThirdPartyAccounts.packageName_kelins)) {
            mAppAccountData.appLogoId = ThirdPartyAccounts.logo_kelins;
            mAppAccountData.umengID = ThirdPartyAccounts.UMENG_APP_ID_KELINS;
            mAppAccountData.appName = getString(R.string.app_name_kelins);
            mAppAccountData.buglyID = ThirdPartyAccounts.BUGLY_KELINS_APPID;
            mAppAccountData.bugAppKey = ThirdPartyAccounts.BUGLY_KELINS_APP_KEY;
            mAppAccountData.csj_bannerId = ThirdPartyAccounts.bannerId_kelins;
            mAppAccountData.csj_cpAdId = ThirdPartyAccounts.cpAdId_kelins;
            mAppAccountData.csj_CSJAppId = ThirdPartyAccounts.CSJAppId_kelins;
            mAppAccountData.csj_FeedAdId = ThirdPartyAccounts.FeedAdId_kelins;
            mAppAccountData.csj_fullScreenVideoAdId = ThirdPartyAccounts.fullScreenVideoAdId_kelins;
            mAppAccountData.csj_RewardAdId = ThirdPartyAccounts.RewardAdId_kelins;
            mAppAccountData.csj_StartScreenAdId = ThirdPartyAccounts.StartScreenAdId_kelins;
            mAppAccountData.bigBanner = ThirdPartyAccounts.bigBanner_kelins;
            mAppAccountData.csj_600_300 = ThirdPartyAccounts.banner_600_300_kelins;
            mAppAccountData.bd_appid = ThirdPartyAccounts.bd_appid_kelins;
            mAppAccountData.bd_banner = ThirdPartyAccounts.bd_banner_kelins;
            mAppAccountData.bd_cp = ThirdPartyAccounts.bd_cp_kelins;
            mAppAccountData.bd_splash = ThirdPartyAccounts.bd_splash_kelins;
            mAppAccountData.bd_video = ThirdPartyAccounts.bd_video_kelins;
            mAppAccountData.bd_reward = ThirdPartyAccounts.bd_reward_kelins;
            mAppAccountData.tx_appid = ThirdPartyAccounts.tx_appid_kelins;
            mAppAccountData.tx_banner = ThirdPartyAccounts.tx_banner_kelins;
            mAppAccountData.tx_cp = ThirdPartyAccounts.tx_cp_kelins;
            mAppAccountData.tx_reward = ThirdPartyAccounts.tx_reward_kelins;
            mAppAccountData.tx_splash = ThirdPartyAccounts.tx_splash_kelins;
            mAppAccountData.tx_feed = ThirdPartyAccounts.tx_feed_kelins;
            mAppAccountData.tx_qian_tie_pian = ThirdPartyAccounts.tx_shipin_qian_tie_pian_kelins;
        } else if (packageName.equalsIgnoreCase(ThirdPartyAccounts.packageName_niujin)) {
            mAppAccountData.appLogoId = ThirdPartyAccounts.logo_niujin;
            mAppAccountData.umengID = ThirdPartyAccounts.UMENG_APP_ID_NIUJIN;
            mAppAccountData.appName = getString(R.string.app_name_niujin);
            mAppAccountData.buglyID = ThirdPartyAccounts.BUGLY_NIUJIN_APPID;
            mAppAccountData.bugAppKey = ThirdPartyAccounts.BUGLY_NIUJIN_APP_KEY;
            mAppAccountData.csj_bannerId = ThirdPartyAccounts.bannerId_niujin;
            mAppAccountData.csj_cpAdId = ThirdPartyAccounts.cpAdId_niujin;
            mAppAccountData.csj_CSJAppId = ThirdPartyAccounts.CSJAppId_niujin;
            mAppAccountData.csj_FeedAdId = ThirdPartyAccounts.FeedAdId_niujin;
            mAppAccountData.csj_fullScreenVideoAdId = ThirdPartyAccounts.fullScreenVideoAdId_niujin;
            mAppAccountData.csj_RewardAdId = ThirdPartyAccounts.RewardAdId_niujin;
            mAppAccountData.csj_StartScreenAdId = ThirdPartyAccounts.StartScreenAdId_niujin;
            mAppAccountData.bigBanner = ThirdPartyAccounts.bigBanner_niujin;
            mAppAccountData.csj_600_300 = ThirdPartyAccounts.banner_600_300_niujin;
            mAppAccountData.bd_appid = ThirdPartyAccounts.bd_appid_niujin;
            mAppAccountData.bd_banner = ThirdPartyAccounts.bd_banner_niujin;
            mAppAccountData.bd_cp = ThirdPartyAccounts.bd_cp_niujin;
            mAppAccountData.bd_splash = ThirdPartyAccounts.bd_splash_niujin;
            mAppAccountData.bd_video = ThirdPartyAccounts.bd_video_niujin;
            mAppAccountData.bd_reward = ThirdPartyAccounts.bd_reward_niujin;

            // The tx_ constants for this build are named tx_nj_*, not *_niujin. A new field must
            // be added to both branches under each branch's own naming.
            mAppAccountData.tx_appid = ThirdPartyAccounts.tx_nj_appid;
            mAppAccountData.tx_banner = ThirdPartyAccounts.tx_nj_banner;
            mAppAccountData.tx_cp = ThirdPartyAccounts.tx_nj_cp;
            mAppAccountData.tx_reward = ThirdPartyAccounts.tx_nj_reward;
            mAppAccountData.tx_splash = ThirdPartyAccounts.tx_nj_splash;
            mAppAccountData.tx_feed = ThirdPartyAccounts.tx_nj_feed;
            mAppAccountData.tx_qian_tie_pian = ThirdPartyAccounts.tx_nj_shipin_qian_tie_pian;
        }
        // Runs whichever branch matched, or none, so the channel from the manifest metadata is set
        // even for an unrecognised package.
        mAppAccountData.umengChannel = AppParamsUtil.getMetaDataChannel(this);
    }
}
