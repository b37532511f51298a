/*
 * Shared constants: a search action string, the package and launch-activity names of the
 * English-Chinese dictionary app, and external-storage folders for saved HTML pages and for word,
 * daily-word and sentence pronunciation files. The paths are built once, when the interface is
 * first used.
 */
package com.sun.util;

import android.os.Environment;

import java.io.File;

public interface IConts {

	public static final String ACTION_SEARCH = "action.yinghan.search";
	/** 英汉词典的包名 */
	public static final String PKG_YINGHAN = "com.jaldezo.yinghanforphone";
	/** 英汉词典的首页Activity */
	public static final String ACTIVITY_YINGHAN = "com.jaldezo.yinghan.YingHanActivity3";
      
	/**APP的主要目录*/
	public static final String APP_HTML_FOLDER = Environment.getExternalStorageDirectory() + File.separator + "英文每日一句";   //存储HTML文件的路径
	
	public static final String APP_MP3_FOLDER = Environment.getExternalStorageDirectory() + File.separator + "英文每日一句" + File.separator+"单词发音文件"; //存储单词发音文件的路径
	
	public static final String APP_WORDDAILY_FOLDER = Environment.getExternalStorageDirectory() + File.separator + "每日单词" + File.separator+"发音文件"; //存储每日单词文件的路径
	
	public static final String APP_ONLINESETENSE_FOLDER = Environment.getExternalStorageDirectory() + File.separator + "句子发音" + File.separator+"发音文件"; //存储句子发音的路径
}
