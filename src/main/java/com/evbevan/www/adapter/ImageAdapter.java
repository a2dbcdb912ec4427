/*
 * Shows an article's images as a grid of thumbnails. Each one is loaded through the AbImageLoader
 * passed in, so the caller configures that loader and can share it.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Img;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;

import java.util.List;

/**
 * 文章图片网格: one thumbnail per cell.
 */
public class ImageAdapter extends MyBaseAdapter {

	private List<Img> dataList;
	private AbImageLoader mImageLoader;

	public ImageAdapter(Context context, List<Img> dataList, AbImageLoader imageLoader) {
		super(context);
		this.dataList = dataList;
		this.mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.article_img_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.article_img);
		// Each bind looks the ImageView up again and asks the loader for the full url that
		// AbImageUtil.getImgUrl builds from the thumbnail path. The same call redraws recycled
		// cells.
		mImageLoader.display(img, AbImageUtil.getImgUrl(dataList.get(position).getPicThumbnail()));
		return convertView;
	}
}
