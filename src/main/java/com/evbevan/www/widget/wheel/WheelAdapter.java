package com.evbevan.www.widget.wheel;

/**
 * 
 * 滚轮Adapter接口
 * 
 */
public interface WheelAdapter {

	int getMaximumLength();
	
	/**
	 * 得到项目个数
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * 得到一个项目
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
}
