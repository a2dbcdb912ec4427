/*
 * Shows a list of notices. On creation it posts to the server for new notices and appends them to
 * the list. It then saves them in reverse order through NoticeService and sends a broadcast
 * intent. Older stored notices are paged in through the list footer or the pull-to-refresh footer
 * load. dataList backs the adapter, and count tracks how many notices are displayed for the next
 * noticeService.select call. The title bar's clear button empties both the list and the stored
 * history after a confirmation dialog.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.NoticeAdapter;
import com.evbevan.www.bean.HistoryNotice;
import com.evbevan.www.bean.Notice;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.service.NoticeService;
import com.evbevan.www.util.ab.fragment.AbAlertDialogFragment;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener {

	@AbIocView(id = R.id.mAbPullToRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.mListView)
	ListView mListView;
	@AbIocView(id = R.id.no_notice_point)
	TextView noNotice;
	private NoticeService noticeService;
	private View footerView;
	private ProgressBar progressbar;
	private List<Notice> dataList;
	private NoticeAdapter mAdapter;
	/**
	 * Read from the launching intent. When it is true and the server returns no new notices,
	 * stored history is loaded at once instead of leaving the list empty.
	 */
	boolean isTrace = false;

	TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTrace = getIntent().getBooleanExtra("isTrace", false);
		// initData runs before dataList and mAdapter are assigned below, while its success
		// callback reads both of them.
		initData();
		noticeService = NoticeService.getInstance(this);
		dataList = new ArrayList<Notice>();

		mAdapter = new NoticeAdapter(this, dataList);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * Number of notices held in dataList. It is passed to noticeService.select whenever the next
	 * page of stored notices is requested, and is reset to 0 when isTrace loads history from
	 * scratch.
	 */
	private Integer count = 0;

	@Override
	protected void initData() {
		AbDialogUtil.showMyProgressDialog(this, "加载中...");
		AbRequestParams params = new AbRequestParams(this);
		AbHttpUtil
				.getInstance(this)
				.post(
						"http://api.example/app/polling/article-cache",
						params, new AbMapHttpResponseListener() {
							@Override
							public void onSuccess(int statusCode,
									Map<String, Object> result) {
								// Any result other than the string 0000 is treated as an error:
								// the server message is shown, and nothing is appended or saved.
								if (!"0000".equals(result.get("result"))) {
									showToast("" + result.get("msg"));
									return;
								}
								spUtil.setCircleNum(0);
								// The data field is turned into a string and parsed as a JSON
								// array of Notice; the new notices are appended after whatever
								// dataList already holds.
								dataList.addAll(JSONArray.parseArray(
										""+result.get("data"), Notice.class));
								if (dataList.size() > 0) {
									showRight();
									count = dataList.size();
									mAdapter.notifyDataSetInvalidated();
									// The footer becomes a one-time history button. A click hides
									// its title, shows the progress bar and appends one page of
									// stored notices. It then removes the footer and hands further
									// paging to the pull-to-refresh footer load.
									footerView.setVisibility(View.VISIBLE);
									footerView.findViewById(R.id.cfd_title)
											.setOnClickListener(
													new View.OnClickListener() {
														@Override
														public void onClick(View arg0) {
															footerView
																	.findViewById(
																			R.id.cfd_title)
																	.setVisibility(
																			View.GONE);
															progressbar
																	.setVisibility(View.VISIBLE);
															List<HistoryNotice> list = noticeService
																	.select(count);
															List<Notice> sList = new ArrayList<Notice>();
															for (HistoryNotice hNotice : list) {
																Notice notice = JSONObject
																		.parseObject(
																				hNotice.getJson(),
																				Notice.class);
																sList
																		.add(notice);
															}
															dataList.addAll(sList);
															mAdapter
																	.notifyDataSetChanged();
															count = dataList
																	.size();
															mListView
																	.removeFooterView(footerView);
															mAbPullToRefreshView
																	.setLoadMoreEnable(true);
														}
													});
									// Each notice is serialized back to JSON and inserted at index
									// 0, so the saved list is in reverse display order; for
									// example, dataList [A, B, C] is saved as [C, B, A].
									List<HistoryNotice> hNotice = new ArrayList<HistoryNotice>();
									for (Notice notice : dataList) {
										HistoryNotice hn = new HistoryNotice();
										JSONObject json = (JSONObject) JSONObject
												.toJSON(notice);
										hn.setJson(json.toString());
										hNotice.add(0, hn);
									}
									noticeService.save(hNotice);
	                               
									spUtil.setCircleNum(0);
									Intent intent = new Intent("com.dhkj.csg.ARTICLE_NOTICE");
									sendBroadcast(intent);
								} else {
									// With no new notices, isTrace resets count to 0 and calls
									// onFooterLoad directly, so stored history is shown, or the
									// empty-state text if none is stored.
									if (isTrace) {
										count = 0;
										onFooterLoad(mAbPullToRefreshView);
									}
								}
							}

							@Override
							public void onStart() {
							}

							@Override
							public void onFinish() {
								AbDialogUtil.removeDialog(NoticeActivity.this);
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								showToast(error.getMessage());
							}
						});
	}

	/**
	 * Adds the clear button to the title bar, and calls titleBar.center() again after the right
	 * view changes.
	 */
	private void showRight() {
		titleBar.showTextButton("清空", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearData();
			}
		});

		titleBar.center();
	}

	/**
	 * Asks for confirmation. On confirm, and only while notices are shown, it clears the stored
	 * history, empties dataList, hides the clear button and refreshes the list. With an empty
	 * list, confirming does nothing.
	 */
	private void clearData() {
		AbDialogUtil.showAlertDialog(this, "提示", "确认清空消息列表?",
				new AbAlertDialogFragment.AbDialogOnClickListener() {

					@Override
					public void onPositiveClick() {
						if (dataList.size() > 0) {
							noticeService.clear();
							showToast("成功清空");
							dataList.clear();
							titleBar.getRightView()
									.setVisibility(View.GONE);
							titleBar.center();
							mAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onNegativeClick() {
					}
				});
	}

	@Override
	protected void initHeader() {
		titleBar = new TitleBar(this, "消息列表");
		titleBar.showBackButton();
		titleBar.center();
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.notice);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// Paging and pull-down refresh both start disabled; load more is enabled only after a page
		// of stored notices has been appended.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		footerView = mInflater.inflate(R.layout.new_message_footer, null);
		progressbar = (ProgressBar) footerView.findViewById(R.id.progressbar);
		// Added with isSelectable false, so taps on it are not treated as list items; its title
		// click is wired in initData once new notices arrive.
		mListView.addFooterView(footerView, null, false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes dataList directly, which holds because the list has a
				// footer but no header views. The article id comes from the notice's article
				// detail map.
				startActivity(new Intent(NoticeActivity.this,ArticleDetialActivity.class)
				                 .putExtra("artId", dataList.get(arg2).getArticle().getDetail().get("id")+""));
			}
		});
	}

	/**
	 * Loads the next page of stored notices using count. If nothing is stored and nothing is
	 * shown, the pull view is hidden and the empty-state text appears. Otherwise, an empty page
	 * shows "no more" and disables further loading. A non-empty page is appended, and count grows
	 * by its size: count 10 plus a page of 5 gives 15. In this branch, onFooterLoadFinish ends the
	 * footer's loading state.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		List<HistoryNotice> list = noticeService.select(count);
		if (list.size() <= 0 && dataList.size() <= 0) {
			mAbPullToRefreshView.setVisibility(View.GONE);
			noNotice.setVisibility(View.VISIBLE);
		} else {
			noNotice.setVisibility(View.GONE);
			showRight();
			List<Notice> sList = new ArrayList<Notice>();
			for (HistoryNotice hNotice : list) {
				Notice notice = JSONObject.parseObject(hNotice.getJson(),
						Notice.class);
				sList.add(notice);
			}
			if (list.size() <= 0) {
				showToast("没有更多了");
				mAbPullToRefreshView.setLoadMoreEnable(false);
			} else {
				dataList.addAll(sList);
				mAdapter.notifyDataSetChanged();
				count = count + sList.size();
				mAbPullToRefreshView.setLoadMoreEnable(true);
			}

			mAbPullToRefreshView.onFooterLoadFinish();
		}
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

}
