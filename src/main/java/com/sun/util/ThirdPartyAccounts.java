/*
 * Keeps per-app settings for the analytics, crash-reporting and ad SDKs as plain public static
 * fields, with no methods. The same set of keys appears twice, once named for niujin and once for
 * kelins, and nothing here chooses between the two sets: a caller picks one by naming the field it
 * needs. No field is final, so any code can reassign one at runtime and every later reader sees
 * that new value.
 */
package com.sun.util;

import com.sun.oxford.R;

/**
 * 第三方平台账号信息
 */
public class ThirdPartyAccounts {
	/**
	 * 友盟统计账号信息
	 */
	//牛津
	public static String UMENG_APP_ID_NIUJIN = "YOUR_UMENG_APP_ID_NIUJIN";
	//科林斯
	public static String UMENG_APP_ID_KELINS = "YOUR_UMENG_APP_ID_KELINS";
	/**
	 * BUGLY账号信息
	 */
	public static String BUGLY_NIUJIN_APPID = "YOUR_BUGLY_NIUJIN_APPID";
	/**
	 * Pairs with the app id above it; the two are used together, so updating one without the other
	 * leaves a mismatched pair.
	 */
	public static String BUGLY_NIUJIN_APP_KEY="YOUR_BUGLY_NIUJIN_APP_KEY";
	/**
	 * The kelins counterpart of the pair above, kept in the same id-then-key order.
	 */
	public static String BUGLY_KELINS_APPID = "YOUR_BUGLY_KELINS_APPID";
	public static String BUGLY_KELINS_APP_KEY="YOUR_BUGLY_KELINS_APP_KEY";
	
	/**
	 * 广告平台账号信息
	 */
	//牛津
	public static String CSJAppId_niujin = "YOUR_CSJ_APP_ID_NIUJIN";
	public static String StartScreenAdId_niujin = "YOUR_START_SCREEN_AD_ID_NIUJIN";//开屏
	/**
	 * Unlike the ids around it, this is an application package name, not an SDK placement id.
	 */
	public static String packageName_niujin = "com.sun.oxford";
	/**
	 * Holds a compile-time drawable resource id from R rather than a string, so renaming or
	 * removing that drawable breaks the build here.
	 */
	public static int logo_niujin = R.drawable.ic_launcher_niujin;
	public static String bannerId_niujin = "YOUR_BANNER_ID_NIUJIN";
	public static String RewardAdId_niujin = "YOUR_REWARD_AD_ID_NIUJIN";//激励视频
	public static String FeedAdId_niujin = "YOUR_FEED_AD_ID_NIUJIN";//信息流广告
	public static String cpAdId_niujin = "YOUR_CP_AD_ID_NIUJIN";//插屏广告
	/**
	 * The bd_ fields start with one app id followed by one id per ad placement, in the same order
	 * as the kelins copy below.
	 */
	public static String bd_appid_niujin = "YOUR_BD_APPID_NIUJIN";
	public static String bd_splash_niujin = "YOUR_BD_SPLASH_NIUJIN";
	public static String bd_reward_niujin = "YOUR_BD_REWARD_NIUJIN";
	public static String bd_cp_niujin = "YOUR_BD_CP_NIUJIN";
	public static String bd_video_niujin = "YOUR_BD_VIDEO_NIUJIN";
	public static String bd_banner_niujin = "YOUR_BD_BANNER_NIUJIN";
	public static String banner_600_300_niujin = "YOUR_BANNER_600_300_NIUJIN";
	public static String bigBanner_niujin = "YOUR_BIG_BANNER_NIUJIN";
	public static String fullScreenVideoAdId_niujin = "YOUR_FULL_SCREEN_VIDEO_AD_ID_NIUJIN";
	//科林斯
	public static String CSJAppId_kelins = "YOUR_CSJ_APP_ID_KELINS";
	public static String StartScreenAdId_kelins = "YOUR_START_SCREEN_AD_ID_KELINS";//开屏
	/**
	 * The kelins counterpart of the package name in the niujin set.
	 */
	public static String packageName_kelins = "com.valnefen.colins";
	/**
	 * Same as the niujin logo: a drawable resource id that must exist in R.
	 */
	public static int logo_kelins = R.drawable.ic_launcher_kelins;
	public static String bannerId_kelins = "YOUR_BANNER_ID_KELINS";
	public static String RewardAdId_kelins = "YOUR_REWARD_AD_ID_KELINS";//激励视频
	public static String FeedAdId_kelins = "YOUR_FEED_AD_ID_KELINS";//信息流广告
	public static String cpAdId_kelins = "YOUR_CP_AD_ID_KELINS";//插屏广告
	/**
	 * Mirrors the niujin bd_ block field for field, so a new placement needs adding in both sets.
	 */
	public static String bd_appid_kelins = "YOUR_BD_APPID_KELINS";
	public static String bd_splash_kelins = "YOUR_BD_SPLASH_KELINS";
	public static String bd_reward_kelins = "YOUR_BD_REWARD_KELINS";
	public static String bd_cp_kelins = "YOUR_BD_CP_KELINS";
	public static String bd_video_kelins = "YOUR_BD_VIDEO_KELINS";
	public static String bd_banner_kelins = "YOUR_BD_BANNER_KELINS";
	public static String banner_600_300_kelins = "YOUR_BANNER_600_300_KELINS";
	public static String bigBanner_kelins = "YOUR_BIG_BANNER_KELINS";
	public static String fullScreenVideoAdId_kelins = "YOUR_FULL_SCREEN_VIDEO_AD_ID_KELINS";


	/**
	 * This group uses a tx_nj_ prefix for the 牛津 set but a _kelins suffix for the other.
	 */
	public static String tx_nj_appid = "YOUR_TX_NJ_APPID";//牛津AppId
	public static String tx_nj_splash = "YOUR_TX_NJ_SPLASH";//牛津开屏
	public static String tx_nj_reward = "YOUR_TX_NJ_REWARD";//牛津激励视频
	public static String tx_nj_cp = "YOUR_TX_NJ_CP";//牛津插屏
	public static String tx_nj_feed = "YOUR_TX_NJ_FEED";//牛津信息流
	public static String tx_nj_banner = "YOUR_TX_NJ_BANNER";//牛津横幅
	/**
	 * The only field in the niujin tx_ block without a trailing label; its kelins twin is the last
	 * field in this class.
	 */
	public static String tx_nj_shipin_qian_tie_pian="YOUR_TX_NJ_SHIPIN_QIAN_TIE_PIAN";

	/**
	 * Same seven slots as the tx_nj_ block above, in the same order.
	 */
	public static String tx_appid_kelins = "YOUR_TX_APPID_KELINS";//科林斯AppId
	public static String tx_splash_kelins = "YOUR_TX_SPLASH_KELINS";//科林斯开屏
	public static String tx_reward_kelins = "YOUR_TX_REWARD_KELINS";//科林斯激励视频
	public static String tx_cp_kelins = "YOUR_TX_CP_KELINS";//科林斯插屏
	public static String tx_feed_kelins = "YOUR_TX_FEED_KELINS";//科林斯信息流
	public static String tx_banner_kelins = "YOUR_TX_BANNER_KELINS";//科林斯横幅
	public static String tx_shipin_qian_tie_pian_kelins = "YOUR_TX_SHIPIN_QIAN_TIE_PIAN_KELINS";//视频前贴片

}
