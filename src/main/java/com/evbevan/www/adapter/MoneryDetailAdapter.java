/*
 * Binds wallet records to rows through a ViewHolder. The label is the record's explain text or a
 * name for its type, the time is formatted by one shared SimpleDateFormat, and the amount's colour
 * follows its sign.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Wallet;
import com.evbevan.www.global.MyBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 钱包交易明细：说明、时间、金额（支出灰色，收入绿色）
 */
public class MoneryDetailAdapter extends MyBaseAdapter {

	private List<Wallet> list;
	/**
	 * One formatter per adapter, reused by every bind; the record's time is read as milliseconds
	 * since the epoch.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public MoneryDetailAdapter(Context context, List<Wallet> list) {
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
			convertView = mInflater.inflate(R.layout.monery_detail_item, parent, false);
			h = new ViewHolder();
			h.explain = (TextView) convertView.findViewById(R.id.detail_explain);
			h.time = (TextView) convertView.findViewById(R.id.detail_time);
			h.money = (TextView) convertView.findViewById(R.id.detail_money);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		Wallet wallet = list.get(position);
		// The type name is used only when explain is null; an empty explain still shows as empty.
		h.explain.setText(wallet.getExplain() != null ? wallet.getExplain() : typeName(wallet.getType()));
		h.time.setText(wallet.getTime() == null ? "" : format.format(new Date(wallet.getTime())));
		String money = wallet.getMoney() == null ? "" : wallet.getMoney();
		h.money.setText(money);
		// Only a leading minus marks an expense: "-12.50" is grey, "30.00" green, and a missing
		// amount shows empty in green.
		h.money.setTextColor(Color.parseColor(money.startsWith("-") ? "#555555" : "#21AA5A"));
		return convertView;
	}

	/**
	 * Maps types 1, 2 and 3 to their names; null and any other value give empty text.
	 */
	private String typeName(Integer type) {
		if (type == null) {
			return "";
		}
		switch (type) {
		case 1:
			return "充值";
		case 2:
			return "支付";
		case 3:
			return "退款";
		default:
			return "";
		}
	}

	static class ViewHolder {
		TextView explain, time, money;
	}
}
