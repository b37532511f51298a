// Stand-in for the Bugly crash and upgrade SDK: init only logs.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

	public static void init(Context context, String appId, boolean isDebug) {
		Log.d("Bugly", "init " + appId);
	}
}
