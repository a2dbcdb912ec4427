/*
 * Edits the member's nickname. The current nickname arrives as the "nickname" extra and prefills
 * the field, and the title bar's "完成" button runs save. save posts the text to the member update
 * endpoint; once a reply reaches onSuccess, it caches the nickname, returns result code 2 with a
 * "nickname" extra and closes.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.ClearEditText;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class InfoNicknameActivity extends BaseActivity {
	@AbIocView(id = R.id.tv_nickname)
	ClearEditText tvNickname;
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * 初始化标题栏
	 */
	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "修改昵称");
		titleBar.showBackButton();
		titleBar.showTextButton("完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.info_nickname);
		nickname = getIntent().getStringExtra("nickname");
		tvNickname.setText(nickname);
		// The "nickname" extra must be present, since its length is used to place the cursor at
		// the end of the text.
		tvNickname.setSelection(nickname.length());
	}

	/**
	 * No emptiness check is made here, so an empty field is posted as an empty nickname.
	 */
	private void save() {
		nickname = tvNickname.getText().toString();
		AbRequestParams params = new AbRequestParams(this);
		params.put("nickname", nickname);
		AbAppUtil.closeSoftInput(this);
		AbDialogUtil.showMyProgressDialog(this, "保存中...");
		AbHttpUtil.getInstance(this).post("http://app.example/app/member/update", params,
				new AbMapHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode,
							Map<String, Object> result) {
						Intent intent = new Intent();
						// The cache is updated before the result is sent so InfoActivity's later
						// reads of spUtil match what it displays.
						BaseActivity.spUtil.setNickname(nickname);
						intent.putExtra("nickname", nickname);
						// Result code 2 tells InfoActivity to update the nickname view rather than
						// the job view.
						setResult(2, intent);
						finish();
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						AbDialogUtil
								.removeDialog(InfoNicknameActivity.this);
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
}
