package com.evbevan.www.util.ab.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evbevan.www.util.ab.util.AbDialogUtil;

/**
 * 对话框: either a title/message alert with 确认 and 取消, or a dialog around a caller's view
 * (centred, or a full-width sheet at the bottom). Shown and removed through AbDialogUtil.
 */
public class AbAlertDialogFragment extends DialogFragment {

	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}

	private String title;
	private String message;
	private AbDialogOnClickListener listener;
	private View contentView;
	private int gravity = Gravity.CENTER;

	public AbAlertDialogFragment() {
	}

	public static AbAlertDialogFragment newInstance(String title, String message, AbDialogOnClickListener listener) {
		AbAlertDialogFragment f = new AbAlertDialogFragment();
		f.title = title;
		f.message = message;
		f.listener = listener;
		return f;
	}

	/** @param gravity Gravity.CENTER or Gravity.BOTTOM (full width) */
	public static AbAlertDialogFragment newInstance(View view, int gravity) {
		AbAlertDialogFragment f = new AbAlertDialogFragment();
		f.contentView = view;
		f.gravity = gravity;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (contentView == null) {
			return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onPositiveClick();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onNegativeClick();
							}
						}
					}).create();
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		dialog.setContentView(contentView);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setGravity(gravity);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (contentView != null && gravity == Gravity.BOTTOM) {
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		AbDialogUtil.onDialogGone(this);
	}
}
