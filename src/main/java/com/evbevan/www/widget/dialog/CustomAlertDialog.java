/*
 * Builds a themed alert dialog from one inflated layout. The Builder collects an optional custom
 * view, an HTML title and body, an optional edit box, and either one button or a cancel/confirm
 * pair. create() then makes visible only the parts that were given. Setters must be called before
 * create(), because create reads the fields once and wires the buttons to the dialog it makes.
 */
package com.evbevan.www.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.util.ab.util.AbStrUtil;

/**
 * 自定义快捷提示框系列
 * 
 */
public class CustomAlertDialog extends Dialog {

	public interface ItemClickListener {
		public void onClick();
	}

	public CustomAlertDialog(Context context) {
		super(context);
	}

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		/**
		 * Stays null until create runs with showEdit true, so getEditView returns null before
		 * that.
		 */
		private EditText sEditText;

		private String left;
		private String right;
		private String text;
		private String title;
		private String content;
		private boolean showEdit = false;

		/**
		 * create adds this view into the custom_layout container; when it is null, nothing is
		 * added.
		 */
		private View view;
		/**
		 * What both the single and the confirm buttons of this Builder's dialogs call.
		 */
		private OperateOneListener operateOneListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCustomView(View view) {
			this.view = view;
			return this;
		}

		public Builder setTitle(String title, String content) {
			this.title = title;
			this.content = content;
			return this;
		}

		/**
		 * Labels for the cancel and confirm pair, which create uses only when no single-button
		 * text is set.
		 */
		public Builder setOperateTwo(String left, String right) {
			this.left = left;
			this.right = right;
			return this;
		}

		public Builder setOperateOne(String text) {
			this.text = text;
			return this;
		}

		public Builder setShowEditView(boolean showEdit) {
			this.showEdit = showEdit;
			return this;
		}

		public EditText getEditView() {
			return sEditText;
		}

		public Builder setOperateOneListener(OperateOneListener operateOneListener) {
			this.operateOneListener = operateOneListener;
			return this;
		}

		public interface OperateOneListener {
			void click();
		}

		/**
		 * The suppression covers the one-argument Html.fromHtml, which newer Android versions
		 * deprecate; title and content are parsed as HTML markup.
		 */
		@SuppressWarnings("deprecation")
		public CustomAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.CustomDialog);
			View layout = inflater.inflate(R.layout.custom_alert_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout customLayout = (LinearLayout) layout.findViewById(R.id.custom_layout);
			if (view != null)
				customLayout.addView(view);
			TextView   tvTitle=(TextView) layout.findViewById(R.id.dialog_title);
			LinearLayout  titleLayout=(LinearLayout)layout.findViewById(R.id.title_layout);
			if(!AbStrUtil.isEmply(title)){
				tvTitle.setText(Html.fromHtml(title));
				titleLayout.setVisibility(View.VISIBLE);
			}
			if(!AbStrUtil.isEmply(content)){
				TextView tvContent=(TextView)layout.findViewById(R.id.dialog_content);
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(Html.fromHtml(content));
			}
			
			if (showEdit) {
				sEditText = (EditText) layout.findViewById(R.id.dialog_edit);
				sEditText.setVisibility(View.VISIBLE);
			}
			
			TextView tvOperateOne=(TextView)layout.findViewById(R.id.operate_one);
			LinearLayout tvOperateTwo=(LinearLayout)layout.findViewById(R.id.operate_two);
			// Choice example: after setOperateOne("OK"), only that button is made visible. With no
			// single text, the two-button row is shown, using left and right as they stand even if
			// setOperateTwo was never called.
			if(!AbStrUtil.isEmply(text)){
				tvOperateOne.setVisibility(View.VISIBLE);
				tvOperateOne.setText(text);
				tvOperateOne.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Dismisses first, so the listener runs after the dialog is gone; the
						// isShowing check skips dismiss when the dialog is not on screen.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (operateOneListener != null) {
							operateOneListener.click();
						}
					}
				});
			}else{
				tvOperateTwo.setVisibility(View.VISIBLE);
				TextView twCancel=(TextView) layout.findViewById(R.id.operate_cancel);
				twCancel.setText(left);
				TextView twConfirm=(TextView) layout.findViewById(R.id.operate_confirm);
				twConfirm.setText(right);
				twCancel.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Cancel only closes the dialog and never calls the listener.
						dialog.dismiss();
					}
				});
				twConfirm.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (operateOneListener != null) {
							operateOneListener.click();
						}
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
