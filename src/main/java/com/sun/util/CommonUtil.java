package com.sun.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen brightness for the day and night reading modes.
 */
public class CommonUtil {

	/**
	 * Night mode dims this activity's window. It lasts until setScreenDay or the activity ends.
	 */
	private static final float NIGHT_BRIGHTNESS = 0.2f;

	/**
	 * 日间模式：跟随系统亮度
	 */
	public static void setScreenDay(Activity activity) {
		setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	/**
	 * 夜间模式：调暗屏幕
	 */
	public static void setScreenNight(Activity activity) {
		setBrightness(activity, NIGHT_BRIGHTNESS);
	}

	private static void setBrightness(Activity activity, float brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		activity.getWindow().setAttributes(lp);
	}
}
