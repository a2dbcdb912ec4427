/*
 * Runs the first login step: it checks that the typed phone number is a valid mobile number, then
 * posts it to the phone-check endpoint. A result of "0000" opens registration with that phone. Any
 * other result is parsed as the member's data, and the password screen opens only after that
 * member's avatar has finished loading. The static instance lets the password screen close this
 * activity once login succeeds.
 */
package com.evbevan.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.evbevan.www.R;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.widget.ClearEditText;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class LoginActivity extends BaseActivity{
	
	private ClearEditText user;
	/**
	 * Reassigned in each onCreate, so it always refers to the most recently created login screen;
	 * LoginPassActivity calls finish on it after a successful login.
	 */
	public static Activity instance;
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
	}

	
	
	
	@Override
	protected void initView() {
		setAbContentView(R.layout.login);	
		user=(ClearEditText)findViewById(R.id.login_user);
		RelativeLayout btnSubmit=(RelativeLayout)findViewById(R.id.login_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AbAppUtil.closeSoftInput(LoginActivity.this);
				// Appending "" turns the Editable into a String; the keyboard is closed and the
				// number validated before any request is sent.
				if (!AbStrUtil.isMobileNo(user.getText() + "")) {
					showToast("请输入正确的手机号");
				} else {
					// onFinish does nothing, so the dialog is removed on failure, on "0000", or,
					// for any other result, only inside loadDown.
					AbDialogUtil.showMyProgressDialog(LoginActivity.this, "加载中...");
					AbRequestParams params = new AbRequestParams(LoginActivity.this);
					params.put("phone", user.getText()+"");

					AbHttpUtil.getInstance(LoginActivity.this).post("http://app.community-service.example/app/register/check-phone",
							params, new AbMapHttpResponseListener() {

								public void onStart() {

								}

								public void onFinish() {

								}

								public void onFailure(int statusCode, String content, Throwable error) {
									AbDialogUtil.removeDialog(LoginActivity.this);
									showToast(error.getMessage());

								}

								public void onSuccess(int statusCode, Map<String, Object> map) {
									// "0000" sends the user to registration; every other result
									// code is treated as an existing member whose "data" is parsed
									// as MemberInfo.
									if (map.get("result").equals("0000")) {
										AbDialogUtil.removeDialog(LoginActivity.this);
										Intent intent = new Intent(LoginActivity.this, RegisterFirstActivity.class);
										// The field is read when the response arrives, so the
										// phone passed on is whatever the field holds at that
										// moment.
										intent.putExtra("phone", user.getText()+"");
										startActivity(intent);

									} else {
										 MemberInfo info=JSONArray.parseObject(map.get("data")+"", MemberInfo.class);
										 ImageView img=new ImageView(LoginActivity.this);
										 // The ImageView is never attached to a layout; it only
										 // drives the avatar download, and navigation waits for
										 // loadDown.
										 mImageLoader.display(img, AbImageUtil.getImgUrl(info.getAvatar()),new AbImageLoader.LoadingDownListener() {
											
											@Override
											public void loadDown() {
												AbDialogUtil.removeDialog(LoginActivity.this);
												Intent intent = new Intent(LoginActivity.this, LoginPassActivity.class);
												intent.putExtra("phone", user.getText()+"");
												intent.putExtra("info", info);
												// Putting MemberInfo in an extra requires it to be
												// Serializable or Parcelable.
												startActivityForResult(intent, 83);
											}
										});
									
									}

								}

							});
				}

			}
		});
		
		
	}




	/* (non-Javadoc)
	 * @see com.evbevan.www.global.BaseActivity#initHeader()
	 */
	@Override
	protected void initHeader() {
		TitleBar titleBar=new TitleBar(this, "登陆/注册");
		titleBar.showBackButton();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// Analytics session calls, paired with the one in onPause.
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
    	// Removes the background drawable after destruction so it is no longer held by the view.
    	findViewById(R.id.login_bg).setBackgroundResource(0);
    }
}
