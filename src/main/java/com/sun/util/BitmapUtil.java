/*
 * Captures the activity's window without its status bar, saves it as a JPEG in app-private
 * storage, and shares that file with text. takeScreenShot feeds savePic, and shareAct opens the
 * file that savePic wrote under the same name, so savePic must run first. Both savePic and
 * shareAct end quietly on an exception.
 */
package com.sun.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;

import com.jaldezo.activity.applicatiopn.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshot, save and share of the screen in the word explanation pages.
 */
public class BitmapUtil {

	/**
	 * 截取当前界面，去掉状态栏
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// Turning the cache on makes getDrawingCache return a bitmap of the whole decor view,
		// status bar included.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap screenBitmap = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The visible frame starts just below the status bar: on a 1920-pixel-high screen with top
		// 72, the crop keeps 1848 rows starting at row 72.
		int statusBarHeight = frame.top;

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// 去掉状态栏
		Bitmap croppedBitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight, width, height
				- statusBarHeight);
		view.destroyDrawingCache();
		return croppedBitmap;
	}

	/**
	 * 保存bitmap到jpg图片：bm 为要保存的bitmap，pic为图片名（存于应用私有目录）
	 */
	public static void savePic(Activity activity, Bitmap bm, String pic) {
		try {
			FileOutputStream fos = activity.openFileOutput(pic,
					Context.MODE_PRIVATE);
			if (fos != null) {
				// JPEG at quality 90; the file is private to this app.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 截图分享：shares the picture saved by savePic with strText, or the text alone if the
	 * picture is empty.
	 */
	public static void shareAct(Activity activity, String pictureName, String strText) {
		try {
			FileInputStream fis = activity.openFileInput(pictureName);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The PNG bytes are used only to check that the saved picture decoded to something.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bitmapByte = baos.toByteArray();
			if (bitmapByte != null && bitmapByte.length > 0) {
				strText += "\r\n 分享源自安卓应用:"
						+ BaseApplication.mAppAccountData.appName;
				ShareSdkUtil.shareImgText(strText, activity, bitmap);
			} else {
				// With no picture, the text goes alone and the app name comes from the string
				// resource.
				strText += "\r\n 分享源自安卓应用:" + activity.getString(com.qq.e.R.string.app_name);
				ShareSdkUtil.shareImgText(strText, activity, null);
			}
		} catch (Exception e) {
		}
	}
}
