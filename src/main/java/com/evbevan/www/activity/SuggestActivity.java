/*
 * Collects a feedback text and posts it to the server. A click on submit first checks that the
 * text is not empty, then shows a two-button confirmation dialog whose operation-one listener
 * calls submit(). submit() hides the keyboard, shows a progress dialog, wraps the text as JSON and
 * posts it; onFinish removes the progress dialog. A result of "0000" shows a success dialog whose
 * button closes the screen, while any other result or a failure shows a toast.
 */
package com.evbevan.www.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 建议
 */
@SuppressLint("CutPasteId")
public class SuggestActivity extends BaseActivity {
	private static final int TAKE_PICTURE = 0;

	@AbIocView(id = R.id.comment_customer)
	EditText opinion;
	@AbIocView(id = R.id.opinion_submit)
	Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.suggest);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appending "" turns the Editable into a String for AbStrUtil.isEmply; an empty
				// entry only shows a prompt toast.
				if (!AbStrUtil.isEmply(opinion.getText() + "")) {
					// Only the listener set through setOperateOneListener is given here, and it is
					// the one that calls submit().
					CustomAlertDialog cad = new CustomAlertDialog.Builder(SuggestActivity.this)
							.setOperateTwo("取消", "确认").setTitle("提示", "确认要提交宝贵建议反馈？")
							.setOperateOneListener(new CustomAlertDialog.Builder.OperateOneListener() {
								@Override
								public void click() {
									submit();
								}
							}).create();
					cad.show();
				} else {
					showToast("请填写您的宝贵建议反馈");
				}
			}
		});
	}

	/**
	 * 提交
	 */
	private void submit() {
		AbAppUtil.closeSoftInput(this);
		AbDialogUtil.showMyProgressDialog(this, "提交中...");
		AbRequestParams params = new AbRequestParams(this);
		// The body is a JSON object with a single content field, sent as the string parameter
		// data.
		JSONObject jsonData = new JSONObject();
		jsonData.put("content", opinion.getText() + "");
		params.put("data", jsonData.toString());
		AbHttpUtil.getInstance(this).post(
				"http://app.community.example/app/feedback/save", params,
				new AbMapHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode,
							Map<String, Object> map) {
						// A missing result becomes the text "null" through the + "", fails this
						// comparison and falls through to the toast.
						if ("0000".equals(map.get("result") + "")) {
							// The dialog's only button finishes the activity, so a successful
							// submission leaves the screen once it is closed.
							CustomAlertDialog dialog = new CustomAlertDialog.Builder(
									SuggestActivity.this)
									.setOperateOne("关闭")
									.setOperateOneListener(
											new CustomAlertDialog.Builder.OperateOneListener() {
												@Override
												public void click() {
													finish();
												}
											}).setTitle("提交成功", map.get("msg") + "")
									.create();
							dialog.show();
						} else {
							showToast(map.get("msg") + "");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						// Removes the progress dialog shown at the start of submit().
						AbDialogUtil.removeDialog(SuggestActivity.this);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
					}
				});
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "建议反馈");
		titleBar.showBackButton();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
