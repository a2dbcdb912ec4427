/*
 * Searches neighbours by nickname against the same endpoint as the neighbour list, paging the
 * results with a "lasttime" cursor. The search button takes the keyword into name, resets the
 * cursor and dataList, and fetches the first page. Footer loads reuse name and lastTime for later
 * pages. Clearing the text box empties the results and re-enables paging. Tapping a result opens
 * either the system-account detail or a personal profile.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 邻居搜索
 */
public class AddressBbookSearchActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	@AbIocView(id = R.id.mAbPullToRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.mListView)
	ListView mListView;
	private List<MemberInfo> dataList;
	private AddressBbookAdapter mListAdapter;
	@AbIocView(id = R.id.serach_text)
	ClearEditText editText;
	@AbIocView(id = R.id.search)
	TextView search;
	@AbIocView(id = R.id.left)
	ImageView left;
	/**
	 * Keyword of the last accepted search; footer loads send it, not the current text box
	 * contents.
	 */
	private String name;
	@AbIocView(id = R.id.no_thing)
	private TextView nothing;

	private String lastTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts empty, so a footer load before any search sends an empty nickname.
		name = "";
		lastTime = "";
		dataList = new ArrayList<MemberInfo>();
		mListAdapter = new AddressBbookAdapter(this, dataList);
		mListView.setAdapter(mListAdapter);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				AbAppUtil.closeSoftInput(AddressBbookSearchActivity.this);
				finish();
			}

		});
		// 搜索事件
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The progress dialog is shown before the keyword is checked, so the empty-keyword
				// branch has to remove it itself.
				AbDialogUtil.showMyProgressDialog(AddressBbookSearchActivity.this, "加载中");
				name = editText.getText().toString();
				if (AbStrUtil.isEmply(name)) {
					AbDialogUtil.removeDialog(AddressBbookSearchActivity.this);
					showToast("关键字不能为空");
				} else {
					// Resetting lastTime makes an empty reply show "not found" instead of "no
					// more", and re-enabling load more undoes a stop left by the previous search.
					lastTime = "";
					dataList.clear();
					mListAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setLoadMoreEnable(true);
					loadData(lastTime, name);
				}
			}
		});
		// 编辑框变化监听
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Runs on every edit but only acts once the box is empty; name keeps the old
				// keyword, so a later footer load fetches its first page again.
				if (AbStrUtil.isEmply(editText.getText())) {
					lastTime = "";
					dataList.clear();
					mListAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setLoadMoreEnable(true);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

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
		setAbContentView(R.layout.address_bbook_search_activity);
		// 设置样式
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.rotate_loading_github));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose miid equals the Integer 1 go to the system-account detail, with comid
				// and name filled on the shared list item; all others open the profile by miid.
				if (dataList.get(position).getMiid().equals(1)) {
					Intent iPersonal = new Intent(AddressBbookSearchActivity.this, SystemnoDetailActivity.class);
					MemberInfo memberInfo = dataList.get(position);
					memberInfo.setComid(memberInfo.getMiid());
					memberInfo.setName(memberInfo.getNickname());
					iPersonal.putExtra("memberInfo", memberInfo);
					startActivity(iPersonal);
				} else {
					Intent iPersonal = new Intent(AddressBbookSearchActivity.this, PersonalInfoActivity.class);
					iPersonal.putExtra("miid", dataList.get(position).getMiid());
					startActivity(iPersonal);
				}

			}

		});

	}

	/**
	 * Like the list screen's loader but also sends the nickname; results are appended, so callers
	 * that start a new search must clear dataList first.
	 */
	private void loadData(String time, String name) {
		AbRequestParams params = new AbRequestParams(this);
		params.put("lasttime", time);
		params.put("nickname", name);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		String url = "http://app.neighbors.example/app/member/neighbor";
		mAbHttpUtil.post(url, params, new AbMapHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Map<String, Object> content) {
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
					// Example: a first page of 20 rows sets lastTime from row 19, and the next
					// footer load passes that time to continue after it.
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
				// Removes the dialog shown by the search button and ends both refresh states,
				// whether the request succeeded or failed.
				AbDialogUtil.removeDialog(AddressBbookSearchActivity.this);
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}

		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadData(lastTime, name);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Pull-down refresh is disabled in initView; this path would request the first page for
		// the same keyword and append it.
		loadData("", name);
	}
}
