/*
 * Names the analytics event ids the app reports and sends them through MobclickAgent. Each id is a
 * public static String whose value is spelled exactly like its field name, so the field name is
 * also the id the analytics backend receives. Callers pass one of these fields, with a Context, to
 * event, the class's only method. None of the fields is final, so code elsewhere could reassign
 * one at runtime; every later call then reports the new string.
 */
package com.sun.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 用于友盟事件的统计
 */
public class UmengEvent {
	// 圈中所有事件id
	public static String request_splash = "request_splash";

	/**
	 * What event sends is the string value, not the field name, so editing a value changes the
	 * recorded id while every caller stays the same.
	 */
	public static String ad_click_splash = "ad_click_splash";
	public static String ad_skip_splash = "ad_skip_splash";

	/**
	 * Ids in this group share the menu_ prefix; the trailing Chinese notes give the menu entry
	 * each one belongs to.
	 */
	public static String menu_cidainlist = "menu_cidainlist";// 目录
	public static String menu_search_word = "menu_search_word";// 检索
	public static String menu_setting = "menu_setting";// 设置
	public static String menu_danciben = "menu_danciben";// 单词本
	public static String menu_red = "menu_red";// 红色
	public static String menu_BBC = "menu_BBC";
	public static String menu_english_info = "menu_english_info";
	public static String menu_china_daily="menu_china_daily";//每日双语
	// 来自主界面的单词
	public static String main_goto_dcb = "main_goto_dcb";// 跳转单词本
	public static String main_copy = "main_copy";// 拷贝
	public static String main_add_to_dcb = "main_add_to_dcb";// 添加到单词本
	public static String main_click_showAll = "main_click_showAll";// 查看全部释义
	public static String main_click_sound = "main_click_sound";// 点击喇叭发音
	public static String main_voice_setting = "main_voice_setting";// 语音设置
	public static String main_qrcode = "main_qrcode";
	public static String main_select_word = "main_select_word";
	public static String main_click_sencence="main_click_sencence";//点击双语例句

	// 来自每日单词界面
	public static String meiridanci_word_detail = "meiridanci_word_detail";// 进入单词详情界面
	/**
	 * Misspellings such as sencence are part of the sent id, so correcting the spelling would
	 * report a different event.
	 */
	public static String meiridanci_online_sencence = "meiridanci_online_sencence";// 点击在线例句
	public static String meiridanci_voice = "meiridanci_voice";// 语音
	// 来自在线例句
	public static String onlinesencence_share = "onlinesencence_share";// 分享内容
	/**
	 * The copy action has separate ids on different screens, main_copy and this one, so each
	 * screen is counted on its own.
	 */
	public static String onlinesencence_copy = "onlinesencence_copy";// 拷贝内容
	public static String onlinesencence_add_to_folder = "onlinesencence_add_to_folder";// 添加到例句本操作
	public static String onlinesencence_voice = "onlinesencence_voice";// 语音播放

	// 来自每日一句的内容
	public static String meiriyiju_voice = "meiriyiju_voice";// 每日一句跟读
	public static String meiriyiju_share = "meiriyiju_share";// 每日一句分享
	public static String meiriyiju_copy = "meiriyiju_copy";// 每日一句拷贝
	public static String meiriyiju_add_to_floder = "meiriyiju_add_to_floder";// 每日一句添加到例句本

	// 例句本的使用
	public static String menu_sencence_folder = "menu_sencence_folder";
	/**
	 * Pairs with menu_sencence_folder above; both are menu_ ids for sentence features.
	 */
	public static String menu_online_sencence = "menu_online_sencence";// 在线句子翻译

	// 每日双语栏目和数据统计
	public static String china_daily_china = "china_daily_china";
	public static String china_daily_culture = "china_daily_culture";
	public static String china_daily_life = "china_daily_life";
	public static String china_daily_travel = "china_daily_travel";
	public static String china_daily_play_video = "china_daily_play_video";
	/**
	 * The china_daily_ ids cover column taps as well as video and banner actions on that screen.
	 */
	public static String china_daily_click_big_banner = "china_daily_click_big_banner";
	public static String china_daily_show_video_ad = "china_daily_show_video_ad";
	
	// 广告展示
	public static String menu_kill_ad = "menu_kill_ad";
	// 英文资讯部分
	public static String enlish_info_meiriyiju = "enlish_info_meiriyiju";// 每日一句
	public static String english_info_meiridanci = "english_info_meiridanci";// 每日单词
	public static String english_info_shuangyuzixun = "english_info_shuangyuzixun";// 双语资讯
	public static String english_info_yingwendianjin = "english_info_yingwendianjin";// 英文点津
	public static String english_info_yingyumeiwen = "english_info_yingyumeiwen";// 英语美文
	public static String english_info_detail_page = "english_info_detail_page";// 英语详情部分
	// BBC部分埋点
	public static String bbc_didaoyingyu = "bbc_didaoyingyu";
	public static String bbc_niwenwoda = "bbc_niwenwoda";
	public static String bbc_yingyuxiaoceyan = "bbc_yingyuxiaoceyan";
	public static String bbc_yingyudapojie = "bbc_yingyudapojie";
	public static String bbc_suishenyingyu = "bbc_suishenyingyu";
	public static String bbc_meitiyingyu = "bbc_meitiyingyu";
	public static String bbc_jinriduanyu = "bbc_jinriduanyu";
	// BBC其他部分
	public static String bbc_video_page_click_big_banner = "bbc_video_page_click_big_banner"; //bbc视频界面
	public static String bbc_video_page_show_video_ad = "bbc_video_page_show_video_ad"; // bbc视频界面
	public static String bbc_list_click_banner = "bbc_list_click_banner";// bbc列表界面
	public static String bbc_click_banner = "bbc_click_banner"; // bbc详情界面
	public static String word_news_item = "word_news_item";// 每日单词在线资讯打点
	public static String word_news_tts="word_news_tts";//每日单词在线例句tts发音
	

	/**
	 * Forwards the id unchanged to MobclickAgent.onEvent with the given Context; it adds no
	 * parameters and does no checking of its own.
	 */
	public static void event(Context ctx, String event_id) {
		MobclickAgent.onEvent(ctx, event_id);
	}

}
