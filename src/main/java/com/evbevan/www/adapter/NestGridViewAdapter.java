/*
 * Draws an order's status steps as a grid, one cell per entry of statusRadios, and marks the step
 * whose id equals the order's statusRadioId.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Orders;
import com.evbevan.www.global.MyBaseAdapter;

/**
 * 订单状态条：每个 statusRadios 一格，id 等于 statusRadioId 的为当前状态（绿色加粗）
 */
public class NestGridViewAdapter extends MyBaseAdapter {

	private Orders orders;
	/**
	 * Position of the order in the order list.
	 */
	private int position;

	public NestGridViewAdapter(Context context, Orders orders, int position) {
		super(context);
		this.orders = orders;
		this.position = position;
	}

	@Override
	public int getCount() {
		return orders.getStatusRadios().size();
	}

	@Override
	public Object getItem(int i) {
		return orders.getStatusRadios().get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.nest_grid_item, parent, false);
		}
		Orders.Status status = orders.getStatusRadios().get(i);
		TextView name = (TextView) convertView.findViewById(R.id.status_name);
		View dot = convertView.findViewById(R.id.status_dot);
		name.setText(status.getName());
		// A null status id is never current. equals also needs both ids to be of the same type,
		// for example two equal Integer values.
		boolean current = status.getId() != null && status.getId().equals(orders.getStatusRadioId());
		// Text, bold and dot colour are set on every bind because grid cells are reused.
		name.setTextColor(Color.parseColor(current ? "#21AA5A" : "#999999"));
		name.getPaint().setFakeBoldText(current);
		dot.setBackgroundColor(Color.parseColor(current ? "#21AA5A" : "#DDDDDD"));
		return convertView;
	}
}
