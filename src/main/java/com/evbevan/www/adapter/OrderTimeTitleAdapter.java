/*
 * Feeds a list view with one date title per row, taking the text from each map's "timeTitle" entry
 * and highlighting one row. The highlighted row is found by turning the row position into a string
 * and comparing it with titleCheck, so a change made through setTitleCheck shows only after the
 * adapter is refreshed.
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
 * 预约时间的日期标题（"timeTitle"）；titleCheck 是选中的位置（"0" 今天，"1" 明天）
 */
public class OrderTimeTitleAdapter extends MyBaseAdapter {

	private List<Map<String, Object>> list;
	/**
	 * Starts at "0", so the first row is highlighted until another position is set.
	 */
	private String titleCheck = "0";

	public OrderTimeTitleAdapter(Context context, List<Map<String, Object>> list) {
		super(context);
		this.list = list;
	}

	/**
	 * Only stores the position text; the caller notifies the adapter.
	 */
	public void setTitleCheck(String titleCheck) {
		this.titleCheck = titleCheck;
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
			convertView = mInflater.inflate(R.layout.order_time_title_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.time_title);
		// A map without "timeTitle" shows the text "null", because the value is joined to an empty
		// string.
		title.setText("" + list.get(position).get("timeTitle"));
		// Position 1 becomes "1"; a titleCheck such as "01" or " 1" matches no row and leaves
		// every row grey.
		if ((position + "").equals(titleCheck)) {
			title.setTextColor(Color.parseColor("#21AA5A"));
			convertView.findViewById(R.id.time_title_line).setVisibility(View.VISIBLE);
		} else {
			title.setTextColor(Color.parseColor("#555555"));
			// INVISIBLE keeps the underline's space, so plain and selected rows keep the same
			// height.
			convertView.findViewById(R.id.time_title_line).setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
