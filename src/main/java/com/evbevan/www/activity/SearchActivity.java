/*
 * Searches commodities by name against a remote service and shows either the user's search history
 * or paged results on the same screen. A search starts from the search button, the keyboard search
 * or Enter action, or a tapped history row. Each of these resets page to "0" and calls search,
 * whose response either replaces or extends mList. The string field page carries the next page
 * number from search to the pull-up footer load. Emptying the edit text, or pressing back while it
 * holds text, reloads history. A broadcast receiver, registered only while the screen is resumed,
 * updates the cart badge count.
 */
package com.evbevan.www.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.SearchHistoryAdapter;
import com.evbevan.www.adapter.ShopSearchAdapter;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.service.CometService;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品搜索
 * 
 */
public class SearchActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener{

	/** 搜索view*/
	@AbIocView(id = R.id.search)
	TextView searchView;
	/** 搜索文本*/
	@AbIocView(id = R.id.serach_text)
	ClearEditText searchEdit;
	/** 关闭按钮view*/
	@AbIocView(id = R.id.left)
	ImageView cancelView;
	/** 商品列表View*/
	@AbIocView(id = R.id.mListView)
	ListView mListView;
	/** 商品列表分页刷新View*/
	@AbIocView(id = R.id.mAbPullToRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	/** 购物车右侧角标数量*/
	@AbIocView(id = R.id.main_notice_num)
	TextView carShopNum;
	/**
	 * History rows, filled by loadHistory with a new SearchHistoryAdapter on each load.
	 */
	@AbIocView(id = R.id.history_listView)
	ListView hListView;
	/**
	 * Container for the history section; hidden once results arrive or the history is cleared.
	 */
	@AbIocView(id = R.id.detail_layout)
	LinearLayout hLLayout;
	/** 清空历史记录*/
	@AbIocView(id = R.id.clear_all_history)
	TextView cHistory;
	/** 历史记录title*/
	@AbIocView(id = R.id.history_title)
	TextView historyTitle;
	/** 无搜索商品提示*/
	@AbIocView(id = R.id.no_seach_tv)
	TextView noSeachTv;
	/** 购物车view*/
	@AbIocView(id = R.id.car_layout)
	RelativeLayout carLayout;
	/** 搜索结果*/
	private List<Commodity> mList;
	/** 搜索结果适配element*/
	private ShopSearchAdapter mAdapter;
	/** 搜索分页*/
	private String page = "0";
	/**
	 * Keyword sent as name with each search request; set from the edit text or a history row
	 * before search runs.
	 */
	private String searchText = "";
	/** 历史记录list*/
	private List<HashMap> hList;
	/** 历史记录Adapter*/
	private SearchHistoryAdapter hAdapter;
	/**
	 * Keeps the cart badge current; registered in onResume and unregistered in onPause, so it only
	 * receives broadcasts while the screen is in front.
	 */
	private MainReceiver mainReceiver;
	private IntentFilter mainFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view fields are used right after this call, so they must already be bound when it
		// returns.
		super.onCreate(savedInstanceState);
		
		//设置下拉刷新见和监听
		mAbPullToRefreshView.setPullRefreshEnable(false);
		// Only pull-up paging is used; onFooterLoad in this class fetches the next page.
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		//商品适配
		mList = new ArrayList<Commodity>();
		// The adapter shares mList, so changes to mList show after a notify call; it also receives
		// the cart badge view.
		mAdapter = new ShopSearchAdapter(this,mList,carShopNum);
		mListView.setAdapter(mAdapter);

		//加载历史记录
		if (isLogin()) {
			// History is requested only when isLogin is true; posting to handler runs the request
			// later, not inside onCreate.
			handler.post(new Runnable(){
				final public void run(){
					loadHistory();
				}
			});
		}
		// Once registered in onResume, only broadcasts with this action reach MainReceiver.
		mainFilter = new IntentFilter("com.dhkj.csg.MAIN_ACTIVITY");
		mainReceiver = new MainReceiver();
    }

	/**
	 * 清除历史记录
	 */
	private void clearHistory(){
		AbDialogUtil.showMyProgressDialog(this, "清空中...");
		AbRequestParams params = new AbRequestParams(this);
		AbHttpUtil.getInstance(this).post("http://server.example/app/tuan/search-history-clean",params, new AbMapHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, Map<String, Object> result) {
				// Only a result of "0000" counts as success; any other result leaves the history
				// untouched without a message, though onFinish still removes the dialog.
				if ("0000".equals("" + result.get("result"))) {
					showToast("清空成功");
					// Empties the shared list in place so the existing adapter shows the empty
					// state.
					hList.clear();
					hAdapter.notifyDataSetChanged();
					hLLayout.setVisibility(View.GONE);
				}
			}
			@Override
			public void onStart() {}
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(SearchActivity.this);
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}
		});
	}
	/**
	 * 加载搜索历史
	 */
	private void loadHistory(){
		AbRequestParams params = new AbRequestParams(this);
		AbHttpUtil.getInstance(this).post("http://server.example/app/tuan/search-history",params, new AbMapHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, Map<String, Object> result) {
				// On success the history is rebuilt from data.historyList, and a new adapter and
				// new click listeners are attached on every call.
				if ("0000".equals("" + result.get("result"))) {	
					JSONObject json = JSONObject.parseObject("" + result.get("data"));
					hList = new ArrayList<HashMap>();
					hList.addAll(JSONArray.parseArray("" + json.get("historyList"),HashMap.class));						
					// Results are hidden whenever history loads; if the history is empty, the
					// history section keeps whatever visibility it had before.
					mAbPullToRefreshView.setVisibility(View.GONE);
					if (hList.size() > 0) {
						hLLayout.setVisibility(View.VISIBLE);
						cHistory.setVisibility(View.VISIBLE);
						historyTitle.setVisibility(View.VISIBLE);
					}
					hAdapter = new SearchHistoryAdapter(SearchActivity.this,hList);
					hListView.setAdapter(hAdapter);
					hListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							AbDialogUtil.showMyProgressDialog(SearchActivity.this,"搜索中...");
							page = "0";
							// The tapped row's content becomes the keyword, the edit text is
							// filled with the cursor at its end, and the first page is searched.
							searchText = "" + hList.get(position).get("content");
							searchEdit.setText(searchText);
							searchEdit.setSelection(searchText.length());
							mAdapter.setSearchText(searchText);
							search(page);
						}
					});
					cHistory.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							clearHistory();
						}
					});
				}
            }
			@Override
			public void onStart() {}

			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(SearchActivity.this);
            }
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}
		});
	}
	
	/**
	 * 页面初始化
	 */
	@Override
	protected void initView() {
		setAbContentView(R.layout.search);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AbAppUtil.closeSoftInput(SearchActivity.this);
				finish();
			}
		});
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//商品搜索
				if (!AbStrUtil.isEmply("" + searchEdit.getText())) {
					AbDialogUtil.showMyProgressDialog(SearchActivity.this,"搜索中...");
					page = "0";
					searchText = "" + searchEdit.getText();
					mAdapter.setSearchText(searchText);
					search(page);
				}
			}
		});
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Returns true (consumed) when the text is blank or a search runs, and false only
				// when text is present but the action is neither IME search nor Enter. For
				// example, IME_ACTION_DONE with typed text and no key event gives false.
				boolean flag = true;
				if (!AbStrUtil.isEmply("" + searchEdit.getText())) {
					if ((actionId != EditorInfo.IME_ACTION_SEARCH) && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
						flag = false;
					} else {
						AbDialogUtil.showMyProgressDialog(SearchActivity.this,"搜索中...");
						page = "0";
						searchText = "" + searchEdit.getText();
						mAdapter.setSearchText(searchText);
						search(page);
					}
				}
				return flag;
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
	
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// Whenever the field becomes empty, such as after the back key clears it, the
				// no-result hint hides and history is reloaded.
				if (AbStrUtil.isEmply("" + searchEdit.getText())) {
					noSeachTv.setVisibility(View.GONE);
					loadHistory();
				}
			}
	
			@Override
			public void afterTextChanged(Editable s) {}

        });
		// The cart entry stays hidden until a search returns a success result, which shows it.
		carLayout.setVisibility(View.GONE);
		carLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchActivity.this,ShopCartActivity.class));
			}
		});
	}
	/**
	 * 商品搜索方法
	 * @param spage
	 */
	@SuppressWarnings({ "unchecked" })
	private void search(final String spage){
		AbRequestParams params = new AbRequestParams(this);
		// spage also decides whether the response replaces or extends the result list.
		params.put("page",spage);
		params.put("name", searchText);
		AbHttpUtil.getInstance(this).post("http://server.example/app/tuan/search",params, new AbMapHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, Map<String, Object> result) {
				if ("0000".equals("" + result.get("result"))) {	
					// data is cast to a Map; when it is empty, neither the lists nor the result
					// and history views change.
					Map<String,Object> map = (Map<String, Object>) result.get("data");
					if (!map.isEmpty()) {
						List<Commodity> list = JSONArray.parseArray("" + map.get("list"),Commodity.class);
						// Only a first-page search with no hits falls back to the recomm list and
						// shows the no-result hint; an empty later page simply means the end.
						if (list.size()<=0&&spage.equals("0")) {
							list = JSONArray.parseArray("" + map.get("recomm"),Commodity.class);
							//不能搜索到商品提示
							noSeachTv.setVisibility(View.VISIBLE);
							
						}else {
							noSeachTv.setVisibility(View.GONE);
						}
						if (list.size() > 0) {
							// The first page replaces mList, and page is set to "0" so the
							// increment below yields "1".
							if (spage.equals("0")) {
								page = "0";
								mList.clear();
								mList.addAll(list);
								mAdapter.notifyDataSetInvalidated();
							} else {
								mList.addAll(list);
								// Scrolls to the first appended item: with 10 items shown and 10
								// more loaded, mList holds 20 and position 10 is selected.
								mListView.setSelection(mList.size() - list.size());
								mListView.setSelected(true);
							}
							// page now holds the next page to request, so "1" after search("0")
							// and "2" after search("1"). It advances only when items arrive.
							page = String.valueOf(Integer.parseInt(page) + 1);
							mAbPullToRefreshView.setLoadMoreEnable(true);
						} else {
							if (spage.equals("0")) {
								page = "0";
								mList.clear();
								mAdapter.notifyDataSetInvalidated();
								showToast("未搜索到商品");
							} else {
								showToast("没有更多了");
								// An empty later page stops footer loads until a search that
								// returns items turns them back on.
								mAbPullToRefreshView.setLoadMoreEnable(false);
							}
						}
						mAbPullToRefreshView.setVisibility(View.VISIBLE);
						hLLayout.setVisibility(View.GONE);
					}
					carLayout.setVisibility(View.VISIBLE);
				} else {
					showToast("搜索异常...");
				}
			}

			@Override
			public void onStart() {}

			@Override
			public void onFinish() {
				// Runs once the request ends, closing the footer loading state and the progress
				// dialog.
				mAbPullToRefreshView.onFooterLoadFinish();
				AbDialogUtil.removeDialog(SearchActivity.this);
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}
		});
	}
	/**
	 *  上拉,加载更多
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Re-reads the keyword from the edit text and requests the page number stored by the last
		// search that returned items.
		searchText = "" + searchEdit.getText();
		search(page);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// Registration here pairs with the unregister in onPause, so the receiver is never
		// registered twice.
		registerReceiver(mainReceiver, mainFilter);
		new BrowserActivity().carNums(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(mainReceiver);
	}
	
	/**
	 * 监听返回--清空搜索文本或关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled, not its auto-repeats. With text present it
		// clears the field and reloads history instead of closing, and returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (!AbStrUtil.isEmply("" + searchEdit.getText())) {
				searchEdit.setText("");
				loadHistory();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	private class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only cart-type broadcasts change the badge; a missing type extra reads as -1.
			int type = intent.getIntExtra("type", -1);
			if (type == CometService.TYPE.CAR.getValue().intValue()) {
				int count;
				try {
					// A missing or non-numeric count makes parseInt throw NumberFormatException,
					// and the badge is left unchanged.
					count = Integer.parseInt(intent.getStringExtra("count"));
				} catch (NumberFormatException e) {
					return;
				}
				// A count of zero or below hides the badge.
				if (count > 0) {
					carShopNum.setText("" + count);
					carShopNum.setVisibility(View.VISIBLE);
				} else {
					carShopNum.setVisibility(View.GONE);
				}
			}
		}
	}
}
