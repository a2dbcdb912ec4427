package com.evbevan.www.util.ab.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;

/**
 * 进度框: a modal spinner with its text. The no-background form has no dark box and no dimming.
 * Shown and removed through AbDialogUtil.
 */
public class MyProgressDialogNobgFragment extends DialogFragment {

	/** True while a no-background progress dialog is showing or about to show. */
	public static boolean isIn = false;

	public MyProgressDialogNobgFragment() {
	}

	public static MyProgressDialogNobgFragment newInstance(String text, boolean noBg) {
		MyProgressDialogNobgFragment f = new MyProgressDialogNobgFragment();
		Bundle args = new Bundle();
		args.putString("text", text);
		args.putBoolean("noBg", noBg);
		f.setArguments(args);
		f.setCancelable(false);
		return f;
	}

	public boolean isNoBg() {
		return getArguments().getBoolean("noBg");
	}

	private String getText() {
		return getArguments().getString("text");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = AbViewUtil.dpToPx(getResources(), 16);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		if (!isNoBg()) {
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(0xCC000000);
			bg.setCornerRadius(pad / 2);
			layout.setBackgroundDrawable(bg);
		}
		layout.addView(new ProgressBar(getActivity()));
		TextView textView = new TextView(getActivity());
		textView.setTextColor(isNoBg() ? Color.DKGRAY : Color.WHITE);
		textView.setPadding(0, pad / 2, 0, 0);
		textView.setText(getText());
		if (getText() == null || getText().length() == 0) {
			textView.setVisibility(TextView.GONE);
		}
		layout.addView(textView);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (isNoBg()) {
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		AbDialogUtil.onDialogGone(this);
	}
}
