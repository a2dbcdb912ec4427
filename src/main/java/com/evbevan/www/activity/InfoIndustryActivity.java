/*
 * Edits the member's job. The current job arrives as the "job" extra and prefills the field, and
 * the title bar's "完成" button runs save. save posts the new job to the member update endpoint;
 * once a reply reaches onSuccess, it caches the job, returns result code 1 with a "job" extra to
 * the calling screen and closes.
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
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.ClearEditText;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class InfoIndustryActivity extends BaseActivity {
	@AbIocView(id = R.id.tv_job)
	ClearEditText tvJob;
	/**
	 * Holds the incoming job at first and the text being saved later, so onSuccess caches and
	 * returns exactly the value that was posted.
	 */
	private String job;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * 初始化标题栏
	 */
	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "修改职业");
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
		setAbContentView(R.layout.info_industry);
		job = getIntent().getStringExtra("job");
		// A missing or empty extra leaves the field blank; otherwise the cursor is placed after
		// the last character so the user can keep typing.
		if (!AbStrUtil.isEmply(job)) {
			tvJob.setText(job);
			tvJob.setSelection(job.length());
		}
	}

	private void save() {
		// An empty field is refused with a toast and nothing is sent.
		if (AbStrUtil.isEmply(tvJob.getText())) {
			showToast("请填写职业");
		} else {
			job = tvJob.getText() + "";
			AbRequestParams params = new AbRequestParams(this);
			params.put("job", job);
			AbAppUtil.closeSoftInput(this);
			AbDialogUtil.showMyProgressDialog(this, "保存中...");
			AbHttpUtil.getInstance(this).post("http://app.example/app/member/update", params,
					new AbMapHttpResponseListener() {
						@Override
						public void onSuccess(int statusCode,
								Map<String, Object> result) {
							// The cached job is updated before returning, so InfoActivity and
							// later screens read the new value.
							BaseActivity.spUtil.setJob(job);
							Intent intent = new Intent();
							intent.putExtra("job", job);
							// Result code 1 is the one InfoActivity reads as a job change under
							// its shared request code.
							setResult(1, intent);
							finish();
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {
							AbDialogUtil
									.removeDialog(InfoIndustryActivity.this);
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
