/*
 * Shows the settings screen: feedback, optional about and FAQ pages opened in BrowserActivity, a
 * cache-size readout with a clear action, and logout. The about and FAQ rows appear only when
 * spUtil holds a URL for them. Clearing the cache asks for confirmation, then empties the folder
 * under path. Logout also asks for confirmation, sends a logout request without waiting for its
 * answer, wipes stored preferences while carrying over city and shop values, logs out of the chat
 * SDK, and restarts MainActivity.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.CropImageUtil;
import com.evbevan.www.util.DataCleanManager;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.evbevan.www.widget.dialog.CustomDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Map;

public class SettingActivity extends BaseActivity {

	/**
	 * Cache folder whose size is shown on open and which the clear action empties.
	 */
	private static String path = AbImageUtil.ZHONG_KAI + File.separator
			+ "cache";

	@AbIocView(id = R.id.rl_clear_cache)
	RelativeLayout rlClearCache;
	@AbIocView(id = R.id.suggest)
	RelativeLayout suggest;
	@AbIocView(id = R.id.about_us)
	RelativeLayout aboutLayout;// 关于我们
	@AbIocView(id = R.id.problem)
	RelativeLayout problemLayout;// 常见问题
	@AbIocView(id = R.id.problem_line)
	View problemLine;// 常见问题底部横线
	@AbIocView(id = R.id.btn_exit)
	Button btnExit;
	@AbIocView(id = R.id.cache_size)
	TextView cacheSize;

	/**
	 * Public static reference, set in onCreate to the newest instance before super.onCreate runs.
	 */
	public static SettingActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.me_setting);

		/** 意见反馈 */
		suggest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						SuggestActivity.class);
				startActivity(intent);
			}
		});

		/** 关于我们 */
		if (AbStrUtil.isEmply(spUtil.getAboutUrl())) {
			// With no stored about URL the row stays hidden and gets no click listener.
			aboutLayout.setVisibility(View.GONE);
		} else {
			aboutLayout.setVisibility(View.VISIBLE);
			aboutLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Url url = new Url();
					url.setTitle("关于我们");
					// The URL is read again from spUtil at click time rather than captured when
					// the listener was set.
					url.setUrl(spUtil.getAboutUrl());
					url.setShowShare(0);
					url.setShareContent("示例应用");
					url.setShareTitle("示例应用");
					url.setSharePic("");
					url.setShowTitle(1);
					startActivity(new Intent(SettingActivity.this,
							BrowserActivity.class).putExtra("url", url));
				}
			});
		}

		/** 常见问题 */
		if (AbStrUtil.isEmply(spUtil.getQuestionUrl())) {
			// The FAQ row and its divider line are hidden or shown together.
			problemLayout.setVisibility(View.GONE);
			problemLine.setVisibility(View.GONE);
		} else {
			problemLayout.setVisibility(View.VISIBLE);
			problemLine.setVisibility(View.VISIBLE);
			problemLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Url url = new Url();
					url.setTitle("常见问题");
					url.setUrl(spUtil.getQuestionUrl());
					url.setShowShare(0);
					url.setShareContent("示例应用");
					url.setShareTitle("示例应用");
					url.setSharePic("");
					url.setShowTitle(1);
					startActivity(new Intent(SettingActivity.this,
							BrowserActivity.class).putExtra("url", url));
				}
			});
		}

		/** 显示清除图片文件夹的大小 */
		try {
			// The size is computed once when the screen opens; any exception is only printed, and
			// the label keeps its layout text.
			long size = DataCleanManager.getFolderSize(new File(path));
			cacheSize.setText(DataCleanManager.getFormatSize(size));
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** 点击清除图片功能 */
		rlClearCache.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomAlertDialog cad = new CustomAlertDialog.Builder(
						SettingActivity.this)
						.setOperateTwo("取消", "确认")
						.setTitle("提示", "清除后，图片和语音需要重新下载，确认清除？")
						.setOperateOneListener(
								new CustomAlertDialog.Builder.OperateOneListener() {
									@Override
									public void click() {
										// After clearing, the size label is blanked rather than
										// recomputed.
										DataCleanManager.cleanCustomCache(path);
										AbToastUtil.showToast(
												SettingActivity.this, "清除文件缓存成功");
										cacheSize.setText("");
									}
								}).create();
				cad.show();
			}
		});

		/** 退出登陆 */
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CustomAlertDialog cad = new CustomAlertDialog.Builder(
						SettingActivity.this)
						.setOperateTwo("取消", "确认")
						.setTitle("提示", "确认退出登录？")
						.setOperateOneListener(
								new CustomAlertDialog.Builder.OperateOneListener() {
									@Override
									public void click() {
										AbRequestParams params = new AbRequestParams(SettingActivity.this);
										// The local sign-out below does not wait for this request.
										// The response body is ignored, and only a failure shows a
										// toast with the error message.
										AbHttpUtil.getInstance(SettingActivity.this).post("http://app.example/app/user/logout", params, new AbMapHttpResponseListener() {
											@Override
											public void onStart() {}

											@Override
											public void onFinish() {
												AbDialogUtil.removeDialog(SettingActivity.this);
											}
											@Override
											public void onFailure(int statusCode, String content, Throwable error) {
												showToast(error.getMessage());
											}

											@Override
											public void onSuccess(int statusCode, Map<String, Object> result) {}
										});

										/** 清除缓存时保留城市与店铺信息 */
										Integer ciid=spUtil.getCiid();
										String ciname=spUtil.getCiname();
										String shopName=spUtil.getShopName();
										String openTime=spUtil.getOpenTime();
										String shopWhere=spUtil.getShopWhere();
										String zAddress=spUtil.getZAddress();
										String kfAvatar=spUtil.getShopKFAvatar();
										String kfMiid=spUtil.getShopKFMiid();
										String kfName=spUtil.getShopKFName();

										String tel=spUtil.getShopTel();
										String where=spUtil.getShopWhere();
										String content=spUtil.getShopKFContent();
										// removeSp clears all stored values, so the city and shop
										// values read above are written straight back and
										// isFirstCome is forced to false.
										spUtil.removeSp();
										spUtil.setCiid(ciid);
										spUtil.setCiname(ciname);
										spUtil.setIsFirstCome(false);
										spUtil.setShopName(shopName);
										spUtil.setOpenTime(openTime);
										spUtil.setShopWhere(shopWhere);
										spUtil.setZAddress(zAddress);
										spUtil.setShopKFAvatar(kfAvatar);
										spUtil.setShopKFMiid(kfMiid);
										spUtil.setShopKFName(kfName);
										spUtil.setShopTel(tel);
										spUtil.setShopWhere(where);
										spUtil.setShopKFContent(content);
										try {
											// Errors from the chat logout are caught and ignored,
											// so they cannot stop the rest of the sign-out.
											if (EMChatManager.getInstance() == null) {
											} else {
												EMChatManager.getInstance().logout();
											}
										} catch (Exception e) {}
										// Any running MainActivity is finished first, so the one
										// started next is a fresh instance.
										if (MainActivity.instance != null) {
											MainActivity.instance.finish();
										}
										startActivity(new Intent(SettingActivity.this, MainActivity.class));
										finish();
									}
								}).create();
				cad.show();
			}
		});
	}

	/**
	 * 头像上传
	 */
	private void showAvatarDialog() {
		// Offers one item that opens local image picking through CropImageUtil.openLocalImage with
		// this activity.
		CustomDialog cDialog = new CustomDialog.Builder(this)
				.setTitle("修改头像")
				.addItem("从手机中选择", new CustomDialog.ItemClickListener() {
					@Override
					public void onClick() {
						CropImageUtil.openLocalImage(SettingActivity.this);
					}
				}).create();
		cDialog.show();
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "设置");
		titleBar.showBackButton();
	}

	/***
	 * 下面的两个函数是用来个友盟统计时间的
	 */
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
