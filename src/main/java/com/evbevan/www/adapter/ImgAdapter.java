/*
 * Shows thumbnails of uploaded images in a grid. Unlike ImageAdapter, it builds its own
 * AbImageLoader through Common.createImageLoader.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Img;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;

import java.util.List;

/**
 * 图片缩略图格子（售后详情里已上传的图片）
 */
public class ImgAdapter extends MyBaseAdapter {

	private List<Img> list;
	private AbImageLoader mImageLoader;

	public ImgAdapter(Context context, List<Img> list) {
		super(context);
		this.list = list;
		// Built after super(context), from the base class's mContext.
		mImageLoader = Common.createImageLoader(mContext);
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
			convertView = mInflater.inflate(R.layout.img_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img_item_image);
		// The thumbnail path goes through AbImageUtil.getImgUrl before loading. There is no view
		// holder, so the ImageView is looked up on every bind.
		mImageLoader.display(image, AbImageUtil.getImgUrl(list.get(position).getPicThumbnail()));
		return convertView;
	}
}
