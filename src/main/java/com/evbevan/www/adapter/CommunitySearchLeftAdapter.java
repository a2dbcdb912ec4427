/*
 * Fills the left column of the community picker, one row per map in list, reading each map's
 * "name". The highlight moves when the caller calls setSelectPosition and then
 * notifyDataSetChanged.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.UtilTookis;

import java.util.List;
import java.util.Map;

/**
 * 选择小区左侧的区域列表：每行一个区域名称（area 的 "name"），选中行白底蓝字加粗
 */
public class CommunitySearchLeftAdapter extends MyBaseAdapter {

	private List<Map> list;
	/**
	 * The first row is selected until setSelectPosition is called.
	 */
	private int selectPosition = 0;

	public CommunitySearchLeftAdapter(Context context, List<Map> list) {
		super(context);
		this.list = list;
	}

	/**
	 * Only stores the index. The caller calls notifyDataSetChanged for the highlight to move.
	 */
	public void setSelectPosition(int position) {
		this.selectPosition = position;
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
		TextView name;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.community_search_left, parent, false);
		}
		name = (TextView) convertView.findViewById(R.id.area_name);
		// A missing name shows empty; any other value shows its text, so the Integer 12 becomes
		// "12".
		Object label = list.get(position).get("name");
		name.setText(label == null ? "" : "" + label);
		// Both branches set background, colour and bold, because a reused row may come from the
		// selected one.
		if (position == selectPosition) {
			name.setBackgroundResource(R.color.white);
			name.setTextColor(UtilTookis.parseColorFromxml(mContext, R.color.base_font_blue));
			name.getPaint().setFakeBoldText(true);
		} else {
			name.setBackgroundColor(Color.TRANSPARENT);
			name.setTextColor(Color.parseColor("#555555"));
			name.getPaint().setFakeBoldText(false);
		}
		return convertView;
	}
}
