/*
 * Holds one row's menu items in the order they were added, plus that row's view type, so a creator
 * can give different row types different buttons.
 */
package com.evbevan.www.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：由 {@link SwipeMenuCreator} 按该行的 viewType 填入菜单项。
 */
public class SwipeMenu {
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private int mViewType;

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return mItems.get(index);
	}

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int viewType) {
		mViewType = viewType;
	}
}
