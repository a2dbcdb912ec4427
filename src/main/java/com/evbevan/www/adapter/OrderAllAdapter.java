/*
 * Lists orders that can be delivered together with the current one, one row each. Each row's
 * checkbox reflects the checked flag stored on its Orders object.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Orders;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.util.List;

/**
 * 未配送的订单（与本单合并配送）：每行订单号、说明、金额，勾选状态取 Orders.isChecked()
 */
public class OrderAllAdapter extends MyBaseAdapter {

	private List<Orders> list;

	public OrderAllAdapter(Context context, List<Orders> list) {
		super(context);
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
		ViewHolder h;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_all_item, parent, false);
			h = new ViewHolder();
			h.check = (CheckBox) convertView.findViewById(R.id.order_check);
			h.code = (TextView) convertView.findViewById(R.id.order_code);
			h.explain = (TextView) convertView.findViewById(R.id.order_explain);
			h.sum = (TextView) convertView.findViewById(R.id.order_sum);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		Orders orders = list.get(position);
		// The check state is read from the model on every bind. A change only survives scrolling
		// once it is stored on Orders and the adapter is notified.
		h.check.setChecked(orders.isChecked());
		h.code.setText("订单号：" + orders.getCode());
		h.explain.setText(AbStrUtil.isEmply(orders.getExplain()) ? "" : orders.getExplain());
		// The amount string is parsed as HTML, so any markup in it is rendered; an empty sum shows
		// empty.
		h.sum.setText(AbStrUtil.isEmply(orders.getSum()) ? "" : Html.fromHtml(orders.getSum()));
		return convertView;
	}

	static class ViewHolder {
		CheckBox check;
		TextView code, explain, sum;
	}
}
