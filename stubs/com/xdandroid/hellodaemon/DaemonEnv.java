// Stand-in for the hellodaemon keep-alive library: it starts the given service and starts it
// again every interval; the service decides on each start whether it should stop.
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class DaemonEnv {

	static Context sApp;
	static Class<? extends Service> sServiceClass;
	static int sWakeUpInterval;
	static Handler sHandler;

	private static final Runnable WAKE_UP = new Runnable() {
		public void run() {
			startServiceMayBind(sServiceClass);
		}
	};

	public static void initialize(Context app, Class<? extends Service> serviceClass, int wakeUpInterval) {
		sApp = app.getApplicationContext();
		sServiceClass = serviceClass;
		sWakeUpInterval = wakeUpInterval;
	}

	public static void startServiceMayBind(Class<? extends Service> serviceClass) {
		if (sApp == null) {
			return;
		}
		sServiceClass = serviceClass;
		try {
			sApp.startService(new Intent(sApp, serviceClass));
		} catch (IllegalStateException e) {
			// Android 8+ refuses background starts; the next wake-up tries again.
		}
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		sHandler.removeCallbacks(WAKE_UP);
		sHandler.postDelayed(WAKE_UP, sWakeUpInterval);
	}
}
