/*
 * Shows delivery time slots as a grid. setList swaps the slot list, and setHasLongTime picks the
 * highlighted slot by its "time" value.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.global.MyBaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 预约送达时间段：每格显示 "label"，"time" 等于 hasLongTime 的一格为选中
 */
public class OrderTimeAdapter extends MyBaseAdapter {

	private List<Map<String, Object>> list;
	/**
	 * Starts empty, so no slot is highlighted until a time is set.
	 */
	private String hasLongTime = "";

	public OrderTimeAdapter(Context context, List<Map<String, Object>> list) {
		super(context);
		this.list = list;
	}

	/**
	 * Only stores the value; the caller notifies the adapter to redraw.
	 */
	public void setHasLongTime(String hasLongTime) {
		this.hasLongTime = hasLongTime;
	}

	/**
	 * Swaps the slots shown (today's or tomorrow's); the caller notifies the adapter.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_time_item, parent, false);
		}
		TextView label = (TextView) convertView.findViewById(R.id.time_label);
		Map<String, Object> map = list.get(position);
		label.setText("" + map.get("label"));
		// Values are compared as text: a "time" of Integer 1430 becomes "1430" and matches
		// hasLongTime "1430", while a missing time becomes "null".
		if (("" + map.get("time")).equals(hasLongTime)) {
			label.setBackgroundColor(Color.parseColor("#21AA5A"));
			label.setTextColor(Color.WHITE);
		} else {
			label.setBackgroundColor(Color.WHITE);
			label.setTextColor(Color.parseColor("#555555"));
		}
		return convertView;
	}
}
