/*
 * Shows and edits the signed-in member's profile: nickname, sex, job, avatar and default delivery
 * address. Cached profile values from spUtil fill the views in initView, and the default address
 * is fetched again on every onResume. Sex is changed here through a dialog and one update request.
 * Job and nickname are edited in child screens started with the shared request code, and
 * onActivityResult tells their replies apart by result code. A new avatar goes through
 * CropImageUtil, is uploaded as an image, and its returned image id is then sent in a second
 * update request.
 */
package com.evbevan.www.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.bean.MemberAddress;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.CropImageUtil;
import com.evbevan.www.util.CropImageUtilInterface;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.http.AbStringHttpResponseListener;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.dialog.CustomDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 个人信息
 *
 */
public class InfoActivity extends BaseActivity {

	/**
	 * Views below are bound by the AbIocView annotation ids and are only usable once
	 * setAbContentView in initView has inflated the layout.
	 */
	@AbIocView(id = R.id.contact_view)
	TextView contacTV;
	@AbIocView(id = R.id.address_view)
	TextView addressTV;
	/**
	 * addressList and addressNone are shown one at a time: the first holds the default address,
	 * the second the prompt shown when there is none.
	 */
	@AbIocView(id = R.id.address_list_btn)
	RelativeLayout addressList;
	@AbIocView(id = R.id.address_none)
	RelativeLayout addressNone;
	@AbIocView(id = R.id.tv_nickname)
	TextView tvNickname;
	@AbIocView(id = R.id.tv_sex)
	TextView tvSex;
	@AbIocView(id = R.id.tv_job)
	TextView tvJob;

	@AbIocView(id = R.id.img_avatar)
	ImageView imgAvatar;
	/**
	 * File name handed to CropImageUtil.imageUpload for the cropped avatar image.
	 */
	private String imgAvatarName = "avatar.png";
	/**
	 * One request code serves both the job and nickname screens; their result codes, 1 for job and
	 * 2 for nickname, decide which view onActivityResult updates.
	 */
	public static int REQUUEST_CODE_INFO = 5;
	/**
	 * Static handle to the most recently created instance. It is set in onCreate and cleared in
	 * onDestroy.
	 */
	public static InfoActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the handle is already set while the superclass sets
		// up the screen.
		instance = this;
		super.onCreate(savedInstanceState);

	}

	/**
	 * Last address list received; it is replaced on each successful fetch.
	 */
	private List<MemberAddress> dataList;

	/**
	 * Fetches every saved address and shows the one flagged as default; it runs from onResume, so
	 * returning from AddressListActivity refreshes it.
	 */
	private void getAddressData() {
		// Shown before the post and removed in onFinish, which runs after both success and
		// failure.
		AbDialogUtil.showMyProgressDialog(this, "加载中...");
		AbRequestParams params = new AbRequestParams(this);
		AbHttpUtil.getInstance(this).post("http://app.example/app/order-related/addresses", params,
				new AbMapHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode,
							Map<String, Object> result) {
						// The result value is joined to an empty string so a non-string or missing
						// value is compared as text; a missing value becomes "null" and takes the
						// error branch.
						if ("0000".equals("" + result.get("result"))) {
							// 获取数据
							dataList = JSONArray.parseArray(""
									+ result.get("data"), MemberAddress.class);
							// An empty list switches to the no-address prompt, but a non-empty
							// list with no default entry leaves both views as they were.
							if (dataList.size() > 0) {
								for (MemberAddress mAddress : dataList) {
									// Every entry with isDefault 1 writes the same views, so with
									// two defaults, say the second and fifth entries, the fifth is
									// what stays on screen.
									if (1 == mAddress.getIsDefault()) {
										contacTV.setText(mAddress.getContact()
												+ " " + mAddress.getTel());
										addressTV.setText(mAddress.getAddress());
										addressNone.setVisibility(View.GONE);
										addressList
												.setVisibility(View.VISIBLE);
									}
								}
							} else {
								addressNone.setVisibility(View.VISIBLE);
								addressList.setVisibility(View.GONE);
							}
						} else {
							// The server's msg field is shown as is, or "null" when it is absent.
							showToast("" + result.get("msg"));
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(InfoActivity.this);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
					}
				});
	}

	/*
	 * 初始化页面
	 */
	@Override
	protected void initView() {
		setAbContentView(R.layout.info);
		// An empty job or sex is shown as red placeholder text through Html.fromHtml; the nickname
		// has no such fallback.
		tvJob.setText(Html.fromHtml(AbStrUtil
				.isEmply(spUtil.getJob()) ? "<font color=\"red\">未填写</font>"
				: spUtil.getJob()));
		tvNickname.setText(spUtil.getNickname());
		tvSex.setText(Html.fromHtml(AbStrUtil
				.isEmply(spUtil.getSex()) ? "<font color=\"red\">未填写</font>"
				: spUtil.getSex()));
		// 根据图片的url显示图片
		mImageLoader.display(imgAvatar,
				AbImageUtil.getImgUrl(spUtil.getAvatar()));

		// Both address views open the same address list screen; which one is visible depends on
		// getAddressData.
		addressList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoActivity.this,
						AddressListActivity.class);
				startActivity(intent);
			}

		});
		addressNone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoActivity.this,
						AddressListActivity.class);
				startActivity(intent);
			}

		});

		RelativeLayout rlJob = (RelativeLayout) findViewById(R.id.rl_job);
		rlJob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoActivity.this,
						InfoIndustryActivity.class);
				// The current cached job is passed so the edit screen can prefill it;
				// InfoIndustryActivity answers with result code 1 and a "job" extra.
				intent.putExtra("job", BaseActivity.spUtil.getJob());
				startActivityForResult(intent, REQUUEST_CODE_INFO);

			}
		});

		RelativeLayout rlNickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rlNickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoActivity.this,
						InfoNicknameActivity.class);
				// The nickname screen answers with result code 2 and a "nickname" extra.
				intent.putExtra("nickname", BaseActivity.spUtil.getNickname());
				startActivityForResult(intent, REQUUEST_CODE_INFO);

			}
		});

		RelativeLayout rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
		rlSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSexDialog();
			}
		});

		RelativeLayout rlAvatar = (RelativeLayout) findViewById(R.id.rl_avatar);
		rlAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAvatarDialog();
			}
		});

	}

	/**
	 * Offers a single choice, picking a local image; the picked image comes back through
	 * onActivityResult.
	 */
	private void showAvatarDialog() {
		// 通过Builder获取dialog
		final CustomDialog cDialog = new CustomDialog.Builder(this)
				.setTitle("修改头像")
				.addItem("从手机中选择", new CustomDialog.ItemClickListener() {
					public void onClick() {
						CropImageUtil.openLocalImage(InfoActivity.this);
					}
				}).create();
		// 显示dialog
		cDialog.show();
	}

	/**
	 * Each item calls updateSex with its own label, so the text sent to the server is the same
	 * text shown in tvSex.
	 */
	private void showSexDialog() {
		// 通过Builder获取dialog
		final CustomDialog dialog = new CustomDialog.Builder(this)
				// 设置dialog标题
				.setTitle("性别修改")
				// 向dialog中添加item
				.addItem("男", new CustomDialog.ItemClickListener() {
					public void onClick() {
						updateSex("男");
					}
				}).addItem("女", new CustomDialog.ItemClickListener() {
					public void onClick() {
						updateSex("女");
					}
				}).create();
		// 显示dialog
		dialog.show();

	}

	/**
	 * The sex value is cached and shown only after the server answers "0000"; any other result
	 * shows its message.
	 */
	private void updateSex(final String sex) {
		// Only the "sex" field is sent; the other profile fields go to the same endpoint from
		// their own screens.
		AbRequestParams params = new AbRequestParams(this);
		params.put("sex", sex);
		AbHttpUtil.getInstance(this).post("http://app.example/app/member/update", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						JSONObject result = JSONObject.parseObject(content);
						if (!"0000".equals(result.getString("result"))) {
							showToast(result.getString("msg"));
							return;
						}
						spUtil.setSex(sex);
						tvSex.setText(sex);
						showToast("修改成功");
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
					}

					@Override
					public void onStart() {
						// Unlike getAddressData, this progress dialog is opened in onStart, so it
						// appears only once the request has begun.
						AbDialogUtil.showMyProgressDialog(InfoActivity.this,
								"修改中...");
					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(InfoActivity.this);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is passed to CropImageUtil first, including the job and nickname
		// replies; the callback holds the rest of the avatar flow.
		CropImageUtil.imageUpload(this, requestCode, resultCode, imgAvatarName,
				data, new CropImageUtilInterface() {
					public void imageResultCallBack(File file, Bitmap bitmap) {
						AbRequestParams params = new AbRequestParams(
								InfoActivity.this);
						params.put("data", file);
						// The current time in milliseconds is sent with the file.
						params.put("time", "" + System.currentTimeMillis());
						AbHttpUtil.getInstance(InfoActivity.this).post(
								"https://upload.example/img/avatar-upload", params,
								new AbMapHttpResponseListener() {

									@Override
									public void onSuccess(int statusCode,
											Map<String, Object> result) {
										// Upload reply: "0000" means the data map holds "imgid"
										// and "picThumbnail"; any other value shows msg and stops
										// before the profile is changed.
										if (!"0000".equals("" + result.get("result"))) {
											showToast("" + result.get("msg"));
											return;
										}
										final Map<String, Object> map = (Map<String, Object>) result
												.get("data");
										updateAvatar(map);
									}

									// Second step: records the uploaded image id on the member;
									// the avatar view and the cached avatar change only when this
									// request also answers "0000".
									private void updateAvatar(
											final Map<String, Object> map) {
										AbRequestParams params = new AbRequestParams(
												InfoActivity.this);
										params.put("avatar", map.get("imgid")
												.toString());
										AbHttpUtil.getInstance(
												InfoActivity.this).post(
												"http://app.example/app/member/update", params,
												new AbMapHttpResponseListener() {
													// TargetApi is there because View.setBackground only
													// exists from API level 16.
													@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
													@Override
													public void onSuccess(
															int statusCode,
															Map<String, Object> result) {
														if (!"0000".equals("" + result.get("result"))) {
															showToast("" + result.get("msg"));
															return;
														}
														// The background is cleared so only the new bitmap
														// shows, and the local bitmap is shown without
														// downloading it again.
														imgAvatar
																.setBackground(null);
														imgAvatar
																.setImageBitmap(bitmap);
														// The thumbnail path is cached so initView can load
														// it through AbImageUtil.getImgUrl next time.
														BaseActivity.spUtil
																.setAvatar(map
																		.get("picThumbnail")
																		.toString());
													}

													@Override
													public void onStart() {
													}

													@Override
													public void onFinish() {
													}

													@Override
													public void onFailure(
															int statusCode,
															String content,
															Throwable error) {
														showToast(error
																.getMessage());
													}
												});
									}

									@Override
									public void onFailure(int statusCode,
											String content, Throwable error) {
										showToast(error.getMessage());
									}

									@Override
									public void onStart() {
										AbDialogUtil.showMyProgressDialog(
												InfoActivity.this, "请稍等...");
									}

									@Override
									public void onFinish() {
										AbDialogUtil
												.removeDialog(InfoActivity.this);
									}
								});
					}
				});
		// Result code 1 carries the job and 2 the nickname; any other result code, such as a
		// cancelled edit, changes nothing.
		if (REQUUEST_CODE_INFO == requestCode) {
			switch (resultCode) {
			case 1:
				AbToastUtil.showToast(InfoActivity.this, "修改成功");
				tvJob.setText(data.getStringExtra("job"));
				break;
			case 2:
				AbToastUtil.showToast(InfoActivity.this, "修改成功");
				tvNickname.setText(data.getStringExtra("nickname"));

			}
		}
	}

	/*
	 * 初始化标题栏
	 */
	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "个人信息");
		titleBar.showBackButton();
	}

	@Override
	protected void onResume() {
		// The address list is fetched on every resume, including the first one after onCreate.
		getAddressData();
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
		// Cleared only if the handle still points at this object, so a newer instance created in
		// the meantime keeps its handle.
		if (instance == this) {
			instance = null;
		}
	}
}
