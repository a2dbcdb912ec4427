/*
 * Shows a paged grid of commodities for one category button. The data comes from a POST to an
 * endpoint named by that button and is filled in through a pull-to-refresh view. setParams must
 * supply the button before initView, which starts the first request; a header pull resets to page
 * 0 and a footer pull asks for the next page. The page counter, list and adapter are shared by
 * every request: page 0 replaces the list and builds a new adapter, later pages append, and the
 * page advances only when a response has items.
 */
package com.evbevan.www.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.evbevan.www.R;
import com.evbevan.www.adapter.ClassifyRightAdapter;
import com.evbevan.www.bean.ClassifyLeft;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.global.SHBaseFragment;
import com.evbevan.www.util.ab.fragment.MyProgressDialogNobgFragment;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreFragment extends SHBaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Category whose API path and param name and value go into every request; dataRight reads it
	 * without a null check, so setParams must run before initView.
	 */
	private ClassifyLeft.buttons button;
	private List<Commodity> rightLists;
	/**
	 * Zero-based index of the next page to request, sent as the "page" parameter.
	 */
	private int page = 0;
	private ClassifyRightAdapter rightAdapter;
	private GridView gridView;
    private AbPullToRefreshView mAbPullToRefreshView;
	private RelativeLayout layout;
	public void setParams(ClassifyLeft.buttons button) {
		this.button = button;
		
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_store);
		layout = getViewById(R.id.gone_layout);
		gridView = getViewById(R.id.store_list_fragment);
		//下拉刷新布局
		mAbPullToRefreshView = getViewById(R.id.mAbPullToRefreshView);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources()
                .getDrawable(R.drawable.rotate_loading_github));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources()
                .getDrawable(R.drawable.progress_circular));
        //设置可以刷新
        mAbPullToRefreshView.setPullRefreshEnable(true);
        //可以加载
        mAbPullToRefreshView.setLoadMoreEnable(true);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        // Shows a progress dialog only when the stored loading flag is set and no such dialog is
        // already showing, then clears the flag so later calls skip it; onFinish removes the
        // dialog.
        if (spUtil.getIsLoading() && (!MyProgressDialogNobgFragment.isIn)) {
        	AbDialogUtil.showMyProgressNobgDialog(getActivity(), "");
        	spUtil.setIsLoading(false);
		}
        rightLists = new ArrayList<Commodity>();
		dataRight();
	}
	
	/**
	 * Requests the current page and merges it into the grid. Example: page 0 returns 10 items, so
	 * the list is replaced and page becomes 1; the next footer load sends page=1, and an empty
	 * reply there disables further loading.
	 */
	private void dataRight() {
		AbRequestParams params = new AbRequestParams(getActivity());
		params.put("type", "name");
		params.put("page", "" + page);
		params.put("paramName", button.getParamName());
		params.put("paramValue", button.getParamValue());
		AbHttpUtil.getInstance(getActivity()).post("http://app.shop.example/" + button.getApi(), params, new AbMapHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, Map<String, Object> result) {
				if ("0000".equals("" + result.get("result"))) {
					Map<String, Object> map = (Map<String, Object>) result.get("data");
					List<Commodity> mList = JSONArray.parseArray("" + map.get("commoditys"), Commodity.class);
					if (mList.size() > 0) {
						// rightAdapter is created only here, and page can leave 0 only through
						// this branch, so the append branch and the notify below always find an
						// adapter.
						if (page == 0) {
							rightLists.clear();
							rightLists.addAll(mList);
							rightAdapter = new ClassifyRightAdapter(getActivity(), rightLists, "" + result.get("now"));
							gridView.setAdapter(rightAdapter);
							// Turns loading more back on, since an empty later page may have
							// switched it off before this refresh.
							mAbPullToRefreshView.setLoadMoreEnable(true);
						} else {
							rightLists.addAll(mList);
						}
						rightAdapter.notifyDataSetChanged();
						page++; 
					} else {
						// An empty first page clears stale items and shows the server message,
						// while an empty later page ends the list.
						if (page == 0) {
							rightLists.clear();
							if (rightAdapter != null) {
								rightAdapter.notifyDataSetChanged();
							}
							showToast("" + result.get("msg"));
						} else {
							showToast("没有更多了");
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}
					
					}
					setFailureView(false);
					layout.setVisibility(View.VISIBLE);
					mAbPullToRefreshView.setVisibility(View.VISIBLE);
				} else {
					showToast("" + result.get("msg"));
					setFailureView(true);
					mAbPullToRefreshView.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
				// Runs after both success and failure, ending whichever refresh indicator is
				// active and dismissing the progress dialog.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				AbDialogUtil.removeDialog(getActivity());
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
				setFailureView(true);
				mAbPullToRefreshView.setVisibility(View.GONE);
			}

		});
	}
	
	/**
	 * Shows the retry layout when judge is true and hides it otherwise. Tapping retry re-requests
	 * the current page number, so a failed page 0 reloads from the start; the click listener is
	 * set again on each call.
	 */
	private void setFailureView(boolean judge) {
		RelativeLayout layout = getViewById(R.id.resh_layout);
		if (judge) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
		TextView txt = (TextView) layout.findViewById(R.id.resh);
		txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dataRight();
			}
		});
	}
	
	@Override
	protected void initHeader(Bundle savedInstanceState) {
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
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Going back to page 0 makes the response replace the list instead of appending to it.
		page = 0;
		dataRight();
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		dataRight();
	}

}
