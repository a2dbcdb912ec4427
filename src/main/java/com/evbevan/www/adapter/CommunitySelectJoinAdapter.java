/*
 * Renders communities the same way as the search list, adding a checkbox that marks the community
 * whose isCurrent value is "1". setData replaces the list without notifying, so the caller
 * refreshes the view. A null list fails on the first getCount call.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Community;
import com.evbevan.www.global.MyBaseAdapter;

import java.util.List;

public class CommunitySelectJoinAdapter extends MyBaseAdapter {

	private List<Community> list;
	
	public CommunitySelectJoinAdapter(Context context, List<Community> list) {
		super(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Only the reference changes; the caller must call notifyDataSetChanged for new rows to show.
	 */
	public void setData(List<Community> list){
		this.list=list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			// Uses the join layout, which has the checkbox as well as the four text fields.
			convertView = mInflater.inflate(R.layout.community_select_join, null);
			h = new ViewHolder();
			h.name = (TextView) convertView.findViewById(R.id.c_name);
			h.address = (TextView) convertView.findViewById(R.id.c_address);
			h.code = (TextView) convertView.findViewById(R.id.c_code);
			h.community=(TextView)convertView.findViewById(R.id.c_community);
			h.current_cb=(CheckBox) convertView.findViewById(R.id.current_cb);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		
		Community community = list.get(position);
		
		// Each row reads from the community's shop, which must therefore be non-null.
		h.name.setText(community.getShop().getName());
		h.code.setText(""+community.getCiid());
		h.address.setText("地址："+community.getShop().getAddress());
		h.community.setText("范围："+community.getShop().getCommunity());
		// The checked state is set on every bind, so a recycled row never keeps the previous row's
		// tick; a null isCurrent throws here.
		h.current_cb.setChecked(community.getIsCurrent().equals("1"));
		return convertView;
	}

	/**
	 * Caches the four labels and the checkbox so each is looked up only once per inflated row.
	 */
	static class ViewHolder {
		public TextView name, code,address,community;
		public CheckBox current_cb;
	}
}
