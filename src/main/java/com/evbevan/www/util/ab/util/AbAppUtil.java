/*
 * Static helpers over a Context: this app's own package info, its display metrics, and hiding or
 * showing the soft keyboard. Both keyboard helpers work from the focused view of an Activity
 * context.
 */
package com.evbevan.www.util.ab.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 应用工具
 */
public class AbAppUtil {

	/** This app's package info, or null. */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The checked exception has to be caught here, so callers get null instead of an
			// exception.
			return null;
		}
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** Hides the soft keyboard of the activity's focused view. */
	public static void closeSoftInput(Context context) {
		// Only an Activity has a focused view whose window token can be handed to the input
		// method, so any other context does nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Shows the soft keyboard for the activity's focused view (or toggles it on). */
	public static void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
		if (focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// With no focused view there is nothing to show the keyboard for, so it is forced on
			// through a toggle.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}
}
