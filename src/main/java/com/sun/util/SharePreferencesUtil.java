/*
 * Stores app state in the SharedPreferences file "pf": a money balance, a per-day counter keyed by
 * the current date, and "VIP" and "isFree" flags kept as strings. A quote's author and text go in
 * a separate file. Each write calls commit, which writes synchronously.
 */
package com.sun.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

public class SharePreferencesUtil {
	
	
	private static final String PARAM_MSG = "msg";
	private static final String PARAM_AUTHOR = "autor";
	public static String Param_Money = "money";
	public static String Param_Times = "times";
	public static String PARAM_VIP = "VIP";
	public static String PARAM_FREE = "isFree";
	public static String PARAM_SWITCHER = "isNeedJiFen";
	public static final String PF = "pf";
	public static String isFree="false";

	private static final String PF_CelebritySentence = "CelebritySentence";
	
	
	public static void putMoney(long money,Context context) {
		SharedPreferences p = context.getSharedPreferences(PF, 0);
		// The long is narrowed to int, so values past the int range wrap: 3000000000 is stored as
		// -1294967296.
		p.edit().putInt(Param_Money, (int) money).commit();
	}

	
	public static int getMoney(Context context){
		SharedPreferences p = context.getSharedPreferences(PF, 0);
		return p.getInt(Param_Money, 0);
	}
	
	public static int getTodayTime(Context context){
		SharedPreferences p = context.getSharedPreferences(PF, 0);
		Time t=new Time("GMT+8");
		t.setToNow(); //获取当前时间           
        int year=t.year;
        // Time.month is zero-based, hence the +1.
        int month=t.month+1;
        int monthday=t.monthDay;
        
        // The key is the unpadded year-month-day, e.g. a month field of 2 and day 5 give a key
        // ending "-3-5". On a new day the key changes, so this returns 0 until putTodayTime
        // writes.
        String todayTime=year+"-"+month+"-"+monthday;
        Log.e("times","times:"+todayTime);
		
		return p.getInt(todayTime,0);
	}
	
	
	public static void putTodayTime(Context context,int time) {
		SharedPreferences p = context.getSharedPreferences(PF, 0);
		Time t=new Time("GMT+8");
		t.setToNow(); //获取当前时间           
        int year=t.year;
        int month=t.month+1;
        int monthday=t.monthDay;
        
        // Built exactly as in getTodayTime, so counts written here are found there on the same
        // day.
        String todayTime=year+"-"+month+"-"+monthday;
        Log.e("times","times:"+todayTime);
		p.edit().putInt(todayTime, time).commit();
	}
	
	public static void putIsFreeFalse(Context context) {
		SharedPreferences p = context.getSharedPreferences(PF, 0);
		p.edit().putString(PARAM_FREE, "false").commit();
	}
	
	public static String getIsFree(Context context){
		SharedPreferences p = context.getSharedPreferences(PF, 0);
		// Returns the string "null" when never written, which differs from the "false" stored by
		// putIsFreeFalse.
		return p.getString(PARAM_FREE,"null");
	}
	
	public static String getIsVip(Context context) {
		SharedPreferences p = context.getSharedPreferences(PF, 0);
		return p.getString(PARAM_VIP, "false");
	}

	public static void putVipTrue(Context context) {
		SharedPreferences p = context.getSharedPreferences(PF, 0);
		p.edit().putString(PARAM_VIP, "true").commit();
	}

	/**
	 * 保存名人名言
	 * 
	 * @param context
	 * @param celebritySentence
	 */
	public static void saveCelebritySentence(Context context,
			CelebritySentence celebritySentence) {
		SharedPreferences p = context.getSharedPreferences(PF_CelebritySentence,
				0);
		// Author and message are committed together in one edit.
		p.edit().putString(PARAM_AUTHOR, celebritySentence.autor)
				.putString(PARAM_MSG, celebritySentence.msg).commit();
	}

	/**
	 * 获取名人名言
	 * 
	 * @param context
	 * @return 名人名言，未保存时为 null
	 */
	public static CelebritySentence getCelebritySentence(Context context) {
		SharedPreferences p = context.getSharedPreferences(PF_CelebritySentence,
				0);
		String autor = p.getString(PARAM_AUTHOR, "");
		String msg = p.getString(PARAM_MSG, "");
		// The empty defaults mean nothing was saved. A blank author or message also returns null
		// rather than a partial object.
		if (autor == null
				|| autor.trim().equals("")
				|| msg == null
				|| msg.trim().equals(""))
			return null;
		CelebritySentence celebritySentence = new CelebritySentence();
		celebritySentence.autor = autor;
		celebritySentence.msg = msg;
		return celebritySentence;
	}
	
}
