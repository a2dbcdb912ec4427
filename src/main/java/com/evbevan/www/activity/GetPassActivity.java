/*
 * Resets a forgotten password in two server steps: a send button posts the phone number to get a
 * verification code, and the confirm button posts the phone, code and new password together. A
 * text watcher on the phone field enables the send button only while the number has exactly 11
 * characters. A "0000" reply to a send starts a 30-second VerifyCount that locks the button and
 * shows the seconds left. A "0000" reply to the reset hands result code 1 back to the caller and
 * closes the screen; other replies and network failures are shown as toasts.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 找回密码页面
 * 
 */
public class GetPassActivity extends BaseActivity {

	/**
	 * Phone field, prefilled from the "user" extra of the starting intent.
	 */
	private EditText user;
	private Button verifyBtn;// 发送验证码
	private EditText verifyCode;// 验证码
	private EditText newPass;// 设置新的密码
	/**
	 * Countdown started after each successful code send; kept so onDestroy can cancel it.
	 */
	private VerifyCount vc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.get_pass);
		Intent intent = getIntent();// 获得启动的intent
		user = (EditText) findViewById(R.id.get_tel_f);
		final String phone = intent.getStringExtra("user");
		user.setText(phone);
		user.requestFocus();
		findViewById(R.id.com_get).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checks run in order and stop at the first failure: phone length exactly
						// 11, then a non-empty code, then a non-empty password. Only when all
						// three pass is the request built and sent.
						if (user.getText().length() != 11) {
							// 手机号码错误
							AbToastUtil.showToast(GetPassActivity.this, "手机号码错误");
							return;
						} else if (verifyCode.getText().length() <= 0) {
							AbToastUtil.showToast(GetPassActivity.this, "验证码不能为空");
							return;
						} else if (newPass.getText().length() <= 0) {
							AbToastUtil.showToast(GetPassActivity.this, "新密码不能为空");
							return;
						} else {
							AbRequestParams params = new AbRequestParams(
									GetPassActivity.this);
							params.put("phone", user.getText().toString());
							params.put("code", verifyCode.getText().toString());
							params.put("password", newPass.getText().toString());
							// This progress dialog is removed only in the listener's onFinish.
							AbDialogUtil
									.showMyProgressDialog(GetPassActivity.this,
											"找回中...");
							AbAppUtil.closeSoftInput(GetPassActivity.this);
							AbHttpUtil.getInstance(getApplicationContext())
									.post("https://api.example/app/register/find-password",
											params,
											new AbMapHttpResponseListener() {
												@Override
												public void onSuccess(
														int statusCode,
														Map<String, Object> data) {
													// 找回密码的返回值
													String flag = data.get(
															"result")
															.toString();
													// "0000" passes result code 1 to the caller and
													// finishes. "0001" and "0002" get their own toasts,
													// and any other code gets the generic service-error
													// toast.
													if (flag.equals("0000")) {// 成功
														GetPassActivity.this
																.setResult(1);
														GetPassActivity.this
																.finish();
													} else if (flag
															.equals("0001")) {
														AbToastUtil
																.showToast(
																		GetPassActivity.this,
																		"验证码不符或超时");
													} else if (flag
															.equals("0002")) {
														AbToastUtil
																.showToast(
																		GetPassActivity.this,
																		"手机号码已注册");
													} else {
														AbToastUtil
																.showToast(
																		GetPassActivity.this,
																		"服务异常");
													}
												}

												@Override
												public void onStart() {
												}

												@Override
												public void onFinish() {
													AbDialogUtil
															.removeDialog(GetPassActivity.this);
												}

												@Override
												public void onFailure(
														int statusCode,
														String content,
														Throwable error) {
													showToast(error
															.getMessage());
												}
											});
						}
					}
				});

		// These views are looked up after the confirm listener is registered. That works because
		// the listener reads verifyCode and newPass only when clicked, and both are set by then.
		verifyBtn = (Button) findViewById(R.id.get_senf_verify);
		verifyCode = (EditText) findViewById(R.id.get_code);
		newPass = (EditText) findViewById(R.id.get_set_pass);
		// No click listener is attached to the send button here. The check below attaches one at
		// once if the prefilled phone extra already has 11 characters.
		verifyBtn.setBackgroundResource(R.color.base_button_blue);
		verifyBtn.setPadding(0, 0, 0, 0);

		// 注册一个手机号码的监听
		user.addTextChangedListener(new TextChangedListener());

		// 监听手机号码设置按钮
		if (!AbStrUtil.isEmply(phone) && phone.length() == 11) {
			// 变成蓝色 按钮
			setClickTrue();
		}
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "忘记密码");
		titleBar.showBackButton();
	}

	/**
	 * 设置发送验证码的按钮
	 */
	private void setClickTrue() {
		// Each call installs a new listener that reads the phone field at click time, so any edit
		// made after enabling is what gets sent.
		verifyBtn.setBackgroundResource(R.color.base_button_blue);
		verifyBtn.setPadding(0, 0, 0, 0);
		verifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AbRequestParams abRequestParams = new AbRequestParams(
						GetPassActivity.this);
				abRequestParams.put("phone", user.getText().toString());
				sendVerifyCode(abRequestParams);
			}
		});
	}

	/**
	 * 发送验证码
	 * 
	 * @param params
	 */
	private void sendVerifyCode(AbRequestParams params) {
		AbDialogUtil.showMyProgressDialog(GetPassActivity.this, "获取中...");
		AbHttpUtil.getInstance(getApplicationContext()).post("https://api.example/app/common/valid-code-send",
				params, new AbMapHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode,
							Map<String, Object> data) {
						// Only "0000" starts the countdown: 30000 ms with 1000 ms ticks. "0001"
						// and "1111" only show a toast, and any other code shows nothing.
						if (data.get("result").equals("0000")) {
							// 启动倒计时
							vc = new VerifyCount(30000, 1000);
							vc.start();
							AbToastUtil.showToast(GetPassActivity.this,
									"验证码已发送");

						} else if (data.get("result").equals("0001")) {
							AbToastUtil.showToast(GetPassActivity.this,
									"发送验证码频率太高");
						} else if (data.get("result").equals("1111")) {
							AbToastUtil.showToast(GetPassActivity.this, "服务异常");
							return;
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(GetPassActivity.this);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
					}
				});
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
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
		// verifyBtn after the activity is destroyed.
		if (vc != null) {
			vc.cancel();
		}
	}

	/**
	 * Runs on every edit of the phone field. Any length other than 11 restores the default button
	 * text and removes the listener; exactly 11 re-enables sending through setClickTrue.
	 */
	public class TextChangedListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 手机号码的
			if (user.getText().length() != 11) {
				verifyBtn.setBackgroundResource(R.color.base_button_blue);
				verifyBtn.setPadding(0, 0, 0, 0);
				verifyBtn.setText(R.string.reg_send_verify);
				verifyBtn.setOnClickListener(null);
			} else {
				setClickTrue();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Countdown that locks the send button. Its onFinish turns the button into a resend button
	 * with the same send action as setClickTrue.
	 */
	class VerifyCount extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            总计的毫秒数
		 * @param countDownInterval
		 *            多长时间间隔
		 */
		public VerifyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verifyBtn.setText("重新发送");
			verifyBtn.setBackgroundResource(R.color.base_button_blue);
			verifyBtn.setPadding(0, 0, 0, 0);
			verifyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AbRequestParams abRequestParams = new AbRequestParams(
							GetPassActivity.this);
					abRequestParams.put("phone", user.getText().toString());
					sendVerifyCode(abRequestParams);
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clearing the listener on every tick keeps the button inert even if the text watcher
			// re-enabled it between ticks. With 12400 ms left, integer division shows 12 before
			// the resend suffix.
			verifyBtn.setOnClickListener(null);
			verifyBtn.setBackgroundResource(R.color.base_button_blue);
			verifyBtn.setPadding(0, 0, 0, 0);
			verifyBtn.setText(millisUntilFinished / 1000 + "后重新发送");
		}
	}
}
