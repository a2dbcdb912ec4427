/*
 * Shows a short toast from any thread, posting it to the main looper when called off that thread.
 */
package com.evbevan.www.util.ab.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具; may be called from any thread.
 */
public class AbToastUtil {

	public static void showToast(final Context context, final String text) {
		// On the main thread the toast is made at once, without a post.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
