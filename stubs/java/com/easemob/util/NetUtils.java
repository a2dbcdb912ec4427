// Stand-in for the Easemob chat SDK's network helper: the in-process chat needs no network.
package com.easemob.util;

import android.content.Context;

public class NetUtils {

	public static boolean hasNetwork(Context context) {
		return true;
	}
}
