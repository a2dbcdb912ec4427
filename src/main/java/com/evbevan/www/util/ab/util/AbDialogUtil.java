package com.evbevan.www.util.ab.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;

import com.evbevan.www.util.ab.fragment.AbAlertDialogFragment;
import com.evbevan.www.util.ab.fragment.MyProgressDialogNobgFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框工具. Each show is posted to the main looper (so it also works before the activity's
 * onCreate has finished), and a dialog counts as up only once that post has run. removeDialog
 * closes the activity's newest dialog that is up; so a removeDialog in a request's onFinish closes
 * the progress dialog, not a dialog that the same request's onSuccess has just asked for. With
 * nothing up, it cancels a progress dialog still waiting to show. A context that is not a
 * FragmentActivity, or an activity that is finishing, gets no dialog.
 */
public class AbDialogUtil {

	private static final String DIALOG_TAG = "AbDialog";

	private static class Entry {
		FragmentActivity activity;
		DialogFragment fragment;
		boolean shown;
	}

	/** Dialogs shown or waiting to show, oldest first. */
	private static final List<Entry> ENTRIES = new ArrayList<Entry>();

	/** 进度框 with text on a dark box. */
	public static void showMyProgressDialog(Context context, String text) {
		show(context, MyProgressDialogNobgFragment.newInstance(text, false));
	}

	/** 进度框 without the box. */
	public static void showMyProgressNobgDialog(Context context, String text) {
		show(context, MyProgressDialogNobgFragment.newInstance(text, true));
	}

	/** The view in a full-width sheet at the bottom of the view's activity. */
	public static void showDialog(View view) {
		show(view.getContext(), AbAlertDialogFragment.newInstance(view, Gravity.BOTTOM));
	}

	/** The view in a centred dialog on the view's activity. */
	public static void showAlertDialog(View view) {
		show(view.getContext(), AbAlertDialogFragment.newInstance(view, Gravity.CENTER));
	}

	/** Title, message, 确认 / 取消; either button closes the dialog after calling the listener. */
	public static void showAlertDialog(Context context, String title, String message,
			AbAlertDialogFragment.AbDialogOnClickListener listener) {
		show(context, AbAlertDialogFragment.newInstance(title, message, listener));
	}

	public static void removeDialog(Context context) {
		FragmentActivity activity = getActivity(context);
		Entry pending = null;
		for (int i = ENTRIES.size() - 1; i >= 0; i--) {
			Entry e = ENTRIES.get(i);
			if (e.activity != activity) {
				continue;
			}
			if (e.shown) {
				ENTRIES.remove(i);
				if (e.fragment.isAdded()) {
					e.fragment.dismissAllowingStateLoss();
					updateIsIn();
					return;
				}
			} else if (pending == null && e.fragment instanceof MyProgressDialogNobgFragment) {
				pending = e;
			}
		}
		if (pending != null) {
			ENTRIES.remove(pending);
		}
		updateIsIn();
	}

	/** Called by the dialog fragments when they close, however that happens. */
	public static void onDialogGone(DialogFragment fragment) {
		for (int i = ENTRIES.size() - 1; i >= 0; i--) {
			if (ENTRIES.get(i).fragment == fragment) {
				ENTRIES.remove(i);
			}
		}
		updateIsIn();
	}

	private static void show(Context context, DialogFragment fragment) {
		final FragmentActivity activity = getActivity(context);
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final Entry e = new Entry();
		e.activity = activity;
		e.fragment = fragment;
		ENTRIES.add(e);
		updateIsIn();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!ENTRIES.contains(e)) {
					return;
				}
				if (activity.isFinishing() || activity.isDestroyed()) {
					ENTRIES.remove(e);
					updateIsIn();
					return;
				}
				FragmentManager fm = activity.getSupportFragmentManager();
				fm.beginTransaction().add(e.fragment, DIALOG_TAG).commitAllowingStateLoss();
				fm.executePendingTransactions();
				e.shown = true;
			}
		});
	}

	private static void updateIsIn() {
		boolean in = false;
		for (Entry e : ENTRIES) {
			if (e.fragment instanceof MyProgressDialogNobgFragment
					&& ((MyProgressDialogNobgFragment) e.fragment).isNoBg()) {
				in = true;
			}
		}
		MyProgressDialogNobgFragment.isIn = in;
	}

	private static FragmentActivity getActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof FragmentActivity) {
				return (FragmentActivity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
