/*
 * Builds the after-sales application form for one order item. It shows the product, a grid of
 * reasons, a yes/no choice about redelivery, a description box, and up to four photos. The photos
 * are kept in the static Bimp lists, which the album and photo-preview screens also use. On
 * submit, the form is checked first. Each photo is then compressed and uploaded on its own, and
 * the returned ids are collected. Once every upload has succeeded, save posts the application with
 * the order ids and a JSON body. onDestroy clears the shared Bimp state and the temp folder.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.base.BaseImgUpLoadAdapter;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.album.AlbumActivity;
import com.evbevan.www.widget.album.Bimp;
import com.evbevan.www.widget.album.FileUtils;
import com.evbevan.www.widget.album.PhotoActivity;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.evbevan.www.widget.dialog.CustomDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 申请售后
 * 
 */
public class AfterSalesActivity extends BaseActivity {
	@AbIocView(id = R.id.image_add_grid)
	GridView pictureUpload;
	private BaseImgUpLoadAdapter adapter;
	@AbIocView(id = R.id.image_add_number)
	TextView imgNum;
	@AbIocView(id = R.id.head_portrait_left)
	ImageView productImg;
	@AbIocView(id = R.id.comment_customer)
	EditText opinion;
	@AbIocView(id = R.id.head_portrait_left_txt)
	TextView leftTxt;
	@AbIocView(id = R.id.opinion_submit)
	Button submit;
	@AbIocView(id = R.id.feedback_type)
	GridView gridView;
	@AbIocView(id = R.id.anxious)
	RadioButton anxious;
	@AbIocView(id = R.id.no_anxious)
	RadioButton noAnxious;

	/**
	 * Request code for the camera, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Output file path of the latest camera request; onActivityResult reads it after the camera
	 * returns.
	 */
	private String path = "";
	/**
	 * Upper limit on photos; it controls both the add dialog and the camera result.
	 */
	private int MOST_IMAGE_NUM = 4;

	private SelectAdapter mAdapter;
	private List<String> mList;
	/**
	 * Index of the highlighted reason in the reason grid; it starts at 0 to match the default
	 * reason.
	 */
	private int clickItem = 0;
	/**
	 * soid, sodid and mode are sent as form parameters, and reason holds the currently selected
	 * reason text.
	 */
	private String soid, sodid, product, img, reason, mode;// 公共参数
	@AbIocView(id = R.id.radio_group)
	RadioGroup radioGroup;
	/**
	 * "-1" means no redelivery choice yet; the radio listener sets it to "1" or "0".
	 */
	private String isNow = "-1";
	private List<String> afterSale;
	/**
	 * Counts successful uploads; save runs once it equals the number of photos.
	 */
	private int times;
	/**
	 * Server ids of the uploaded images, added in completion order, which may differ from photo
	 * order.
	 */
	private List<Integer> imgIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_after_sales);
		pictureUpload.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 点击时候保持背景颜色不变
		adapter = new BaseImgUpLoadAdapter(this, imgNum);
		adapter.update();
		pictureUpload.setAdapter(adapter);

		pictureUpload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The cell just after the last image acts as the add cell; tapping any other cell
				// opens that photo's preview, with its index passed as "ID".
				if (position == Bimp.bmp.size()) {
					// 已达最大上传数量时不再弹出选择框
					if (Bimp.bmp.size() != MOST_IMAGE_NUM) {
						CustomDialog builder = new CustomDialog.Builder(
								AfterSalesActivity.this)
								.setTitle("上传图片")
								.addItem(
										getResources().getString(
												R.string.point_photograph),
										new CustomDialog.ItemClickListener() {
											public void onClick() {
												photo();
											}
										})
								.addItem(
										getResources().getString(
												R.string.point_album),
										new CustomDialog.ItemClickListener() {
											public void onClick() {
												Intent intent = new Intent(
														AfterSalesActivity.this,
														AlbumActivity.class);
												startActivity(intent);
											}
										}).create();
						builder.show();
					}
				} else {
					Intent intent = new Intent(AfterSalesActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		opinion.setHint("描述越详细处理越快呦~");
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// getInt gives 0 for a missing key, so soid becomes "0"; an order id of 123 becomes
			// the string "123".
			soid = bundle.getInt("soid") + "";
			sodid = bundle.getInt("sodid") + "";
			product = bundle.getString("product");
			img = bundle.getString("img");
			afterSale = intent.getStringArrayListExtra("afterSaleReasons");
			mode = bundle.getInt("mode") + "";
		}
		leftTxt.setText(product);
		mImageLoader.display(productImg, AbImageUtil.getImgUrl(img));
		// Defaults to the first reason, matching the preselected cell in initData; the caller must
		// pass at least one reason.
		reason = afterSale.get(0);
		initData();
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The redelivery choice is checked before the description; only when both are set
				// does submit run.
				if(isNow.equals("-1")){
					showToast("请选择是否需要再次配送");
				}else{
					if(AbStrUtil.isEmply(opinion.getText()+"")){
						showToast("请填写售后描述");
					}else{
						submit();
					}
				}
			}
		});
		radioListener();
	}

	private void radioListener() {
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						// Maps the checked button to the flag sent to the server: "1" for anxious
						// and "0" for noAnxious.
						if (checkedId == anxious.getId()) {
							isNow = "1";
						} else if (checkedId == noAnxious.getId()) {
							isNow = "0";
						} else {
							showToast("请选择一个");
						}
					}
				});

	}

	/**
	 * 提交
	 * */
	private void submit() {
		// Closes the keyboard and shows one progress dialog for the whole upload-and-save
		// sequence.
		AbAppUtil.closeSoftInput(this);
		AbDialogUtil.showMyProgressDialog(this, "提交中...");
		if (Bimp.drr.size() > 0) {
			imgIds=new ArrayList<Integer>();
			// Reset on every submit so that ids and counts from an earlier attempt are not mixed
			// in.
			times=0;
			for (int i = 0; i < Bimp.drr.size(); i++) {
				// The index suffix keeps file names unique when two are created within the same
				// millisecond.
				File file = new File(FileUtils.SDPATH, System
						.currentTimeMillis() + "_" + i + ".JPEG");
				try {
					FileOutputStream out = new FileOutputStream(file);
					// Re-encodes the in-memory bitmap at the same index as JPEG at quality 75, and
					// that file is what gets uploaded.
					Bimp.bmp.get(i).compress(Bitmap.CompressFormat.JPEG, 75,
							out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				AbRequestParams params = new AbRequestParams(this);
				params.put("data", file);
				// Each upload is a separate request tagged with type "9" and the current time.
				params.put("type", "9");
				params.put("time", System.currentTimeMillis() + "");
				AbHttpUtil
						.getInstance(this)
						.post(spUtil.getTraceUrl(),
								params, new AbMapHttpResponseListener() {

									@Override
									public void onSuccess(int statusCode,
											Map<String, Object> map) {
										if (map.get("result").toString().equals("0000")) {
											// A successful upload returns a map under "data"; its
											// "id" is parsed to an int, so {"id": 57} adds 57.
											Map<String,Object> maps=(Map<String, Object>) map.get("data");
											imgIds.add(Integer.parseInt(maps.get("id")+""));
											times++;
											// The last successful upload triggers save. If any
											// upload fails, the count never reaches the total and
											// save is never called.
											if(times==Bimp.drr.size()){
												save();
											}
										} else {
											showToast(map.get("msg") + "");
											AbDialogUtil.removeDialog(AfterSalesActivity.this);
										}

									}

									@Override
									public void onStart() {
									}

									// Left empty so the progress dialog stays up between uploads;
									// it is dismissed on error or when save finishes.
									@Override
									public void onFinish() {
									}

									@Override
									public void onFailure(int statusCode,
											String content, Throwable error) {
										showToast(error.getMessage());
										AbDialogUtil.removeDialog(AfterSalesActivity.this);
									}
								});

			}
		} else {
			// With no photos, the application goes out at once with an empty imgs array.
			save();
		}
	}

	/**
	 * 售后申请
	 * */
	private void save() {
		AbRequestParams params = new AbRequestParams(this);
		JSONObject json = new JSONObject();
		try {
			json.put("isNow", isNow);
			json.put("reason", reason);
			// Sends the collected ids, or an empty list when no images were uploaded.
			json.put("imgs", imgIds!=null && imgIds.size()>0 ? imgIds : new ArrayList());
			json.put("content", opinion.getText() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("soid", soid);
		params.put("sodid", sodid);
		params.put("mode", mode);
		// The form fields travel as plain parameters, and the rest goes as one JSON string, such
		// as {"isNow":"1","reason":"...","imgs":[57,58],"content":"..."}.
		params.put("data", json.toString());
		final String url = "http://app.shop.example/app/orders/after-sales-save";
		AbHttpUtil.getInstance(AfterSalesActivity.this).post(url, params,
				new AbMapHttpResponseListener() {
					public void onStart() {
					}

					public void onSuccess(int statusCode,
							Map<String, Object> map) {
						Log.d("AfterSalesActivity", "result:" + map);
						if ("0000".equals("" + map.get("result"))) {
							// On success, a dialog shows the server message, and its close button
							// finishes this screen.
							CustomAlertDialog refreshDialog = new CustomAlertDialog.Builder(
									AfterSalesActivity.this)
									.setOperateOne("关闭")
									.setOperateOneListener(
											new CustomAlertDialog.Builder.OperateOneListener() {

												@Override
												public void click() {
													finish();
												}
											})
									.setTitle("提交成功", map.get("msg") + "")
									.create();
							refreshDialog.show();
						} else {
							showToast(map.get("msg") + "");
						}
					}

					public void onFinish() {
						// Dismisses the dialog that submit opened, whether the save succeeds or
						// fails.
						AbDialogUtil.removeDialog(AfterSalesActivity.this);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
					}
				});
	}

	/**
	 * Caches the reason text view for each recycled grid cell.
	 */
	static class ViewHolder {
		public TextView itemText;
	}

	/**
	 * Copies the reasons into mList, binds the grid, and preselects the first entry. It must run
	 * after afterSale has been read from the intent.
	 */
	@Override
	protected void initData() {
		// 处理数据
		mList = new ArrayList<String>();
		mList.addAll(afterSale);
		if (mList.size() > 0) {
			mAdapter = new SelectAdapter();
			gridView.setAdapter(mAdapter);
			mAdapter.setSelection(0);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// A tap moves the highlight, redraws the grid, and updates the reason that
					// save will send.
					mAdapter.setSelection(position);
					mAdapter.notifyDataSetChanged();
					reason = mList.get(position);
				}
			});
		}
	}

	/**
	 * Opens the camera, which writes its picture to a new timestamped JPEG in FileUtils.SDPATH.
	 * The folder and an empty file are created first.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File mFile = new File(FileUtils.SDPATH);
		if (!mFile.exists()) {
			mFile.mkdir();
		}
		File file = new File(FileUtils.SDPATH, System.currentTimeMillis()
				+ ".JPEG");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stored so the result handler knows which file the camera filled.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void initHeader() {
		TitleBar tBar = new TitleBar(this, "申请售后");
		tBar.showBackButton();
	}

	@Override
	protected void onResume() {
		// Analytics resume and pause are paired so the session is timed correctly.
		MobclickAgent.onResume(this); 
		super.onResume();
		// Refreshes the image grid after returning from the camera, the album or the preview
		// screen, since those can change Bimp.
		adapter.update();
	}
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static Bimp state and deletes temp files, so the next screen that uses the
		// picker starts empty.
		Bimp.max = 0;
		Bimp.bmp.clear();
		Bimp.drr.clear();
		FileUtils.deleteDir();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Adds the photo only if the user confirmed it and the limit of four has not been
			// reached; a cancelled capture adds nothing.
			if (Bimp.drr.size() < MOST_IMAGE_NUM && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;
		}
	}

	/**
	 * A single-choice reason grid whose selected index is kept in the outer clickItem field.
	 */
	private class SelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelection(int position) {
			clickItem = position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AfterSalesActivity.this)
						.inflate(R.layout.suggest_list_pop, null);
				holder = new ViewHolder();
				holder.itemText = (TextView) convertView
						.findViewById(R.id.opinion_txt_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String reasonText = mList.get(position);
			// Both branches set the styling on every bind, because a recycled cell may still carry
			// the previous selection style.
			if (clickItem == position) {
				holder.itemText.setBackgroundResource(R.drawable.corners_green_all);
				holder.itemText.setTextColor(Color.parseColor("#ffffff"));
			} else {
				holder.itemText.setBackgroundResource(R.drawable.corners_light_all);
				holder.itemText.setTextColor(Color.parseColor("#555555"));
			}
			holder.itemText.setText(reasonText);
			return convertView;
		}
	}

}
