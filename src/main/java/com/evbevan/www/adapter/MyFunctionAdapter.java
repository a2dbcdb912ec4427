/*
 * Binds wallet function buttons to grid cells, each showing a title and an icon loaded by this
 * adapter's own AbImageLoader. Items without an image keep their cell but draw no icon.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.MoneyBtn;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.util.List;

/**
 * 钱包功能格子：图标和标题；没有标题的项（补齐用的空项）显示为空格
 */
public class MyFunctionAdapter extends MyBaseAdapter {

	private List<MoneyBtn> list;
	private AbImageLoader mImageLoader;

	public MyFunctionAdapter(Context context, List<MoneyBtn> list) {
		super(context);
		this.list = list;
		mImageLoader = new AbImageLoader(mContext);
		// Failed loads show image_error, and empty urls show image_empty.
		mImageLoader.setErrorImage(R.drawable.image_error);
		mImageLoader.setEmptyImage(R.drawable.image_empty);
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
			convertView = mInflater.inflate(R.layout.my_function_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.function_icon);
		TextView title = (TextView) convertView.findViewById(R.id.function_title);
		MoneyBtn btn = list.get(position);
		title.setText(AbStrUtil.isEmply(btn.getTitle()) ? "" : btn.getTitle());
		if (AbStrUtil.isEmply(btn.getImg())) {
			icon.setImageDrawable(null);
			// INVISIBLE rather than GONE keeps the cell's size so the grid stays aligned. The
			// drawable is cleared first so a reused cell drops its old icon.
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setVisibility(View.VISIBLE);
			mImageLoader.display(icon, AbImageUtil.getImgUrl(btn.getImg()));
		}
		return convertView;
	}
}
