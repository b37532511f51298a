package com.locker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that DaemonEnv keeps running. It stays up (and is restarted by the system) until
 * sShouldStopService is set; the next start then stops it.
 */
public class TraceService extends Service {

	public static boolean sShouldStopService;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (sShouldStopService) {
			stopSelf();
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
