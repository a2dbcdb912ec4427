/*
 * Collects the building, unit and room of the member's home within the community whose name is
 * cached in spUtil. The title bar's "完成" button runs save, which checks the fields, posts them to
 * the member update endpoint and closes the screen once a reply reaches onSuccess.
 */
package com.evbevan.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 服务于家园用户信息
 * 
 */
public class InfoCommunityActivity extends BaseActivity {

	@AbIocView(id = R.id.info_community)
	TextView community;
	@AbIocView(id = R.id.info_buliding)
	EditText iBulid;
	@AbIocView(id = R.id.info_unit)
	EditText iUnit;
	@AbIocView(id = R.id.info_room)
	EditText iRoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * 初始化页面
	 */
	@Override
	protected void initView() {
		setAbContentView(R.layout.info_community);
		// The community name comes from the cached profile and cannot be edited here.
		community.setText("所在小区【" + BaseActivity.spUtil.getCiname() + "】");
	}

	/*
	 * 初始化标题栏
	 */
	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "小区信息");
		titleBar.showBackButton();
		titleBar.showTextButton("完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

	}

	/**
	 * Building is required, while unit is required only when a room is given: building "3" with
	 * room "201" and no unit is refused, but building "3" with both unit and room empty is sent.
	 */
	private void save() {
		if (AbStrUtil.isEmply(iBulid.getText())) {
			showToast("楼号不能为空");
		} else if (AbStrUtil.isEmply(iUnit.getText())
				&& !AbStrUtil.isEmply(iRoom.getText())) {
			showToast("请填写单元号");
		} else {
			AbRequestParams params = new AbRequestParams(this);
			// Appending an empty string turns each Editable into plain text; empty unit or room
			// fields are sent as empty strings.
			params.put("building", iBulid.getText() + "");
			params.put("room", iRoom.getText() + "");
			params.put("unit", iUnit.getText() + "");
			// The keyboard is closed before the progress dialog opens so the dialog is not drawn
			// under it.
			AbAppUtil.closeSoftInput(this);
			AbDialogUtil.showMyProgressDialog(this, "保存中...");
			AbHttpUtil.getInstance(this).post("http://app.example/app/member/update", params,
					new AbMapHttpResponseListener() {
						@Override
						public void onSuccess(int statusCode,
								Map<String, Object> result) {
							// The screen closes on any reply that reaches onSuccess; the reply
							// body is not read.
							finish();
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {
							// onFinish removes the dialog after success and after failure alike.
							AbDialogUtil.removeDialog(InfoCommunityActivity.this);
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							showToast(error.getMessage());
						}
					});
		}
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
