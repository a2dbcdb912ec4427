/*
 * Shows a loading dialog with one line of prompt text through static calls, so callers need no
 * reference to it. Each showDialog call closes the previous dialog before building a new one, and
 * removeDialog closes whichever dialog is current.
 */
package com.evbevan.www.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evbevan.www.R;

/**
 * 自定义进度框
 * 
 */
public class CustomProcessDialog extends Dialog {

	/**
	 * Holds only the dialog from the latest showDialog call, which first removes the one before.
	 */
	private static CustomProcessDialog dialog;

	public interface ItemClickListener {
		public void onClick();
	}
 
	public CustomProcessDialog(Context context) {
		super(context);
	}

	public CustomProcessDialog(Context context, int theme) {
		super(context, theme);
	}

	public static void showDialog(Context context,String text) {
		removeDialog();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog = new CustomProcessDialog(context, R.style.Custom_All_Dialog);
		View view = inflater.inflate(R.layout.dialog_loading_view, null);
		TextView  tv=(TextView)view.findViewById(R.id.promptTV);
		tv.setText(text);
		dialog.setContentView(view);
		dialog.show();
	}
	public static void removeDialog(){
		// Dismisses only when the dialog is showing; the field is not cleared, so it still refers
		// to the dismissed dialog until the next showDialog replaces it.
		if(null!=dialog&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
