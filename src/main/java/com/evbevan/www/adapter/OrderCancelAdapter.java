/*
 * Offers cancel reasons as one radio button per row. The chosen index lives in pos, which the
 * caller sets with setPos and reads back with getPos.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.evbevan.www.R;
import com.evbevan.www.global.MyBaseAdapter;

import java.util.List;

/**
 * 取消订单原因（单选）：pos 行为选中，默认第一条
 */
public class OrderCancelAdapter extends MyBaseAdapter {

	private List<String> list;
	private int pos = 0;

	public OrderCancelAdapter(Context context, List<String> list) {
		super(context);
		this.list = list;
	}

	/**
	 * Only stores the choice; the caller notifies the adapter.
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getPos() {
		return pos;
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
			convertView = mInflater.inflate(R.layout.order_cancel_item, parent, false);
		}
		RadioButton reason = (RadioButton) convertView.findViewById(R.id.cancel_reason);
		reason.setText(list.get(position));
		// Each bind checks only the row equal to pos, so exactly one reason shows as chosen while
		// pos is in range.
		reason.setChecked(position == pos);
		return convertView;
	}
}
