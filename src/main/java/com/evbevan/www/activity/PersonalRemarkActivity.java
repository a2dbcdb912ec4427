/*
 * Edits the remark name the current user keeps for another member, whose ID, current remark and
 * nickname come in as extras. initView fills the field with the existing remark, and the title-bar
 * "完成" button calls save, which posts the text to the server. Only on result "0000" does the
 * callback bring the local RemarkService store and the shared BaseApplication remarkList in line
 * with the new value, then close the screen.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Remark;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.service.RemarkService;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.widget.ClearEditText;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.Map;

/**
 * name：PersonalRemarkActivity
 * description：好友备注
 */
public class PersonalRemarkActivity extends BaseActivity {

	private ClearEditText etRemark;

	private TextView rNickname;

	private Integer miid;

	private String nickname;

	private String remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.personal_remark);

		Intent intent = getIntent();
		miid = intent.getIntExtra("miid", 0);
		remark = intent.getStringExtra("remark");
		nickname = intent.getStringExtra("nickname");

		etRemark = (ClearEditText) findViewById(R.id.et_remark);

		etRemark.setText(remark);
		// The cursor is placed after the existing text so typing appends to it; this is skipped
		// when there is no remark.
		if (!AbStrUtil.isEmply(remark)) {
			etRemark.setSelection(remark.length());
		}

		rNickname = (TextView) findViewById(R.id.remark_nickname);
		rNickname.setText("昵称："+nickname);
		rNickname.requestFocus();
	}
	@Override
	protected void initHeader() {
		TitleBar mAbTitleBar = new TitleBar(this,"备注");
		mAbTitleBar.showBackButton();
		mAbTitleBar.showTextButton("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}


	private void save() {
		// An empty field is sent as is; when the server accepts it, the existing remark is deleted
		// locally.
		remark = etRemark.getText().toString();
		AbRequestParams params = new AbRequestParams(this);
		params.put("fmiid", miid + "");
		params.put("name", remark);
		AbHttpUtil.getInstance(this).post("http://app.neighbor-service.example/app/member/remark", params, new AbMapHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(PersonalRemarkActivity.this);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, Map<String, Object> result) {
				// Any result other than "0000" shows nothing and leaves the screen open for
				// another try.
				if (result.get("result").equals("0000")) {
					showToast("备注成功");
					//更新remark
					Remark rem =RemarkService.getInstance(PersonalRemarkActivity.this).select(miid);
					
					if(!AbStrUtil.isEmply(rem)){
						//更新
						Iterator<Remark> iterator = BaseApplication.getInstance().remarkList.iterator();
						while(iterator.hasNext()){
							Remark nRemark = iterator.next();
							if(nRemark.getrMiid().equals(miid)){
								iterator.remove();
							}
						}
						if(AbStrUtil.isEmply(remark)){
							//删除
							RemarkService.getInstance(PersonalRemarkActivity.this).delete(miid);
						}else{
							rem.setRemarkName(remark);
							RemarkService.getInstance(PersonalRemarkActivity.this).update(rem);
							// The row is selected again after the update, and that stored copy is
							// what goes back into the shared list.
							Remark rname =RemarkService.getInstance(PersonalRemarkActivity.this).select(miid);
							BaseApplication.getInstance().remarkList.add(rname);
						}
					}else if(!AbStrUtil.isEmply(remark)){
						Remark nRemark = new Remark();
						nRemark.setrMiid(miid);
						nRemark.setRemarkName(remark);
						RemarkService.getInstance(PersonalRemarkActivity.this).sava(nRemark);
						BaseApplication.getInstance().remarkList.add(nRemark);
					}
					finish();
				}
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
