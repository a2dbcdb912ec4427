/*
 * Lists past searches, one text row per map, showing each map's "content" value in recycled row
 * views.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.global.MyBaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索历史：每行一条历史的 "content"
 */
public class SearchHistoryAdapter extends MyBaseAdapter {

	/**
	 * Raw HashMap, so values come back as Object and become text through string joining.
	 */
	private List<HashMap> list;

	public SearchHistoryAdapter(Context context, List<HashMap> list) {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_history_item, parent, false);
		}
		TextView content = (TextView) convertView.findViewById(R.id.history_content);
		// A map without "content" shows the text "null" rather than failing.
		content.setText("" + list.get(position).get("content"));
		return convertView;
	}
}
