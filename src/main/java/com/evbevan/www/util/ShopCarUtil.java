/*
 * Inflates the shop_car_util layout and adds it, full width and height, to whichever of two parent
 * layouts the constructor received.
 */
package com.evbevan.www.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evbevan.www.R;

public class ShopCarUtil {

	private Context context;
	private RelativeLayout rll;
	private LinearLayout ll;
	
	public ShopCarUtil(Context context, RelativeLayout rll, LinearLayout l) {
		this.context = context;
		this.rll = rll;
		this.ll = l;
	}
	
	/**
	 * Only one of rll and ll should be non-null. If both are null, the first branch throws
	 * NullPointerException. If both are set, the view goes to neither.
	 */
	public void addView() {
		View v = LayoutInflater.from(context).inflate(R.layout.shop_car_util, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		// 添加到非空的那个父布局
		if (null == rll) {
			ll.addView(v, params);
			ll.requestLayout();
		}
		if (null == ll) {
			rll.addView(v, params);
			rll.requestLayout();
		}

	}
	
}
