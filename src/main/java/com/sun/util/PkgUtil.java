package com.sun.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PkgUtil {

	/**
	 * The versionCode of this app, or 0 if the package manager cannot find it.
	 */
	@SuppressWarnings("deprecation")
	public static int getCurPkgVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
