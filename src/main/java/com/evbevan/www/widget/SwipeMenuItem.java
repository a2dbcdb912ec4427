/*
 * Settings for one menu button; the list view reads these values when it builds the button's
 * TextView.
 */
package com.evbevan.www.widget;

import android.content.Context;
import android.graphics.Color;

/**
 * 侧滑菜单里的一个按钮。
 */
public class SwipeMenuItem {
	private String title;
	private int titleSize = 14;
	private int titleColor = Color.WHITE;
	/**
	 * Left at 0, no background resource is applied, because only non-zero ids are used.
	 */
	private int background;
	/**
	 * At 0 or below, the button wraps its title instead of taking a fixed width.
	 */
	private int width;

	public SwipeMenuItem(Context context) {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleSize() {
		return titleSize;
	}

	/** 单位 sp */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getBackground() {
		return background;
	}

	/** 背景资源id（颜色或图片） */
	public void setBackground(int resId) {
		background = resId;
	}

	public int getWidth() {
		return width;
	}

	/** 单位 px */
	public void setWidth(int width) {
		this.width = width;
	}
}
