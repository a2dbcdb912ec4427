package com.evbevan.www.widget.web;

/**
 * 下拉刷新 / 上拉加载布局与其监听者之间的约定：布局开始刷新或加载时回调 OnRefreshListener，
 * 监听者做完后调用 refreshFinish / loadmoreFinish（result 0 成功，1 失败）让布局收回。
 */
public abstract class PullToRefreshLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** 刷新结束 */
	public abstract void refreshFinish(int result);

	/** 加载结束 */
	public abstract void loadmoreFinish(int result);
}
