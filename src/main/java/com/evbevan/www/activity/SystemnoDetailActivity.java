/*
 * Shows the shop's customer-service contact, built from stored preferences: description, phone
 * number and avatar. Tapping the phone row asks for confirmation and dials the number when the
 * positive button is pressed. The ask button finishes the screen when it was started with isChat
 * true; otherwise it opens ChatActivity for a MemberInfo built from the stored service name,
 * avatar and member id.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.fragment.AbAlertDialogFragment;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class SystemnoDetailActivity extends BaseActivity {
	@AbIocView(id = R.id.imageView2)
	ImageView avatar;
	@AbIocView(id = R.id.describe)
	TextView describe;
	@AbIocView(id = R.id.ask)
	Button askBtn;
	@AbIocView(id = R.id.tel_layout)
	LinearLayout telLayout;
	@AbIocView(id = R.id.tel_number)
	TextView telNumber;

	private MemberInfo memberInfo;
	private Map<String, Object> map;
	private boolean isChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag defaults to false when the extra is absent; true makes the ask button finish
		// this screen instead of opening a chat.
		isChat = getIntent().getBooleanExtra("isChat", false);
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	protected void initData() {
		describe.setText(spUtil.getShopKFContent());
		// Appending "" hands setText a String, so a numeric value is never taken as a resource id.
		telNumber.setText(spUtil.getShopTel() + "");
		mImageLoader.display(avatar, AbImageUtil.getImgUrl(spUtil.getShopKFAvatar()));
		telLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is read again when the dialog is shown and again when dialling, so
				// both use the current stored value.
				AbDialogUtil.showAlertDialog(SystemnoDetailActivity.this, "提示",
						"确认拨打" + spUtil.getShopTel() + "?",
						new AbAlertDialogFragment.AbDialogOnClickListener() {
							@Override
							public void onPositiveClick() {
								AbViewUtil.callPhone(
										SystemnoDetailActivity.this,
										spUtil.getShopTel() + "");
							}

							@Override
							public void onNegativeClick() {
							}
						});
			}
		});
		askBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChat) {
					finish();
				} else {
					Intent chatIntent = new Intent(
							SystemnoDetailActivity.this, ChatActivity.class);
					memberInfo = new MemberInfo();
					memberInfo.setNickname(spUtil.getShopKFName());
					memberInfo.setAvatar(spUtil.getShopKFAvatar());
					// The stored service member id has to be a decimal integer string, since
					// Integer.parseInt throws NumberFormatException otherwise.
					memberInfo.setMiid(Integer.parseInt(spUtil.getShopKFMiid()));
					chatIntent.putExtra("memberInfo", memberInfo);
					startActivity(chatIntent);
				}
			}
		});
		// The ask button is shown in both modes; only its click action depends on isChat.
		askBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.systemno_detail);
	}

	@Override
	protected void initHeader() {
		// 标题栏
		TitleBar titleBar = new TitleBar(this, spUtil.getShopKFName());
		// The title is the stored customer-service name, with a back button.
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

}
