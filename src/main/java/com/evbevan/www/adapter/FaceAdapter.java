/*
 * Builds one page of the emoji grid from the face map held by BaseApplication. Each cell's face is
 * found by offsetting its position by the page number, and getView draws either that face's image
 * or the delete key.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseApplication;

/**
 * One page of the emoji grid: faces page*NUM .. page*NUM+NUM-1 of the application's face map,
 * then the delete key at position NUM.
 */
public class FaceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int page;
	private Object[] faces;

	public FaceAdapter(Context context, int page) {
		this.inflater = LayoutInflater.from(context);
		this.page = page;
		// The map's values are drawable resource ids, and every page takes its slice of this array
		// by index.
		this.faces = BaseApplication.getInstance().getFaceMap().values().toArray();
	}

	@Override
	public int getCount() {
		// Every page has the same count, NUM faces plus the delete key, even when the last page
		// runs out of faces.
		return BaseApplication.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		// Say NUM is 20 and there are 30 faces: on page 1, positions 0 to 9 give faces 20 to 29,
		// positions 10 to 19 give null, and position 20 is the delete key.
		int index = page * BaseApplication.NUM + position;
		return position < BaseApplication.NUM && index < faces.length ? faces[index] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.face_grid_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.face_img);
		TextView del = (TextView) convertView.findViewById(R.id.face_del);
		if (position == BaseApplication.NUM) {
			img.setVisibility(View.GONE);
			del.setVisibility(View.VISIBLE);
		} else {
			del.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			Object res = getItem(position);
			if (res != null) {
				img.setImageResource((Integer) res);
			} else {
				// Empty cells clear the image so a reused cell does not keep an old face.
				img.setImageDrawable(null);
			}
		}
		return convertView;
	}
}
