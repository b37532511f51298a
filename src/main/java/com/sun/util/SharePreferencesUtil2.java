package com.sun.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: view mode, pronunciation accent, word book switches, the list read position
 * and the media host.
 */
public class SharePreferencesUtil2 {

	public static final String PF = "pf2";

	private static final String PARAM_VIEW_MODE = "viewMode";
	private static final String PARAM_SPEAK_LAGUN = "speakLagun";
	private static final String PARAM_DANCIBEN_AUTOADD = "danciben_autoadd";
	private static final String PARAM_DCB_STATUS = "dcbStatus";
	private static final String PARAM_CIDIAN_READ_POS = "cidianReadPos";
	private static final String PARAM_MEDIA_HOST = "mediaHost";
	private static final String PARAM_FILE_URL = "fileUrl";

	/**
	 * Placeholder; the real host is stored under mediaHost. It must end with '/', because callers
	 * append file names directly.
	 */
	private static final String DEFAULT_MEDIA_HOST = "http://media.example/";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PF, Context.MODE_PRIVATE);
	}

	/**
	 * 1 为日间模式（默认），-1 为夜间模式
	 */
	public static int getViewMode(Context context) {
		return get(context).getInt(PARAM_VIEW_MODE, 1);
	}

	public static void putViewMode(Context context, int mode) {
		get(context).edit().putInt(PARAM_VIEW_MODE, mode).commit();
	}

	/**
	 * 发音口音："uk"（默认）或 "us"，从不为 null
	 */
	public static String getSpeakLanguage(Context context) {
		return get(context).getString(PARAM_SPEAK_LAGUN, "uk");
	}

	public static void setSpeakLanguage(Context context, String language) {
		get(context).edit().putString(PARAM_SPEAK_LAGUN, language).commit();
	}

	/**
	 * The offline sound library that goes with the chosen accent: "OFFLINE_SOUND_UK" or
	 * "OFFLINE_SOUND_US".
	 */
	public static String getOFFLINE_SOUND_TYPE(Context context) {
		return "us".equals(getSpeakLanguage(context)) ? "OFFLINE_SOUND_US" : "OFFLINE_SOUND_UK";
	}

	/**
	 * 查词后自动加入单词本，默认关闭
	 */
	public static boolean getDANCIBEN_AUTOADD(Context context) {
		return get(context).getBoolean(PARAM_DANCIBEN_AUTOADD, false);
	}

	public static void putDANCIBEN_AUTOADD(Context context, boolean autoAdd) {
		get(context).edit().putBoolean(PARAM_DANCIBEN_AUTOADD, autoAdd).commit();
	}

	/**
	 * 单词本测试模式（只显示单词和音标），默认关闭
	 */
	public static boolean getDCBStatus(Context context) {
		return get(context).getBoolean(PARAM_DCB_STATUS, false);
	}

	public static void setDCBStatus(Context context, boolean testMode) {
		get(context).edit().putBoolean(PARAM_DCB_STATUS, testMode).commit();
	}

	/**
	 * 目录列表上次阅读的位置，默认 0
	 */
	public static int getCidianReadPos(Context context) {
		return get(context).getInt(PARAM_CIDIAN_READ_POS, 0);
	}

	public static void putCidianReadPos(Context context, int pos) {
		get(context).edit().putInt(PARAM_CIDIAN_READ_POS, pos).commit();
	}

	public static String getMediaHost(Context context) {
		return get(context).getString(PARAM_MEDIA_HOST, DEFAULT_MEDIA_HOST);
	}

	/**
	 * The page the unlock dialog opens; it defaults to the media host.
	 */
	public static String getFileUrl(Context context) {
		return get(context).getString(PARAM_FILE_URL, getMediaHost(context));
	}
}
