/*
 * Shows the current member's neighbours in a list that grows one page at a time from a server
 * endpoint. loadData posts a "lasttime" cursor and appends the returned members to dataList, which
 * the adapter shares. lastTime then takes the time of the last row, and onFooterLoad sends it back
 * to fetch the next page. An empty cursor asks for the first page. Tapping a row opens the
 * system-account detail screen when its miid matches the stored customer-service id; any other row
 * opens the personal profile screen.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.evbevan.www.R;
import com.evbevan.www.adapter.AddressBbookAdapter;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.widget.loading.LoadingView;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 邻居列表
 */
public class AddressBbookActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	@AbIocView(id = R.id.mAbPullToRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.mListView)
	ListView mListView;
	/**
	 * Backing list owned by this activity and shared with mListAdapter, so it is only mutated in
	 * place and followed by notifyDataSetChanged.
	 */
	private List<MemberInfo> dataList;
	private AddressBbookAdapter mListAdapter;
	@AbIocView(id = R.id.loading_layout)
	LoadingView mLoading;
	private TextView listViewHeader;
	/**
	 * Paging cursor: "" means nothing has loaded yet, otherwise the time of the last loaded row.
	 */
	private String lastTime;
	@AbIocView(id = R.id.serach_layout)
	LinearLayout serachLayout;
	@AbIocView(id = R.id.content)
	FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastTime = "";
		dataList = new ArrayList<MemberInfo>();
		mListAdapter = new AddressBbookAdapter(this, dataList);
		// mListView is used right after super.onCreate, so the injected views must already be
		// bound by then.
		mListView.setAdapter(mListAdapter);
		loadData("");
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
	protected void initView() {
		setAbContentView(R.layout.address_book);
		// 设置样式
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.rotate_loading_github));
		serachLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AddressBbookActivity.this,AddressBbookSearchActivity.class);
				startActivity(intent);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				spUtil.getShopKFMiid();
				// 客服账号进入系统号详情，其他进入个人资料
				if(dataList.get(position).getMiid().toString().equals(spUtil.getShopKFMiid())){
					Intent iPersonal = new Intent(AddressBbookActivity.this, SystemnoDetailActivity.class);
					MemberInfo memberInfo = dataList.get(position);
					// Fills comid and name on the list's own MemberInfo, so the row keeps these
					// changed values after returning.
					memberInfo.setComid(memberInfo.getMiid());
					memberInfo.setName(memberInfo.getNickname());

					iPersonal.putExtra("memberInfo", memberInfo);
					startActivity(iPersonal);
				}
				else {
					Intent iPersonal = new Intent(AddressBbookActivity.this, PersonalInfoActivity.class);
					iPersonal.putExtra("miid", dataList.get(position).getMiid());

					startActivity(iPersonal);

				}

			}

		});

		
	}

	/**
	 * Posts the cursor and handles the reply on the listener callbacks; each call appends to
	 * dataList and never clears it.
	 */
	private void loadData(String time) {
		AbRequestParams params = new AbRequestParams(this);
		params.put("lasttime", time);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		String url = "http://app.neighbors.example/app/member/neighbor";
		mAbHttpUtil.post(url, params, new AbMapHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Map<String, Object> content) {
				// Any result other than "0000", including a missing one, shows the server's msg
				// and leaves the list and cursor untouched.
				if (!"0000".equals(content.get("result"))) {
					showToast("" + content.get("msg"));
					return;
				}
				Map<String, Object> map = (Map<String, Object>) content.get("data");
				List<MemberInfo> mList = JSONArray.parseArray(map.get("member") + "", MemberInfo.class);
				// 如果请求到了数据，
				if (mList != null && mList.size() > 0) {
					dataList.addAll(mList);
					mListAdapter.notifyDataSetChanged();
					// 清除新邻居标记，记录最后一条的时间用于分页
					spUtil.setNewNeighbor("");
					lastTime = dataList.get(dataList.size() - 1).getTime() + "";
					// 定位到新加载的数据
					mListView.setSelection(dataList.size() - mList.size());
					mListView.setSelected(true);
				}

				// 如果没有数据，进行提示
				else if (!AbStrUtil.isEmply(lastTime)) {
					showToast("没有更多了");
					mAbPullToRefreshView.setLoadMoreEnable(false);
				} else {
					showToast("未搜索到邻居");
				}

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so spinners, the dialog and the loading view are
				// cleared either way.
				AbDialogUtil.removeDialog(AddressBbookActivity.this);
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				mLoading.setVisibility(View.GONE);
			}

		});
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "我的邻居");
		titleBar.showBackButton();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Resends the cursor from the last successful page; if no page has loaded it is still ""
		// and the first page is requested again.
		loadData(lastTime);

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		loadData("");
	}
}
