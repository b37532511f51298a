/*
 * Plain mutable holder of the identifiers the app hands to its crash reporter, analytics and three
 * ad SDKs, plus the launcher logo resource. Every string starts empty, so a field that is never
 * assigned reaches its SDK as "". GDTBannerView reads tx_appid and tx_banner from the instance
 * kept in BaseApplication.mAppAccountData.
 */
package com.sun.util;

import com.sun.oxford.R;

/**
 * app基础配置数据
 */
public class AppAccountData {
    public int appLogoId = R.drawable.ic_launcher_xy;
    // 应用bug收集id
    public String buglyID = "";
    public String bugAppKey = "";
    // 应用在友盟的id
    public String umengID = "";
    // 应用名称
    public String appName = "";
    //渠道号
    public String umengChannel = "";

    //穿山甲
    public String csj_bannerId="";
    public String csj_FeedAdId="";
    public String csj_cpAdId="";
    public String csj_fullScreenVideoAdId="";
    public String csj_StartScreenAdId="";

    public String csj_CSJAppId="";
    public String csj_RewardAdId = "";
    public String bigBanner = "";
    public String csj_600_300 = "";
    //百度SDK id
    public String bd_appid = "";
    public String bd_banner = "";
    public String bd_cp = "";
    public String bd_reward = "";
    public String bd_video = "";
    public String bd_splash = "";

    //腾讯广告的app号
    public String tx_appid = "";
    public String tx_banner = "";
    public String tx_cp = "";
    public String tx_reward = "";
    public String tx_feed = "";
    public String tx_splash = "";

    public String tx_qian_tie_pian = "";


}
