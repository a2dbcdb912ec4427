package com.evbevan.www.widget.wheel;

/**
 * 
 * 滚轮点击事件
 * 
 */
public interface OnWheelClickedListener {
	/**
	 * 在滚轮选项上点击事件
	 * 
	 * @param wheel
	 *            the wheel view
	 * @param itemIndex
	 *            the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
