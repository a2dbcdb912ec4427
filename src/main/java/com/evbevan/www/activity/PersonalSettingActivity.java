/*
 * Shows per-contact settings for the contact whose id arrives as the "miid" intent extra: two
 * check boxes that shield that contact's articles and messages, a row that clears the chat
 * history, and a row that opens the remark screen. initView reads the id and finds the views.
 * initData, called from onCreate, then copies the locally stored shield records into the boxes and
 * only afterwards attaches listeners. Each toggle posts the new state to the shield endpoint and
 * updates the local NoticeIs records only on a successful response; the message toggle also edits
 * the chat blacklist.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.evbevan.www.R;
import com.evbevan.www.bean.NoticeIs;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.service.NoticeIsService;
import com.evbevan.www.util.ab.fragment.AbAlertDialogFragment;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.hx.HxUtil;
import com.evbevan.www.widget.view.TitleBar;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 个人设置
 */
public class PersonalSettingActivity extends BaseActivity {
	private CheckBox sbCity;
	private CheckBox sbMessage;
	/**
	 * Contact id taken from the intent, or 0 when the extra is absent. It is the key for local
	 * shield records and, as text, the chat conversation and blacklist id.
	 */
	private Integer miid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// initData reads miid and both check boxes, so it depends on initView having already run.
		initData();
	}
	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "设置");
		titleBar.showBackButton();
	}
	@Override
	protected void initView() {
		setAbContentView(R.layout.personal_setting);
		miid = getIntent().getIntExtra("miid",0);
		sbCity = (CheckBox) findViewById(R.id.sb_city);
		sbMessage = (CheckBox) findViewById(R.id.sb_message);
		RelativeLayout rlClear = (RelativeLayout) findViewById(R.id.rl_clear);
		rlClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.showAlertDialog(PersonalSettingActivity.this,"提示", "确认要清空聊天记录吗？",new AbAlertDialogFragment.AbDialogOnClickListener() {
					@Override
					public void onPositiveClick() {
						// 确认后将聊天记录清空
						EMChatManager.getInstance().clearConversation(miid+"");
						showToast("清空聊天记录成功");
					}
					@Override
					public void onNegativeClick() {
					}
				});
			}
		});
		findViewById(R.id.rl_remark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// putExtras copies every extra of this intent, so the remark screen receives the
				// same miid.
				startActivity(new Intent(PersonalSettingActivity.this, PersonalRemarkActivity.class).putExtras(getIntent()));
			}
		});
	}
	@Override
	protected void initData() {
		// Any stored message-shield row for this contact means shielding is on. A null or empty
		// list leaves the box unchecked.
		List<NoticeIs> noticeIs = NoticeIsService.getInstance(this).selectMsg(miid);
		if(null != noticeIs && noticeIs.size() > 0){
			sbMessage.setChecked(true);
		}
		List<NoticeIs> notice = NoticeIsService.getInstance(this).selectArticle(miid);
		if(null != notice && notice.size() > 0){
			sbCity.setChecked(true);
		}
		// Listeners are attached only after the setChecked calls above, so restoring the stored
		// state sends no request.
		sbCity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
				AbRequestParams params = new AbRequestParams(PersonalSettingActivity.this);
    			params.put("fmiid", miid+"");
    			// The server gets "1" to shield this contact's articles and "0" to unshield them.
    			params.put("community",isChecked?"1":"0");
    			AbHttpUtil.getInstance(PersonalSettingActivity.this).post("http://app.example/app/common/shield", params, new AbMapHttpResponseListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(PersonalSettingActivity.this);
					}
					@Override
					public void onSuccess(int statusCode, Map<String, Object> content) {
							// Local state changes only after the server accepts the change.
							// Checking saves a row with shieldArticle 1, and unchecking deletes
							// this contact's article rows.
							if(isChecked){ 
								NoticeIs noticeIs = new NoticeIs();
								noticeIs.setShieldMiid(miid);
								noticeIs.setShieldArticle(1);
								NoticeIsService.getInstance(PersonalSettingActivity.this).sava(noticeIs);
							}else{
								NoticeIsService.getInstance(PersonalSettingActivity.this).deleteArticle(miid);
							}
					}
					@Override
					public void onFailure(int statusCode, String content,Throwable error) {
						showToast(error.getMessage());
					}
				});
			}
		});
		sbMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
				AbRequestParams params = new AbRequestParams(PersonalSettingActivity.this);
    			// Kept as a final string so the response callback can reuse it for the blacklist
    			// calls.
    			final String fmiid = miid+"";
				params.put("fmiid", fmiid);
    			params.put("message",isChecked?"1":"0");
    			AbHttpUtil.getInstance(PersonalSettingActivity.this).post("http://app.example/app/common/shield", params, new AbMapHttpResponseListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onSuccess(int statusCode, Map<String, Object> content) {
							// Mirrors the article case with shieldMessage 1, and also keeps the
							// chat blacklist in step with the stored flag.
							if(isChecked){ 
								NoticeIs noticeIs = new NoticeIs();
								noticeIs.setShieldMiid(miid);
								noticeIs.setShieldMessage(1);
								NoticeIsService.getInstance(PersonalSettingActivity.this).sava(noticeIs);
								// 添加黑名单
								HxUtil.getInstance(PersonalSettingActivity.this).addUserToBlackList(fmiid);
							}else{
								NoticeIsService.getInstance(PersonalSettingActivity.this).deleteMsg(miid);
								// 移除黑名单
								HxUtil.getInstance(PersonalSettingActivity.this).deleteUserFromBlackList(fmiid);
							}
					}
					@Override
					public void onFailure(int statusCode, String content,Throwable error) {
						showToast(error.getMessage());
					}
					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(PersonalSettingActivity.this);
					}
				});
			}
		});
	}
	@Override
	protected void onResume() {
		// Reports this screen to the analytics session, which onPause below ends.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
