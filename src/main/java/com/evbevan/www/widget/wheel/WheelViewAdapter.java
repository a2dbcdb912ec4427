package com.evbevan.www.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * Adapter接口
 * 
 */
public interface WheelViewAdapter {
	/**
	 * 得到项目个数
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * 给滚轮返回一个视图。如果你想写自己的adapter只能用WheelViews实现。空的item将会调用
	 * 
	 * @param index
	 *            the item index
	 * @param cachedView
	 *            the old view or null
	 * @param parent
	 *            the parent ViewGroup
	 * @return the wheel item view
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * 给不存在的项目返回一个视图
	 * 
	 * @param cachedView
	 *            the old view or null
	 * @param parent
	 *            the parent ViewGroup
	 * @return the empty item view or null
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * 注册一个DataSetObserver
	 * 
	 * @param observer
	 *            the DataSetObserver
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 反注册DataSetObserver
	 * 
	 * @param observer
	 *            the DataSetObserver
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
