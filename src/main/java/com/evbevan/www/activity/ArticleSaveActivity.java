/*
 * Composes a post from a text field and up to four pictures kept in Bimp's static lists, then
 * publishes it as an article or, when the check box is ticked, as an activity sign-up. Pictures
 * come from the camera or from AlbumActivity. The camera path is recorded in photo() and added to
 * Bimp.drr in onActivityResult, and the grid adapter reloads the pictures on resume. Publishing
 * has two stages: save() writes each bitmap to a JPEG and uploads it alone, collecting the
 * returned ids in imgIds and listImg. When uploadCount reaches the number of paths, saveArticle()
 * posts the text with the joined ids, returns the result to the caller with code 1001 and clears
 * the shared picture state.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.adapter.base.BaseImgUpLoadAdapter;
import com.evbevan.www.bean.Img;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.album.AlbumActivity;
import com.evbevan.www.widget.album.Bimp;
import com.evbevan.www.widget.album.FileUtils;
import com.evbevan.www.widget.album.PhotoActivity;
import com.evbevan.www.widget.dialog.CustomDialog;
import com.evbevan.www.widget.dialog.CustomDialog.ItemClickListener;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 发布文章，可选择作为活动报名发布
 */

public class ArticleSaveActivity extends BaseActivity implements OnClickListener {


	private GridView noScrollgridview;
	private BaseImgUpLoadAdapter adapter;
	private EditText content;
	/**
	 * Image records returned by the upload server, added in reply order and sorted by time before
	 * they go back to the caller.
	 */
	private List<Img> listImg;
	/**
	 * Comma-separated ids from this round's successful uploads, such as "12,15". It is set to null
	 * when any upload fails, so later replies from that round are ignored.
	 */
	private StringBuilder imgIds = new StringBuilder();
	// event
	@AbIocView(id = R.id.date_select_layout)
	LinearLayout dateLayout;
	@AbIocView(id = R.id.end_time)
	EditText endTime;

	/**
	 * The title bar's publish button. It is made unclickable while publishing and made clickable
	 * again on each failure path.
	 */
	View rightView;
	private long time = 0;
	/**
	 * Successful uploads in the current round, reset at the start of save().
	 */
	private int uploadCount=0;
	/**
	 * File the camera was told to write to; it only reaches Bimp.drr if the camera returns
	 * RESULT_OK.
	 */
	private String path = "";
	/**
	 * Picture limit, also shown in the counter label, e.g. "3/4".
	 */
	private int MOST_IMAGE_NUM = 4;
	@AbIocView(id = R.id.img_num)
	TextView imgNum;
	@AbIocView(id = R.id.check_box)
	CheckBox mCheck;
	@AbIocView(id = R.id.acticity)
	LinearLayout activityPress;
	@AbIocView(id = R.id.acticity_layout)
	LinearLayout activityLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		listImg = new ArrayList<Img>();
		super.onCreate(savedInstanceState);
		// Tapping the activity row toggles the sign-up check box and its extra fields in onClick.
		activityPress.setOnClickListener(this);
		dateLayout.setOnClickListener(this);

	}


	@Override
	protected void initView() {
		setAbContentView(R.layout.save_article);
		content = (EditText) findViewById(R.id.save_article_text);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		rightView=this.findViewById(R.id.right_btn);
		// The adapter receives the counter label so it can update it itself.
		adapter = new BaseImgUpLoadAdapter(this, imgNum);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell whose index equals the number of loaded bitmaps is the add cell. At the
				// limit it does nothing; otherwise it offers camera or album. Any other cell opens
				// PhotoActivity with the tapped index as "ID".
				if (position == Bimp.bmp.size()) {
					if (Bimp.bmp.size() == MOST_IMAGE_NUM) {
					} else {
						CustomDialog dialog = new CustomDialog.Builder(
								ArticleSaveActivity.this).setTitle("上传图片")
								.addItem(getResources().getString(R.string.point_photograph),new ItemClickListener() {
									
									@Override
									public void onClick() {
										photo();
									}
								}).addItem(getResources().getString(R.string.point_album),new ItemClickListener() {
									
									@Override
									public void onClick() {
										Intent intent = new Intent(ArticleSaveActivity.this, AlbumActivity.class);
										startActivity(intent);
									}
								}).create();
						dialog.show();
					}
				} else {
					Intent intent = new Intent(ArticleSaveActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp's lists are static and outlive this activity, so they and the temp directory are
		// reset here; otherwise the next compose screen would show these pictures.
		Bimp.max = 0;
		Bimp.bmp.clear();
		Bimp.drr.clear();
		FileUtils.deleteDir();
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "");
		titleBar.showBackButton();
		titleBar.showTextButton("发布", new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	
	/*
	 * 是否使用gridView；若使用，先获取图片的下标值对于的路径，再上传单个图片的文件，获得返回唯一的图片的标识值imgId，将imgIds拼接，以逗号分隔; 
	 * 若不使用，检验内容是否为空，若不为空上传文本内容
	 */
	private void save() {

		AbAppUtil.closeSoftInput(this);
		// bmp trails drr while bitmaps for chosen paths are still loading. Publishing then would
		// call bmp.get(i) for bitmaps that are not there yet.
		if (Bimp.bmp.size() < Bimp.drr.size()) {
			showToast("图片加载中,请稍后发布");
			return;
		}
		rightView.setClickable(false);
		uploadCount=0;
		imgIds = new StringBuilder();
		listImg.clear();
		if (Bimp.drr.size() > 0) {
			for (int i = 0; i < Bimp.drr.size(); i++) {
				// Each bitmap is recompressed to JPEG at quality 75. The file name joins the
				// current millis and the index, e.g. "<millis>_2.JPEG", so files from one round
				// get distinct names.
				File picture = new File(FileUtils.SDPATH, System.currentTimeMillis()+ "_" + i + ".JPEG");
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(picture);
					Bimp.bmp.get(i).compress(Bitmap.CompressFormat.JPEG, 75, fos);
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				AbRequestParams params = new AbRequestParams(this);
				params.put("data", picture);
				params.put("type", "1");
				params.put("time", "" + System.currentTimeMillis());
				AbDialogUtil.showMyProgressDialog(this, "正在发布，请稍等");
				// All uploads are started in one pass, not chained, so replies can arrive in any
				// order. That is why a counter is used and listImg is sorted later.
				AbHttpUtil.getInstance(getApplicationContext()).post(spUtil.getImgUrl(), params,new AbMapHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, Map<String, Object> response) {
						String resultCode = response.get("result").toString();
						if (resultCode.equals("0000")) {
							// an earlier upload of this round already failed
							if (imgIds == null) {
								return;
							}
							Map<String, Object> dataMap = (Map<String,Object>) response.get("data");
							if (AbStrUtil.isEmpty(imgIds.toString())) {
								imgIds.append(dataMap.get("imgid"));
							} else {
								imgIds.append(",").append(dataMap.get("imgid"));
							}
							Img img = new Img();
							img.setImgid((Integer) dataMap.get("imgid"));
							img.setPic(dataMap.get("pic").toString());
							img.setPicThumbnail(dataMap.get("picThumbnail").toString());
							img.setTime(dataMap.get("time").toString());
							listImg.add(img);
							uploadCount+=1;
							// Only the reply that brings the count up to the number of paths
							// starts saveArticle; with three pictures, that is the third "0000"
							// reply.
							if(uploadCount==Bimp.drr.size()){
								saveArticle();
							}
						} else {
							// "0001" is reported as a bad image format; any other code is reported
							// as a server error.
							if (resultCode.equals("0001")) {
								showToast("图片格式错误");
								imgIds=null;
							} else {
								showToast("服务器异常");
								imgIds=null;
							}
							AbDialogUtil.removeDialog(ArticleSaveActivity.this);
							rightView.setClickable(true);
						}
					}

					public void onStart() {}

					public void onFinish() {}

					@Override
					public void onFailure(int statusCode, String content,Throwable error) {
						showToast(error.getMessage());
						imgIds=null;
						AbDialogUtil.removeDialog(ArticleSaveActivity.this);
						rightView.setClickable(true);
					}
				});
			}
		}

		// With no pictures, text alone goes straight to saveArticle. With neither text nor
		// pictures, the user is told and the button is enabled again.
		if (Bimp.drr.size() == 0 && !AbStrUtil.isEmply(content.getText().toString())) {
			AbDialogUtil.showMyProgressDialog(this, "发布中...");
			saveArticle();
		}

		if (Bimp.drr.size() == 0 && AbStrUtil.isEmply(content.getText().toString())) {
			showToast("发布内容不能为空");
			rightView.setClickable(true);
		}

	}

	@Override
	protected void onResume() {
		// Pictures added in AlbumActivity or changed in PhotoActivity reach Bimp while this screen
		// is paused, so the grid and counter are refreshed here.
		adapter.update();
		imgNum.setText(Bimp.bmp.size() + "/" + MOST_IMAGE_NUM);
		MobclickAgent.onResume(this); 
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private static final int TAKE_PICTURE = 0;

	/**
	 * Creates the folder and an empty target file under FileUtils.SDPATH and passes it as
	 * EXTRA_OUTPUT. The path is kept in a field because onActivityResult does not read the
	 * returned intent.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File mFile = new File(FileUtils.SDPATH);
		if (!mFile.exists()) {
			mFile.mkdir();
		}
		File file = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".JPEG");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Orders images by comparing their time strings lexicographically.
	 */
	class ComparatorImg implements Comparator<Object>{
		@Override
		public int compare(Object obj1, Object obj2) {
			Img img1 = (Img) obj1;
			Img img2 = (Img) obj2;
			return img1.getTime().compareTo(img2.getTime());
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case TAKE_PICTURE:
			// The path is added only on success and while under the four-picture limit.
			if (Bimp.drr.size() < MOST_IMAGE_NUM && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;
		}
	}

	/*
	 * 发布文章
	 */
	private void saveArticle() {
		final String contentSave  = content.getText().toString();
		// Posts unless both the id list and the text are empty.
		if (!(AbStrUtil.isEmply(imgIds)&&AbStrUtil.isEmply(contentSave))) {
			final AbRequestParams params = new AbRequestParams(this);
			params.put("content",(AbStrUtil.isEmply(content)) ? "" : contentSave);
			params.put("imgids", (AbStrUtil.isEmply(imgIds)) ? "" : imgIds.toString());
			String url ;
			// When checked, the post goes to the apply endpoint with type "1", ids from spUtil,
			// the current millis as limitTime and fixed limitNum and cost strings. When unchecked,
			// the article endpoint gets only content and imgids.
			if(mCheck.isChecked()){
				url = "http://app.sample-host.example/app/apply/save";
				params.put("type", "1");
				params.put("typeid",""+spUtil.getMiid());
				params.put("ciids",""+spUtil.getCiid());
				params.put("phone",""+spUtil.getPhone());
				params.put("limitTime",""+System.currentTimeMillis());
				params.put("limitNum", "20人");
				params.put("cost", "每人200元");
			}else{
				 url = "http://app.sample-host.example/app/article/save";
			}
			AbHttpUtil.getInstance(this).post(url, params,new AbMapHttpResponseListener() {
						@SuppressWarnings("unchecked")
						@Override
				public void onSuccess(int statusCode, Map<String, Object> response) {
					// On a rejected reply the pictures stay in Bimp, so the user can press publish
					// again.
					if (!"0000".equals(response.get("result"))) {
						showToast("发布失败," + response.get("msg"));
						rightView.setClickable(true);
						return;
					}
					Map<String, Object> dataMap = (Map<String, Object>) response.get("data");
					Intent data = new Intent();
					Collections.sort(listImg,new ComparatorImg());
					data.putExtra("listImg", (Serializable)listImg);
					data.putExtra("content",contentSave);
					// The new id is read from "artId" for sign-ups and from "articleId" for
					// articles, and is returned under "artid" in both cases.
					if(mCheck.isChecked()){
						data.putExtra("isApply", true);
						data.putExtra("artid", ""+dataMap.get("artId"));
					}else{
						data.putExtra("isApply", false);
						data.putExtra("artid", ""+dataMap.get("articleId"));
					}
					// The shared state is cleared before finish so the uploaded pictures do not
					// reappear; onDestroy clears it again.
					Bimp.max = 0;
					Bimp.bmp.clear();
					Bimp.drr.clear();
					FileUtils.deleteDir();
					// Code 1001 marks a successful post; the intent carries the sorted images, the
					// text, isApply and artid.
					setResult(1001, data);
					finish();
				}

				@Override
				public void onStart() {}

				@Override
				public void onFinish() {
					AbDialogUtil.removeDialog(ArticleSaveActivity.this);
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					showToast(error.getMessage());
					rightView.setClickable(true);
				}

			});
		}
	}
	
	/**
	 * The check box and the visibility of activityLayout always change together, so the fields on
	 * screen match the choice saveArticle reads.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acticity:
		   if(mCheck.isChecked()){
			   mCheck.setChecked(false);
			   activityLayout.setVisibility(View.GONE);
		   }else{
			   mCheck.setChecked(true);
			   activityLayout.setVisibility(View.VISIBLE);
		   }
			break;
		}
	}

}
