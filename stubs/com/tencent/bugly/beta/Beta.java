// Stand-in for Bugly's upgrade module: every check answers that there is no upgrade.
package com.tencent.bugly.beta;

import android.util.Log;

public class Beta {

	public static void checkUpgrade(boolean isManual, boolean isSilence) {
		Log.d("Beta", "no upgrade");
	}
}
