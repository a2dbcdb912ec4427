// Stand-in for the Umeng push SDK (PushAgent): enable() makes one registration id per process.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** Registers (once per process) and hands the id to the callback on a background thread, as the SDK does. */
	public void enable(final IUmengRegisterCallback callback) {
		synchronized (UmengRegistrar.class) {
			if (UmengRegistrar.registrationId.length() == 0) {
				UmengRegistrar.registrationId = UUID.randomUUID().toString();
			}
		}
		if (callback != null) {
			new Thread(new Runnable() {
				public void run() {
					callback.onRegistered(UmengRegistrar.registrationId);
				}
			}).start();
		}
	}
}
