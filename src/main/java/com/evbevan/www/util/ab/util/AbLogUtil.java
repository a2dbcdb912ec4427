/*
 * Thin wrappers that pass a tag and message straight to android.util.Log.
 */
package com.evbevan.www.util.ab.util;

import android.util.Log;

/**
 * 日志工具
 */
public class AbLogUtil {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
