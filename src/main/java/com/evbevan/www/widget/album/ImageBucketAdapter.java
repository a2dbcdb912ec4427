/*
 * Lists album folders from ImageBucket data. Each cell shows the folder's first picture, decoded
 * again every time the cell is bound, along with its name and picture count.
 */
package com.evbevan.www.widget.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.www.R;

import java.util.List;

/**
 * 相册文件夹: one cell per folder with its first picture, its name and how many pictures it has.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return dataList == null ? 0 : dataList.size();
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
			convertView = act.getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.bucket_image);
		TextView name = (TextView) convertView.findViewById(R.id.bucket_name);
		TextView count = (TextView) convertView.findViewById(R.id.bucket_count);
		ImageBucket bucket = dataList.get(position);
		name.setText(bucket.bucketName);
		// count is the number of pictures that AlbumHelper added to the folder.
		count.setText(bucket.count + "张");
		Bitmap bm = null;
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			// Because AlbumHelper reads pictures newest first, this is the most recently modified
			// picture, decoded to about 150 px.
			bm = AlbumHelper.thumbnail(bucket.imageList.get(0), 150);
		}
		// AlbumActivity.bitmap is shown when the folder has no picture or decoding fails.
		image.setImageBitmap(bm != null ? bm : AlbumActivity.bitmap);
		return convertView;
	}
}
