package com.sun.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.oxford.R;

/**
 * Shares through the system share sheet.
 */
public class ShareSdkUtil {

	public static void shareApp(Context ctx) {
		String text = "我在用“" + ctx.getString(R.string.app_name) + "”查单词，推荐给你！";
		shareImgText(text, ctx, null);
	}

	/**
	 * Shares text, with the bitmap attached when there is one. The bitmap is first saved to the
	 * gallery, since other apps can only read it through a content Uri; if that fails the text
	 * goes alone.
	 */
	public static void shareImgText(String text, Context ctx, Bitmap bitmap) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		String uri = null;
		if (bitmap != null) {
			uri = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap,
					ctx.getString(R.string.app_name), text);
		}
		if (uri != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}
		ctx.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
