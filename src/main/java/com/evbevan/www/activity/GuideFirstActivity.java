/*
 * First-run guide screen. A MyScrollLayout of pages reports page changes, and the login button is
 * visible only at page position 2. Tapping the button goes straight to MainActivity when spUtil
 * holds a nonzero miid. Otherwise it opens CommunitySelectActivity for a result and moves on to
 * MainActivity once that screen returns result code 3.
 */
package com.evbevan.www.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.widget.MyScrollLayout;
import com.evbevan.www.widget.OnViewChangeListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 引导页1
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GuideFirstActivity extends BaseActivity implements
		OnViewChangeListener {
	private MyScrollLayout mScrollLayout;
	private int count;
	/**
	 * Public static reference to the most recently created instance, set in onCreate.
	 */
	public static GuideFirstActivity instace;
	private Button loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instace = this;
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.guide_first);
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		count = mScrollLayout.getChildCount();
		mScrollLayout.SetOnViewChangeListener(GuideFirstActivity.this);

		loginBtn = (Button) findViewById(R.id.f_login);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (spUtil.getMiid() == 0) {
					 Intent intent = new Intent(GuideFirstActivity.this,CommunitySelectActivity.class);
				     startActivityForResult(intent,0);
				} else {
					// 跳转到主页面
					Intent intent = new Intent(GuideFirstActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, and only code 3 is handled. A missing extra
		// becomes the text "null" through the string concatenation, so parseInt throws and the
		// exception is ignored. In that case setCiid is skipped after setCiname has already stored
		// "null", and navigation to MainActivity still goes ahead.
		switch (resultCode) {
		case 3:
			try {
				spUtil.setCiname(""+data.getStringExtra("comunityName"));
				spUtil.setCiid(Integer.parseInt(""+data.getStringExtra("comunityId")));
			} catch (Exception e) {
			}
			Intent intent = new Intent(this,MainActivity.class);
		    startActivity(intent);
		    finish();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnViewChange(int position) {
		if (position == 2) {
			loginBtn.setVisibility(View.VISIBLE);
		} else {
			loginBtn.setVisibility(View.INVISIBLE);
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
