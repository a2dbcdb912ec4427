package com.evbevan.www.global;

import android.content.Context;
import android.content.Intent;

/**
 * 广播工具
 */
public class IntentCode {

	/**
	 * Sends a broadcast with the given action and no extras.
	 */
	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}
}
