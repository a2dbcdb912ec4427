// Stand-in for the Baidu location SDK's client: a device that never gets a fix.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		return 0;
	}
}
