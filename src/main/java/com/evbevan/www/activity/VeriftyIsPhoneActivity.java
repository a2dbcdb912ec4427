/*
 * Phone-number verification steps driven by a caller: check that the number is well-formed and not
 * yet registered, send a code while the button counts down, then check the code the user entered.
 * Each network step reports success through its own one-method callback interface and shows toasts
 * for known error codes. setView must come before any step, and setVeriftyCode before
 * verifyCodeIsTrue, because the requests read the phone, verifyBtn and code fields.
 */
package com.evbevan.www.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class VeriftyIsPhoneActivity extends BaseActivity {
	private Button verifyBtn ;
	private String phone ;
	private String code ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Stores the button that the countdown restyles and the number that every request sends.
	 */
	public void setView(Button verifyBtn,String phone) {
		this.verifyBtn = verifyBtn;
		this.phone = phone;
	}
	
	public void setVeriftyCode(String code) {
		this.code = code;
	}
	
	public void VerifyIsPhone(final VerifyIsPhoneDone verifyIsPhoneDone) {
		AbRequestParams params = new AbRequestParams(this);
		params.put("phone",phone);
		// The format check runs before any request; a malformed number only shows a toast.
		Boolean isPhoneValid = AbStrUtil.isMobileNo(phone);
		if(isPhoneValid) {
			AbHttpUtil.getInstance(getApplicationContext()).post("http://app.community.example/app/register/check-phone",params,new AbMapHttpResponseListener() {
				
				@Override
				public void onSuccess(int statusCode, Map<String, Object> result) {
					String resultBack = 	result.get("result").toString();
					// 0000 means the number is free and the callback runs; 0001 means it is
					// already registered; 1111 is a service error. Other codes show nothing.
					if(resultBack.equals("0000")) {
						if(verifyIsPhoneDone != null) {
							verifyIsPhoneDone.done();
						}
						
					}else if (resultBack.equals("0001")) {
						AbToastUtil.showToast(VeriftyIsPhoneActivity.this, "此号码已注册");
					}else if (resultBack.equals("1111")) {
						AbToastUtil.showToast(VeriftyIsPhoneActivity.this, "服务异常");
					}
				}
				
				@Override
				public void onStart() {
					AbDialogUtil.showMyProgressDialog(VeriftyIsPhoneActivity.this, "验证手机号码...");
				}
				
				@Override
				public void onFinish() {
					AbDialogUtil.removeDialog(VeriftyIsPhoneActivity.this);
				}
				
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					showToast(error.getMessage());
				}
			});
			
		}else {
			showToast("手机号码错误");
		}

		// Runs after either branch: an empty number removes the button's click listener. phone
		// must not be null here.
		if(phone.length() == 0) {
			verifyBtn.setOnClickListener(null);
		}
	}
	
	public interface VerifyIsPhoneDone{
		void done();
	}
	
	public void sendVerifyCode(final SendVerifyCodeDone sendVerifyCodeDone) {
		//开始计时
		final VerifyCount verifyCount = new VerifyCount(60*1000, 1000);
		verifyCount.start();
		
		AbRequestParams params = new AbRequestParams(this);
		params.put("phone",phone);
		AbDialogUtil.showMyProgressDialog(this, "发送验证码...");
		AbHttpUtil.getInstance(getApplicationContext()).post("http://app.community.example/app/common/valid-code-send",
				params,new AbMapHttpResponseListener() {
					
					@Override
					public void onSuccess(int statusCode,
							Map<String, Object> result) {
						// Only 0000 runs the callback; 1111 shows a service error and other codes
						// show nothing.
						if(result.get("result").equals("0000")) {
							showToast("验证码已发送");
							if(sendVerifyCodeDone != null) {
								sendVerifyCodeDone.done();
							}
						}else if (result.get("result").equals("1111")) {
							showToast("服务异常");
						}
						
					}
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(VeriftyIsPhoneActivity.this);
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());	
					}
			});
		}
	
	public interface SendVerifyCodeDone {
		void done();
	}
	

	class VerifyCount extends CountDownTimer { 
		/**
		 * Drives the resend button: each tick removes its click listener and shows the whole
		 * seconds left, and the finish restores the clickable style with a resend action.
		 */
		public VerifyCount(long millisInFuture, long countDownInterval) { 
			super(millisInFuture, countDownInterval); 
			} 
		
		@Override 
		public void onFinish() { 
			verifyBtn.setText("重新发送");
			verifyBtn.setBackgroundResource(R.drawable.corners_green_d);
			verifyBtn.setPadding(0,0,0, 0);
			verifyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The resend starts a fresh countdown but passes no callback, so the original
					// caller is not notified again.
					sendVerifyCode(null);
				}
			});
			}
		
		@Override 
		public void onTick(long millisUntilFinished) { 
			verifyBtn.setOnClickListener(null);
			verifyBtn.setBackgroundResource(R.drawable.corners_green_p);
			verifyBtn.setPadding(0,0,0, 0);
			// Integer division truncates: 59500 ms remaining shows 59.
			verifyBtn.setText(millisUntilFinished / 1000 + "s'后重新发送");
			} 
		}
	
	@Override
	protected void onResume() {
		// Session start and end are reported to the analytics agent on every resume and pause.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
	}
	
	
	public  void verifyCodeIsTrue(final VerifyCodeIsTrue verifyCodeIsTrue) {
		AbRequestParams params = new AbRequestParams(this);
		params.put("phone", phone) ;
		params.put("code", code) ;
		AbHttpUtil.getInstance(getApplicationContext()).post("https://app.community.example/app/common/valid-code-check",params,new AbMapHttpResponseListener() {
					
					@Override
					public void onSuccess(int statusCode,
							Map<String, Object> result) {
						if(result.get("result").equals("0000")) {
							// verifyCodeIsTrue must be non-null because it is called without a
							// check; 0001 means the code was wrong.
							verifyCodeIsTrue.done();
						}else if (result.get("result").equals("0001")) {
							showToast("验证码不正确");
						}
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());						
					}
					
					@Override
					public void onStart() {
						AbDialogUtil.showMyProgressDialog(VeriftyIsPhoneActivity.this, "检查验证码...");
					}
					
					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(VeriftyIsPhoneActivity.this);
					}
				});
	}
	public interface VerifyCodeIsTrue {
		void done();
	}
}
