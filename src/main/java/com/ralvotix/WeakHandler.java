package com.ralvotix;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its receiver weakly, so a pending message does not keep a
 * finished Activity alive. Messages arriving after the receiver is gone are dropped.
 */
public class WeakHandler extends Handler {

	public interface IHandler {
		void handleMsg(Message msg);
	}

	private final WeakReference<IHandler> mRef;

	public WeakHandler(IHandler handler) {
		super(Looper.getMainLooper());
		mRef = new WeakReference<IHandler>(handler);
	}

	@Override
	public void handleMessage(Message msg) {
		IHandler handler = mRef.get();
		if (handler != null) {
			handler.handleMsg(msg);
		}
	}
}
