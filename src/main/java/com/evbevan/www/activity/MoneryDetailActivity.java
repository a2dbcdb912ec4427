/*
 * Shows the wallet transaction history in a pull-to-refresh list, fetched page by page from the
 * wallet history endpoint. Every load goes through initData with a time cursor. An empty cursor
 * asks for the first page and replaces the list, while the time of the last shown entry asks for
 * the next page and appends to it. initView starts the first load, pulling down reloads from the
 * start, and pulling up continues from the last entry.
 */
package com.evbevan.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.MoneryDetailAdapter;
import com.evbevan.www.bean.Wallet;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.widget.loading.LoadingView;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoneryDetailActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener{
	@AbIocView(id = R.id.mAbPullToRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.mListView)
	ListView mListView;
	@AbIocView(id = R.id.loading_layout)
	LoadingView mLoading;
	//列表显示适配器
	private MoneryDetailAdapter mAdapter;
	//列表填充的数据
	private List<Wallet> mList;
	
	/**
	 * Paging cursor sent as lasttime; empty means the first page. Only the footer load updates it,
	 * while a header refresh passes an empty cursor directly.
	 */
	private String lasttime  =  "" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList =  new ArrayList<Wallet>();
		mAdapter = new MoneryDetailAdapter(this,mList);
		mListView.setAdapter(mAdapter);
		
		
	}
	
	/**
	 * 根据lasttime来加载数据
	 * @param lTime
	 */
	private void initData(final  String lTime ){
		AbRequestParams params = new AbRequestParams(this);
		params.put("lasttime", lTime);
		AbHttpUtil.getInstance(this).post("http://api.shop.example/app/wallet/history", params, new AbMapHttpResponseListener() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onFinish() {
				// Runs after both success and failure and ends both indicators, because the same
				// request serves the header refresh and the footer load.
				mAbPullToRefreshView.onFooterLoadFinish();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
				mLoading.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(int statusCode, Map<String, Object>  result) {
				// The result code is turned into a string before comparing, so a missing key
				// becomes "null" and falls into the error branch.
				if((result.get("result") + "").equals("0000") ){
					// An empty cursor means a fresh first page: old entries are dropped and paging
					// is turned back on after an earlier end of list.
					if(AbStrUtil.isEmply(lTime))
					{
						mList.clear();
						mAbPullToRefreshView.setLoadMoreEnable(true);
					}
					List<Wallet> list =  JSONObject.parseArray(result.get("data") + "", Wallet.class);
					
					if(list.size() > 0){
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
						mLoading.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}else{
						// Nothing on the first page shows the empty state. Nothing on a later page
						// means the end was reached, so further footer loads are turned off.
						if(AbStrUtil.isEmpty(lTime)){
							mLoading.showNothingView();
						}else{
							showToast("没有更多了");
							mAbPullToRefreshView.setLoadMoreEnable(false);
							mLoading.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						
					}
				}else{
					showToast("数据异常，请稍后重试");
					mLoading.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.monery_detail);
		//设置进度条的样式
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.rotate_loading_github));
		initData(lasttime);
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this,"交易明细");
		titleBar.showBackButton();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// For example, if the last shown entry has time 1500 the cursor becomes "1500". With no
		// entries it falls back to an empty cursor, and the first page is fetched again.
		lasttime = mList.isEmpty() ? "" : "" +  mList.get(mList.size() - 1).getTime();
		initData(lasttime);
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
	public void onHeaderRefresh(AbPullToRefreshView view) {
		initData("");
	}
}
