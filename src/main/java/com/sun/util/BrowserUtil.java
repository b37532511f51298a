package com.sun.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtil {

	/**
	 * Opens the url in whatever app handles it, usually the browser.
	 */
	public static void openUrl(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ctx.startActivity(intent);
	}
}
