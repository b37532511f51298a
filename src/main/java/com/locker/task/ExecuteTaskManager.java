/*
 * A lazily made, process-wide singleton that owns a cached thread pool. Both methods are
 * synchronized, so concurrent first calls still get one instance and one pool; mExecutor stays
 * null until init runs.
 */
package com.locker.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide executor for background tasks; init() creates its thread pool once.
 */
public class ExecuteTaskManager {

	private static ExecuteTaskManager sInstance;

	private ExecutorService mExecutor;

	private ExecuteTaskManager() {
	}

	public static synchronized ExecuteTaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new ExecuteTaskManager();
		}
		return sInstance;
	}

	public synchronized void init() {
		if (mExecutor == null) {
			mExecutor = Executors.newCachedThreadPool();
		}
	}
}
