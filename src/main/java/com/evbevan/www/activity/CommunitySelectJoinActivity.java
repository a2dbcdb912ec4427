/*
 * Manages the member's joined communities: loads them on each resume, makes one current on tap and
 * deletes one on long press. Adding goes through CommunitySelectActivity with type "joinnew";
 * because loadData runs in onResume, the list reloads when that screen closes. Switching and
 * deleting both post to the server and change local state only on a "0000" result, and a deletion
 * then calls loadData to show the new list.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.evbevan.www.R;
import com.evbevan.www.adapter.CommunitySelectJoinAdapter;
import com.evbevan.www.bean.Community;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.dialog.CustomDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunitySelectJoinActivity extends BaseActivity {
   
	@AbIocView(id=R.id.mListView) ListView mListView;
	/**
	 * Backing list for adapter, refilled in place by loadData.
	 */
	private List<Community> list;
	private CommunitySelectJoinAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list=new ArrayList<Community>();
		adapter=new CommunitySelectJoinAdapter(this,list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new CommunityClickListener());
		mListView.setOnItemLongClickListener(new CommunityLongClickListener());
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.select_join_community);
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "所在区域管理");
		titleBar.showTextButton("添加", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(CommunitySelectJoinActivity.this,CommunitySelectActivity.class);
				// The "joinnew" type makes the picker switch the member's community on the server
				// before closing.
				it.putExtra("type", "joinnew");
				startActivity(it);
			}
		});
		titleBar.showBackButton();
	}
	/**
	 * Fetches the member's communities. On success the list is cleared before the size check, so
	 * an empty result leaves an empty list and a "no more" toast; on any other result the old list
	 * stays.
	 */
	private void loadData(){
		AbDialogUtil.showMyProgressDialog(this, "加载中...");
		AbRequestParams params=new AbRequestParams(this);
		AbHttpUtil.getInstance(getApplicationContext()).post("http://app.example/app/member/communitys", params, new AbMapHttpResponseListener(){  
			@Override
			public void onSuccess(int statusCode, Map<String,Object> result) {
				if("0000".equals(result.get("result")+"")){
					Map datamap=(Map) result.get("data");
					List<Community> mlist=JSONArray.parseArray(datamap.get("resultCommunitys")+"",Community.class);
					list.clear();
					if(mlist.size()>0){
						list.addAll(mlist);
						adapter.notifyDataSetInvalidated();
					}else {
						CommunitySelectJoinActivity.this.showToast("没有更多了");
						adapter.notifyDataSetInvalidated();
					}
				}else {
					CommunitySelectJoinActivity.this.showToast("异常，请返回重试");
				}
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				CommunitySelectJoinActivity.this.showToast(error.getMessage());
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(CommunitySelectJoinActivity.this);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @desc 小区点击事件
	 */
	private final class CommunityClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Tapping makes this community current on the server; on success refresh flags are set
			// for other screens, id and name are saved, the classify refresh broadcast is sent and
			// the screen closes. Otherwise the screen stays open with a toast.
			final Community clickCommunity = list.get(position);
			AbDialogUtil.showMyProgressDialog(CommunitySelectJoinActivity.this, "加载中...");
			AbRequestParams params = new AbRequestParams(CommunitySelectJoinActivity.this);
			params.put("updateCiid",clickCommunity.getCiid()+"");
			AbHttpUtil.getInstance(getApplicationContext()).post("http://app.example/app/member/update-community",params,new AbMapHttpResponseListener() {
				@Override
				public void onSuccess(int i, Map<String, Object> map) {
					if("0000".equals(map.get("result")+"")){
						spUtil.setReflashIndex(true);
						spUtil.setReflashClassify(true);
						spUtil.setReflashCircle(true);
						spUtil.setReflashCar(true);
						spUtil.setCiid(clickCommunity.getCiid());
						spUtil.setCiname(clickCommunity.getCiname());
						Intent intent = new Intent("com.dhkj.csg.CLASSIFY_REFRESH");
						CommunitySelectJoinActivity.this.sendBroadcast(intent);
						BrowserActivity mBrowserActivity = new BrowserActivity();
						mBrowserActivity.carNums(false);
	                    CommunitySelectJoinActivity.this.finish();
					}else {
						CommunitySelectJoinActivity.this.showToast("异常，请返回重试");
					}
				}
				@Override
				public void onFailure(int i, String s, Throwable throwable) {
					CommunitySelectJoinActivity.this.showToast(throwable.getMessage());
				}
				@Override
				public void onStart() {
				}
				@Override
				public void onFinish() {
					AbDialogUtil.removeDialog(CommunitySelectJoinActivity.this);
				}
			});

			
			
		}

	}
	/**
	 * @desc 小区长按点击事件
	 */
	private final class CommunityLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {


		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// A long press offers a single delete action in a dialog.
			CustomDialog mDialog =new CustomDialog.Builder(CommunitySelectJoinActivity.this)
					.setTitle("操作")
					.addItem("删除", new CustomDialog.ItemClickListener() {
						@Override
						public void onClick() {
							// The entry is read when delete is chosen, at the position that was
							// pressed.
							Community clickCommunity=list.get(position);
							AbDialogUtil.showMyProgressDialog(CommunitySelectJoinActivity.this, "加载中...");
							AbRequestParams params = new AbRequestParams(CommunitySelectJoinActivity.this);
							params.put("deleteCiid",clickCommunity.getCiid()+"");
							AbHttpUtil.getInstance(getApplicationContext()).post("http://app.example/app/member/delete-community",params,new AbMapHttpResponseListener() {
								@Override
								public void onSuccess(int i, Map<String, Object> map) {
									if("0000".equals(map.get("result")+"")){
										// Reloading from the server rather than removing the row
										// locally keeps the list in step with what the server
										// kept.
										loadData();
									}else {
										CommunitySelectJoinActivity.this.showToast((String) map.get("msg"));
									}
								}
								@Override
								public void onFailure(int i, String s, Throwable throwable) {
									CommunitySelectJoinActivity.this.showToast(throwable.getMessage());
								}
								@Override
								public void onStart() {
								}
								@Override
								public void onFinish() {
									AbDialogUtil.removeDialog(CommunitySelectJoinActivity.this);
								}
							});
						}
					}).create();
			mDialog.show();
			
			// Returning true consumes the long press, so the ordinary tap handler does not also
			// run.
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also covers returning from the add screen.
		loadData();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
