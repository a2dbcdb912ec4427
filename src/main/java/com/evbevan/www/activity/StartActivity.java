/*
 * Shows the launch image with a three-second scale-in animation, then after 3000 ms sends the user
 * on from stored preferences: to community selection when no community id is stored, otherwise to
 * the main screen, running init() first when a member id is stored. Every path marks the first
 * visit as done, issues the app-start request and finishes this screen. init() loads the remark
 * list into the application object, starts the chat SDK for the member, has the image loader fetch
 * the background and avatar, and then opens the main screen.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.post.HttpAppStart;
import com.evbevan.www.service.RemarkService;
import com.evbevan.www.util.ImageReleaseUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.hx.HxUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动画面
 */
public class StartActivity extends BaseActivity {

	private Animation animationScale;

	@AbIocView(id = R.id.start)
	ImageView mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animationScale = AnimationUtils.loadAnimation(this,
				R.anim.welcome_fade_in_scale);
		// The duration matches the 3000 ms delay posted below, so the screen moves on as the
		// animation ends.
		animationScale.setDuration(3000);
		mLayout.startAnimation(animationScale);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A community id of 0 sends the user to pick one; otherwise the four refresh flags
				// are reset before continuing.
				if (spUtil.getCiid() == 0) {
					startActivityForResult(new Intent(StartActivity.this,
							CommunitySelectActivity.class), 0);
				} else {
					spUtil.setReflashCircle(false);
					spUtil.setReflashClassify(false);
					spUtil.setReflashIndex(false);
					spUtil.setReflashCar(false);
					
					if (spUtil.getMiid() != 0) {
						init();
					} else {
						startActivity(new Intent(StartActivity.this,
								MainActivity.class));
					}
				}
				if (spUtil.getIsFirstCome()) {
					spUtil.setIsFirstCome(false);
				}
				// The start request and finish() are reached from every branch above.
				HttpAppStart httpAppStart = new HttpAppStart(StartActivity.this);
				httpAppStart.getDetail();
				finish();
			}
		}, 3000);
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.start);

	}

	public void init() {
		// The Handler is bound to the calling thread's looper, so the remark query runs on a later
		// pass of that loop, not inside init().
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				BaseApplication.getInstance().remarkList = RemarkService
						.getInstance(StartActivity.this).selectAll();
			}
		});
		HxUtil.getInstance(StartActivity.this).initHxSdk(spUtil.getMiid() + "",
				false, "");
		//加载个人背景图片
		mImageLoader.display(new ImageView(this),AbImageUtil.getImgUrl(spUtil.getMyBg()));
		mImageLoader.display(new ImageView(this),AbImageUtil.getImgUrl(spUtil.getAvatar()));
		startActivity(new Intent(StartActivity.this, MainActivity.class));
		finish();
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
		// The animation is stopped and the view's image released as the screen is destroyed.
		mLayout.clearAnimation();
		ImageReleaseUtil.releaseImageViewResouce(mLayout);
	}
}
