/*
 * Shows the result of an after-sales request for one order item. The soid, sodid and mode int
 * extras are sent to the server as strings. The "data" part of a "0000" reply is parsed with
 * fastjson into an AfterSalesResult, which fills the product name, thumbnail, handling result,
 * customer comment and image grid. Tapping a grid image opens PictureActivity with the full image
 * list and the tapped position. Picture paths live in Bimp's static fields, which onDestroy clears
 * along with the album directory.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.ImgAdapter;
import com.evbevan.www.bean.AfterSalesResult;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.global.Common;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.CircleAllImageView;
import com.evbevan.www.widget.album.Bimp;
import com.evbevan.www.widget.album.FileUtils;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;

/**
 * 售后详情
 * */
public class InAfterSalesActivity extends BaseActivity {
	@AbIocView(id = R.id.product)
	CircleAllImageView allImageView;
	@AbIocView(id = R.id.product_content)
	TextView productName;
	@AbIocView(id = R.id.dispose_result)
	TextView results;// 处理结果
	@AbIocView(id = R.id.image_add_grid)
	GridView imageAdd;
	@AbIocView(id = R.id.comment_customer)
	TextView comment;
	@AbIocView(id = R.id.image_add_number)
	TextView imageAddNumber;
	private String path = "";
	/**
	 * Cap on how many paths onActivityResult adds to Bimp.drr.
	 */
	private int MOST_IMAGE_NUM = 4;// 设置选择的图片的数目
	
	private String soid;
	private String sodid;
	private String mode;
	private static final int TAKE_PICTURE = 0; // 拍照
	private ImgAdapter adapter;
	private AfterSalesResult afterSalesResult;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_after_processing);
		// mImageLoader is inherited and must be set before the asynchronous reply calls display on
		// it.
		mImageLoader = Common.createImageLoader(this);
		imageAddNumber.setVisibility(View.GONE);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Extras are read with getInt, so an absent key gives 0 and is sent as "0". The
			// request is made only when a starting intent exists.
			soid = ""+bundle.getInt("soid");
			sodid = ""+bundle.getInt("sodid");
			mode = ""+bundle.getInt("mode");
			initData();
		}
	}

	@Override
	protected void initData() {
		AbDialogUtil.showMyProgressDialog(InAfterSalesActivity.this, "请稍后...");
		AbRequestParams params = new AbRequestParams(InAfterSalesActivity.this);
		params.put("soid", soid);
		params.put("sodid", sodid);
		params.put("mode", mode);
		AbHttpUtil.getInstance(this).post("http://api.example/app/orders/after-sales-result", params,
				new AbMapHttpResponseListener() {

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(InAfterSalesActivity.this);
					}

					@Override
					public void onStart() {
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode, Map<String, Object> result) {
						// Prefixing with "" turns a missing result into "null", so only an exact
						// "0000" string reaches parsing. Any other code shows the server's msg
						// value.
						if ("0000".equals("" + result.get("result"))) {
							// Parses the string form of the data value, plus one trailing space,
							// as JSON.
							afterSalesResult = JSONObject.parseObject(result
									.get("data") + " ", AfterSalesResult.class);
							if (!AbStrUtil.isEmply(afterSalesResult)&&afterSalesResult.getComodity()!=null) {
								productName.setText(afterSalesResult
										.getComodity().getName());
								// The thumbnail comes from the first spec's image, so this relies
								// on the commodity having at least one spec.
								mImageLoader
										.display(
												allImageView,
												AbImageUtil
														.getImgUrl(AbImageUtil
																.getImgUrl(afterSalesResult
																		.getComodity()
																		.getSpec()
																		.get(0)
																		.getImg()
																		.getPicThumbnail())));// 商品的缩率图
								// 处理结果
								if (!AbStrUtil.isEmply(afterSalesResult.getResult()))
								{
									// The handling result is HTML markup, rendered here as styled
									// text.
									results.setText(Html.fromHtml(afterSalesResult.getResult()));
								}
								if (!AbStrUtil.isEmply(afterSalesResult.getContent())) {
									// Shown only when the content is non-empty, and made
									// read-only: disabled, with grey text on a white background.
									comment.setVisibility(View.VISIBLE);
									comment.setEnabled(false);
									comment.setBackgroundColor(Color.parseColor("#FFFFFF"));
									comment.setText(afterSalesResult.getContent());
									comment.setTextColor(Color
											.parseColor("#808080"));
								}
								
								// Without an image list, the grid is hidden and disabled so it
								// takes no space and no clicks.
								if (afterSalesResult.getImgs() != null) {
									imageAdd.setSelector(new ColorDrawable(
											Color.TRANSPARENT));
									adapter = new ImgAdapter(
											InAfterSalesActivity.this,
											afterSalesResult.getImgs());
									imageAdd.setAdapter(adapter);
									imageAdd.setVisibility(View.VISIBLE);
									imageAdd.setEnabled(true);
									imageAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> adapterView, View view,
												int position, long id) {
											Intent intent = new Intent(
													InAfterSalesActivity.this,
													PictureActivity.class);
											// The whole image list is passed as a Serializable
											// extra, together with the clicked index.
											intent.putExtra("imgs",
													(Serializable) afterSalesResult
															.getImgs());
											intent.putExtra("position", position);
											InAfterSalesActivity.this
													.startActivity(intent);
										}
									});
								} else {
									imageAdd.setVisibility(View.GONE);
									imageAdd.setEnabled(false);
								}
							} else {
								showToast("数据异常，请稍后重试");
							}
						} else {
							showToast("" + result.get("msg"));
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
	protected void initHeader() {
		super.initHeader();
		TitleBar titleBar = new TitleBar(this, "售后详情");
		titleBar.showBackButton();
		titleBar.center();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// A path is added only for TAKE_PICTURE with RESULT_OK, and only while fewer than
			// MOST_IMAGE_NUM paths are stored. With 4 paths already held, a fifth is dropped.
			if (Bimp.drr.size() < MOST_IMAGE_NUM && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp's max and lists are static and outlive this screen, so they are reset here and the
		// album directory is deleted.
		Bimp.max = 0;
		Bimp.bmp.clear();
		Bimp.drr.clear();
		FileUtils.deleteDir();
	}

}
