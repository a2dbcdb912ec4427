/*
 * Shows each Community search result as a row with the shop's name, the community id, its address
 * and its service range. setData only swaps the list reference, so the caller has to call
 * notifyDataSetChanged for the view to update. The list must be non-null, because getCount,
 * getItem and getView use it directly.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Community;
import com.evbevan.www.global.MyBaseAdapter;

import java.util.List;

public class CommunitySearchAdapter extends MyBaseAdapter {

	private List<Community> list;
	
	public CommunitySearchAdapter(Context context, List<Community> list) {
		super(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * No refresh happens here, so calling notifyDataSetChanged afterwards is up to the caller.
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
			// The inflater comes from the base adapter set up in the constructor's super call.
			convertView = mInflater.inflate(R.layout.community_search, null);
			h = new ViewHolder();
			h.name = (TextView) convertView.findViewById(R.id.c_name);
			h.address = (TextView) convertView.findViewById(R.id.c_address);
			h.code = (TextView) convertView.findViewById(R.id.c_code);
			h.community=(TextView)convertView.findViewById(R.id.c_community);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		Community community = list.get(position);
		// Every community must carry a shop, because name, address and range are all read from it.
		h.name.setText(community.getShop().getName());
		// Concatenating with an empty string turns the id into text, so setText never takes it as
		// a resource id.
		h.code.setText(""+community.getCiid());
		h.address.setText("地址："+community.getShop().getAddress());
		h.community.setText("范围："+community.getShop().getCommunity());
		return convertView;
	}

	static class ViewHolder {
		public TextView name, code,address,community;
	}
}
