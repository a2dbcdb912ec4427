// Stand-in for the Easemob chat SDK's EMChat entry point.
package com.easemob.chat;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void setAppInited() {
	}
}
