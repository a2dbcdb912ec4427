/*
 * Shows one member's trail of articles under a header with the member's avatar, nickname and
 * background image, fetched from the server page by page. onCreate reads the member from the
 * intent and asks for the first page, initHeader builds the title bar, and initView wires up the
 * header and the list listeners. loadData replaces or extends dataList, which the adapter
 * displays, and moves the lastTime cursor forward. When the member is the signed-in user, a long
 * press deletes an article, and tapping the background starts a shoot-or-pick, crop, upload and
 * profile-update chain that runs through onActivityResult and updateMember.
 */
package com.evbevan.www.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.TraceAdapter;
import com.evbevan.www.bean.Article;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.CropImageUtil;
import com.evbevan.www.util.ab.fragment.AbAlertDialogFragment;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.http.AbStringHttpResponseListener;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.util.ab.view.titlebar.AbTitleBar;
import com.evbevan.www.widget.dialog.CustomDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的足迹activity。
 *
 */
@SuppressLint("NewApi")
public class TraceActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{
	
	@AbIocView(id = R.id.mAbPullToRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	
	@AbIocView(id = R.id.mListView)
	ListView mListView;
	
	/**
	 * Records the mode of the latest load: true for a fresh first page, false for appending.
	 * loadData takes its own parameter, so this field only mirrors that choice.
	 */
	private boolean isRefresh = true;
	private List<Article>  dataList;
	private TraceAdapter streetAdapter;
	private MemberInfo info;
	/**
	 * Paging cursor sent as the time parameter: empty asks for the first page, otherwise it holds
	 * the time of the last article already in dataList.
	 */
	private String lastTime = "";//上次的最后时间
	private ImageView imgHeadBg;//背景
	private String imgBgName = "ljq_bg.jpg";
	/**
	 * bitmap and file are filled by the crop step in onActivityResult and read again in
	 * updateMember after the upload succeeds, so they carry the new background across both
	 * requests.
	 */
	private  Bitmap bitmap = null ;
	private  File file;
	/**
	 * Data object from the upload response; updateMember sends its imgid to the profile and stores
	 * its pic locally.
	 */
	private Map<String, Object> map;
	private AbTitleBar mAbTitleBar;
	private TextView editBgImgs ;
	private TextView noTraceData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// dataList and info are set before super.onCreate because initHeader and initView read
		// info. The adapter below wraps this same list instance, so the load callbacks only change
		// the list and notify the adapter.
		dataList = new ArrayList<Article>(); 
		initData();
		super.onCreate(savedInstanceState);
		streetAdapter = new TraceAdapter(this, dataList);
		mListView.setAdapter(streetAdapter);
	}

	@Override
	protected void initData() {
		// The caller must pass a MemberInfo under memberInfo, since every later owner check
		// dereferences it.
		info = (MemberInfo) getIntent().getSerializableExtra("memberInfo");
		AbDialogUtil.showMyProgressDialog(TraceActivity.this, "加载中...");
		// isRefresh is still true and lastTime is empty here, so the response takes the
		// replace-the-list branch of loadData.
		loadData(isRefresh);
		
	}

	@Override
	protected void initView() {
		
		setAbContentView(R.layout.trace);
		
		// Only footer loading is turned on: scrolling to the end asks for the next page through
		// onFooterLoad, and pulling down does not refresh.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getFooterView()
				.setFooterProgressBarDrawable(
						this.getResources().getDrawable(R.drawable.progress_circular));
		
		View headView = mInflater.inflate(R.layout.trace_header,null);
		// The header takes list position 0, so each article row sits one position above its
		// dataList index; the click handlers subtract 1.
		mListView.addHeaderView(headView);
		
		// The header widgets are looked up through the list after addHeaderView has attached the
		// header view.
		final TextView nickName = (TextView) mListView.findViewById(R.id.trace_nickname);
		ImageView avatar = (ImageView) mListView.findViewById(R.id.trace_avatar);
		noTraceData = (TextView) mListView.findViewById(R.id.trace_no_data_notice);
		imgHeadBg = (ImageView) mListView.findViewById(R.id.trace_header_bg);
		imgHeadBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (!AbStrUtil.isEmply(info.getAvatar())) {
			mImageLoader.display(avatar,AbImageUtil.getImgUrl(info.getAvatar()));
		}
		
		avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(TraceActivity.this,PersonalInfoActivity.class);
				intent.putExtra("miid", info.getMiid());
				startActivity(intent);
				
			}
		});
		
		editBgImgs = (TextView) mListView.findViewById(R.id.trace_edit_bg_imgs);
		
		// With no saved background a default drawable is shown, and only the owner sees the edit
		// hint; otherwise the stored image is loaded from its URL.
		if (AbStrUtil.isEmply(info.getTrace())) {
			imgHeadBg.setBackgroundResource(R.drawable.street_bg);
			if (spUtil.getMiid() == info.getMiid().intValue()) {
				editBgImgs.setVisibility(View.VISIBLE);
			}
			
		}else {
			mImageLoader.display(imgHeadBg,AbImageUtil.getImgUrl(info.getTrace()));
		}
		
		if(info.getMiid().equals(spUtil.getMiid())) {
			// Only the owner may change the background. Both dialog choices hand off to
			// CropImageUtil and continue in onActivityResult; the camera choice passes imgBgName,
			// which the crop step also uses.
			imgHeadBg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					CustomDialog cDialog = new CustomDialog.Builder(TraceActivity.this)
					.setTitle("更换背景")
					.addItem("拍照", new CustomDialog.ItemClickListener() {
						
						@Override
						public void onClick() {
							
							CropImageUtil.openCameraImage(TraceActivity.this,imgBgName);
							
						}
					})
					.addItem("从手机中选择", new CustomDialog.ItemClickListener() {
						
						@Override
						public void onClick() {
							
							CropImageUtil.openLocalImage(TraceActivity.this);
							
						}
					})
					.create();
					
					cDialog.show();
				}
			});
		}
		
		
		nickName.setText(info.getNickname());
		
		// The title depends on whether the trail belongs to the signed-in user; mAbTitleBar is
		// assigned in initHeader, so that method must have run before this.
		if(info.getMiid().intValue() == spUtil.getMiid()) {
			mAbTitleBar.setTitleText(R.string.trace_self);
		}else{
			mAbTitleBar.setTitleText(R.string.trace_other);
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header. For position 3 the article opened is dataList.get(2),
				// and its detail id is sent as a string.
				if(position != 0) {
					Intent intent = new Intent(TraceActivity.this,ArticleDetialActivity.class);
					intent.putExtra("artId", dataList.get(position -1).getDetail().get("id")+"");
					startActivity(intent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// position 0 is the header view, which has no article behind it
				if(position != 0 && info.getMiid().equals(spUtil.getMiid())) {
					
					CustomDialog dialog = new CustomDialog.Builder(TraceActivity.this)
					.setTitle("操作")
					.addItem("删除",new CustomDialog.ItemClickListener() {

						@Override
						public void onClick() {
							AbDialogUtil.showAlertDialog(TraceActivity.this, "提示", "确认删除？", new AbAlertDialogFragment.AbDialogOnClickListener() {

								@Override
								public void onPositiveClick() {
									AbRequestParams params = new AbRequestParams(TraceActivity.this);
									// The same index, position - 1, selects both the article id
									// sent here and the entry removed on success.
									params.put("artid",dataList.get(position -1).getDetail().get("id")+"");
									AbHttpUtil.getInstance(TraceActivity.this).post("http://app.community.example/app/article/delete",
											params,new AbMapHttpResponseListener() {
												
												@Override
												public void onSuccess(int statusCode,
														Map<String, Object> result) {
													
													// A result of 0000 means the server deleted the
													// article, and only then is the row removed locally;
													// any other code leaves the list unchanged.
													if (result.get("result").equals("0000")) {
														dataList.remove(position -1);
														streetAdapter.notifyDataSetChanged();
														showToast("删除成功");
													}else {
														showToast("服务异常");
													}
													
												}
												
												@Override
												public void onStart() {
													
												}
												
												@Override
												public void onFinish() {
													AbDialogUtil.removeDialog(TraceActivity.this);
												}
												
												@Override
												public void onFailure(int statusCode, String content,
														Throwable error) {
													showToast(error.getMessage());
													
												}
											});
									
								}

								@Override
								public void onNegativeClick() {
									
								}
							});
							
						}
					})
					.create();
					dialog.show();
					// Returning true consumes the long press; for the header or another member's
					// list, false leaves the event unconsumed.
					return true;
					
				}
				return false;
			}
		});
	}

	@Override
	protected void initHeader() {
		// The message shortcut appears only on the signed-in user's own trail and opens
		// NoticeActivity with isTrace set.
		TitleBar titleBar = new TitleBar(this, "");
		titleBar.showBackButton();
		if(info.getMiid().equals(spUtil.getMiid())) {
			titleBar.showTextButton("消息", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(TraceActivity.this,NoticeActivity.class).putExtra("isTrace", true));
				}

				
			});
		}
		mAbTitleBar = titleBar.getTitleBar();
	}
	
	

	/**
	 * 	加载数据
	 * @param isRefresh 是否刷新
	 */
	private void loadData(final Boolean isRefresh) {
		AbRequestParams params = new AbRequestParams(this);
		// fmiid selects whose articles to fetch and time is the paging cursor. For example, after
		// a first page whose last article has time T, the next footer load sends time=T.
		params.put("fmiid", info.getMiid()+"");
		params.put("time",lastTime);
		AbHttpUtil.getInstance(TraceActivity.this).post("http://app.community.example/app/article/mine", params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				
				JSONObject object = JSONObject.parseObject(content);
				// Any result other than 0000 shows the server message and leaves dataList and
				// lastTime untouched.
				if (!"0000".equals(object.getString("result"))) {
					showToast(object.getString("msg"));
					return;
				}
				// A fresh load replaces the whole list, and onHeaderRefresh clears lastTime first
				// so refreshes reach this branch. An empty result shows the no-data notice and
				// turns off footer loading; otherwise lastTime moves to the last article's time.
				if(AbStrUtil.isEmply(lastTime)&& isRefresh) {
					dataList.clear();
					dataList.addAll(JSONArray.parseArray(JSONObject.toJSONString(object.get("data")),Article.class));
					if (dataList.size() == 0) {
						noTraceData.setVisibility(View.VISIBLE);
						mAbPullToRefreshView.setLoadMoreEnable(false);
					}else {
						noTraceData.setVisibility(View.GONE);
						streetAdapter.notifyDataSetInvalidated();
						lastTime = dataList.get(dataList.size()-1).getDetail().get("time")+"";
					}
					
				}else {
					// Appends one page. An empty or missing page means the end was reached, so a
					// toast is shown and footer loading is switched off.
					if(!isRefresh) {
						List<Article>  moreList = JSONArray.parseArray(JSONObject.toJSONString(object.get("data")),Article.class);
						if(moreList != null && moreList.size() > 0) {
							dataList.addAll(moreList);
							streetAdapter.notifyDataSetChanged();
							lastTime = dataList.get(dataList.size()-1).getDetail().get("time")+"";
						}else {
							showToast("没有更多了");
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}
					}
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				// Both loading indicators and the progress dialog are closed whether the request
				// succeeded or failed.
				mAbPullToRefreshView.onFooterLoadFinish();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				AbDialogUtil.removeDialog(TraceActivity.this);
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Canceled results are ignored entirely, including the call to the superclass.
		if(resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				//拍照
			case 5001:
				// Camera result: the captured image is found through the URI that CropImageUtil
				// stored when the camera opened, then sent to cropping under imgBgName.
				if(CropImageUtil.imageUriFromCamera != null) {
					CropImageUtil.cropImage(this,CropImageUtil.imageUriFromCamera,imgBgName);          			 
				}
				break;
				//本地选择
			case 5002:
				// Gallery result: the chosen image URI comes with the returned intent; without it
				// nothing happens.
				if (data != null && data.getData() != null) {               
					CropImageUtil.cropImage(TraceActivity.this,data.getData(),imgBgName);          			 
				}
				break;
				//剪切回调
			case 5003:
				if(CropImageUtil.cropImageUri != null) {
					// Crop result: the cropped image is rescaled, written to the imgBgName file as
					// a JPEG at quality 100, and uploaded. An IOException is only printed, and the
					// upload is still attempted.
					file = CropImageUtil.creatFile(this, imgBgName);
					try {
					 bitmap = AbImageUtil.revitionUriSize(CropImageUtil.cropImageUri,this);
					FileOutputStream out;
						out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();								
					} catch (IOException e) {
						e.printStackTrace();
					}
					AbRequestParams params = new AbRequestParams(this);
					params.put("data", file) ;
					// Type 4 and the current time in milliseconds are sent with the file; the
					// upload address comes from spUtil.
					params.put("type","4") ;
					params.put("time", ""+System.currentTimeMillis()) ;
					AbHttpUtil.getInstance(this).post(spUtil.getTraceUrl(), params,new AbMapHttpResponseListener() {
						
						@Override
						public void onSuccess(int statusCode,
								Map<String, Object> result) {
							// A non-0000 result closes the progress dialog here because onFinish
							// is empty. On success the dialog stays open until updateMember's
							// request finishes.
							if (!result.get("result").equals("0000")) {
								showToast("上传失败," + result.get("msg"));
								AbDialogUtil.removeDialog(TraceActivity.this);
								return;
							}
							// Stored in the field so updateMember can read imgid and pic.
							map = (Map<String, Object>) result.get("data");
							updateMember();
							
						}
						
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							showToast(error.getMessage());
							AbDialogUtil.removeDialog(TraceActivity.this);
						}
						
						@Override
						public void onStart() {
							AbDialogUtil.showMyProgressDialog(TraceActivity.this, "上传中...");
						}
						
						@Override
						public void onFinish() {
							
						}
					});
				
				}
				break;
			default:
				break;
			}
		    super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
		
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A footer load appends the next page using the current lastTime cursor.
		isRefresh = false;
		loadData(false);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		// Clearing the cursor requests the first page and lets loadData replace the list.
		lastTime = "";
		loadData(true);
	}
	
	
	/**
	 * 	更新用户信息
	 */
	private void updateMember() {
		AbRequestParams params = new AbRequestParams(this);
		// Saves the uploaded image id as the member's trace background.
		params.put("trace",(map.get("imgid"))+"") ;
		AbHttpUtil.getInstance(this).post("http://app.community.example/app/member/update",params,new AbMapHttpResponseListener() {
					
					@Override
					public void onSuccess(int statusCode,
							Map<String, Object> result) {
						if (!result.get("result").equals("0000")) {
							showToast("保存失败," + result.get("msg"));
							return;
						}
						// The background drawable is cleared so it doesn't show behind the new
						// bitmap. The cropped bitmap is shown, the server's pic value is stored
						// through spUtil, and the temporary JPEG is deleted.
						imgHeadBg.setBackground(null);
						imgHeadBg.setImageBitmap(bitmap);
						spUtil.setMyBg(map.get("pic").toString());
						if(file.exists()) {
							file.delete();
						}
						showToast("保存成功");
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());					
					}
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onFinish() {
						// Closes the upload progress dialog opened in onActivityResult, whatever
						// the outcome.
						AbDialogUtil.removeDialog(TraceActivity.this);
					}
				});
			}
	
	@Override
	protected void onResume() {
		// Session start and end are reported to the analytics agent on every resume and pause.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
	}
		
	}
