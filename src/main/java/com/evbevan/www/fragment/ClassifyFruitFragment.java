/*
 * Shows a grid of commodities for one category, fetched page by page from a server endpoint named
 * by the "self" argument, with a single row of sort buttons built from the "buttons" argument.
 * Tapping a button, pulling down, pulling up and tapping retry all go through dataRight, which
 * posts the current type, paramName, sort value and page counter. A page-0 response replaces the
 * list and rebuilds the adapter, while later pages are appended. The fields type, name, value and
 * page hold the current query, so refresh and retry repeat it. initView reads buttons.get(0) at
 * once, so the arguments must hold a non-empty button list.
 */
package com.evbevan.www.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.evbevan.www.R;
import com.evbevan.www.adapter.ClassifyRightAdapter;
import com.evbevan.www.adapter.ClassifyTitleAdapter;
import com.evbevan.www.bean.ClassifyLeft;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.global.SHBaseFragment;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassifyFruitFragment extends SHBaseFragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private String url;
	private ClassifyRightAdapter rightAdapter;
	private ClassifyTitleAdapter titleAdapter;
	private GridView mGridView;
	private GridView titleGrid;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ArrayList<ClassifyLeft.buttons> buttons;
	private String type;
	private String name;
	private RelativeLayout layout;
	private List<Commodity> rightLists;
	/**
	 * Sort direction sent as paramValue; it starts at 0 and each button tap flips it between 1 and
	 * -1.
	 */
	private int value = 0;
	/**
	 * Zero-based index of the next page to request; set back to 0 to restart, and raised only
	 * after a successful non-empty page.
	 */
	private int page = 0;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.classify_fragment_fruit);
		rightLists = new ArrayList<Commodity>();
		mGridView = getViewById(R.id.fruit_classify);
		titleGrid = getViewById(R.id.available);
		layout = getViewById(R.id.fruit_layout);
		// 下拉上拉刷新
		mAbPullToRefreshView = getViewById(R.id.mAbPullToRefreshView);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.rotate_loading_github));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// 启用下拉刷新功能
		mAbPullToRefreshView.setPullRefreshEnable(true);
		// 启用加载功能
		mAbPullToRefreshView.setLoadMoreEnable(true);

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		Bundle bundle = getArguments();
		url = bundle.getString("self");
		buttons = (ArrayList<com.evbevan.www.bean.ClassifyLeft.buttons>) bundle
				.getSerializable("buttons");
		// The dialog shown here is removed in the response's onFinish.
		AbDialogUtil.showMyProgressNobgDialog(getActivity(), "");
		name = buttons.get(0).getParamName();
		type = buttons.get(0).getType();
		// The first load uses the first button and sends paramValue 1 directly, while the field
		// value is still 0.
		dataRight(type, name, 1);
		titleAdapter = new ClassifyTitleAdapter(getActivity(), buttons, value);
		// One column per button keeps every button in a single row.
		titleGrid.setNumColumns(buttons.size());
		titleGrid.setAdapter(titleAdapter);
		titleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Trace: 0 becomes 1 on the first tap, then -1, then 1 again; it flips on every
				// tap, whichever button is pressed.
				if (value == 1) {
					value = -1;
				} else {
					value = 1;
				}
				name = buttons.get(position).getParamName();
				type = buttons.get(position).getType();
				titleAdapter.setLocation(position, value);
				// page is reset before the request so the response takes the page-0 branch and
				// replaces the list.
				page = 0;
				dataRight(type, name, value);
			}
		});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	@Override
	protected void onUserVisible() {

	}

	@Override
	protected void initHeader(Bundle savedInstanceState) {

	}

	public void dataRight(String type, String name, int value) {
		AbRequestParams params = new AbRequestParams(getActivity());
		params.put("type", type);
		params.put("paramName", name);
		params.put("paramValue", value + "");
		params.put("page", page + "");
		AbHttpUtil.getInstance(getActivity()).post(
				"https://app.store.example/" + url,
				params, new AbMapHttpResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode,
							Map<String, Object> result) {
						// The result is turned into a string before comparing, so a missing result
						// becomes "null" and falls to the failure branch.
						if ("0000".equals(result.get("result") + "")) {
							Map<String, Object> map = (Map<String, Object>) result
									.get("data");
							// The "commoditys" value is turned back into a string and parsed as a
							// JSON array of Commodity.
							List<Commodity> mList = JSONArray.parseArray(
									map.get("commoditys") + "", Commodity.class);
							if (mList.size() > 0) {
								if (page == 0) {
									rightLists.clear();
									rightLists.addAll(mList);
									// The adapter is rebuilt on each page-0 load with the server's
									// "now" value; later pages reuse it.
									rightAdapter = new ClassifyRightAdapter(
											getActivity(), rightLists, "" + result.get("now"));
									mGridView.setAdapter(rightAdapter);
									// Turns load-more back on after an empty later page has turned
									// it off.
									mAbPullToRefreshView.setLoadMoreEnable(true);
								} else {
									rightLists.addAll(mList);
								}
								rightAdapter.notifyDataSetChanged();
								// page advances only here, so an empty or failed response asks for
								// the same page on the next load.
								page++;
							} else {
								// An empty page 0 empties the list and shows the server message. An
								// empty later page turns load-more off until a page-0 success turns
								// it back on.
								if (page == 0) {
									rightLists.clear();
									if (rightAdapter != null) {
										rightAdapter.notifyDataSetChanged();
									}
									showToast(result.get("msg") + "");
								} else {
									showToast("没有更多了");
									mAbPullToRefreshView.setLoadMoreEnable(false);
								}
							}
							// The content is shown for any "0000" result, even when the list came
							// back empty.
							layout.setVisibility(View.VISIBLE);
							setFailureView(false);
						} else {
							showToast(result.get("msg") + "");
							setFailureView(true);
							layout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// Runs whatever the outcome, clearing the dialog and both pull indicators.
						AbDialogUtil.removeDialog(getActivity());
						mAbPullToRefreshView.onFooterLoadFinish();
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
						setFailureView(true);
						layout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 失败页面设置
	 * 
	 * @param judge
	 */
	private void setFailureView(boolean judge) {
		// 失败页面设置
		RelativeLayout layout = getViewById(R.id.resh_layout);
		// true shows the retry view and false hides it.
		if (judge) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
		TextView txt = (TextView) layout.findViewById(R.id.resh);
		// Retry repeats the current query from the current page value.
		txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataRight(type, name, value);
			}
		});

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Pulling down restarts from page 0; pulling up asks for the page after the last one
		// loaded.
		page = 0;
		dataRight(type, name, value);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		dataRight(type, name, value);
	}
}
