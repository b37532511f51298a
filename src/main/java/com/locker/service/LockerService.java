package com.locker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A long-lived background service: once started it asks the system to start it again if the
 * process is killed.
 */
public class LockerService extends Service {

	public static void startService(Context context) {
		context.startService(new Intent(context, LockerService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
