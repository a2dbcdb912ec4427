package com.evbevan.www.widget.wheel;

/**
 * 
 * 滚轮change监听事件
 * 
 */
public interface OnWheelChangedListener {
	/**
	 * 滚轮滚动改变事件
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
