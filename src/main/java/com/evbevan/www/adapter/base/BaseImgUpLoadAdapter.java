package com.evbevan.www.adapter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.widget.album.Bimp;
import com.evbevan.www.widget.album.FileUtils;

import java.io.IOException;

/**
 * 上传图片的格子：显示 Bimp.bmp 里已选的图片，最后加一个"添加"格（已满 MOST_IMAGE_NUM 张时隐藏），
 * imgNum 显示 "已选/最多"。update() 在后台把 Bimp.drr 里新选的图片读进 Bimp.bmp。
 */
public class BaseImgUpLoadAdapter extends MyBaseAdapter {

	private static final int MOST_IMAGE_NUM = 4;

	private TextView imgNum;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				notifyDataSetChanged();
				imgNum.setText(Bimp.bmp.size() + "/" + MOST_IMAGE_NUM);
			}
		}
	};

	public BaseImgUpLoadAdapter(Context context, TextView imgNum) {
		super(context);
		this.imgNum = imgNum;
	}

	/**
	 * Loads each path in Bimp.drr from index Bimp.max on into Bimp.bmp (scaled, turned upright and
	 * saved under FileUtils.SDPATH), then refreshes the grid and the count on the main thread. A
	 * path that cannot be read is dropped from Bimp.drr so bmp and drr stay index for index.
	 */
	public void update() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (Bimp.max == Bimp.drr.size()) {
						handler.sendEmptyMessage(1);
						break;
					}
					String path = Bimp.drr.get(Bimp.max);
					try {
						Bitmap bm = Bimp.revitionImageSize(path);
						int degree = Bimp.readPictureDegree(path);
						Bitmap newbitmap = Bimp.rotaingImageView(degree, bm);
						Bimp.bmp.add(newbitmap);
						String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
						FileUtils.saveBitmap(bm, "" + newStr);
						Bimp.max += 1;
						handler.sendEmptyMessage(1);
					} catch (IOException e) {
						e.printStackTrace();
						Bimp.drr.remove(Bimp.max);
					}
				}
			}
		}).start();
	}

	@Override
	public int getCount() {
		return Bimp.bmp.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		if (position == Bimp.bmp.size()) {
			image.setImageResource(R.drawable.add_img_d);
			image.setVisibility(position == MOST_IMAGE_NUM ? View.GONE : View.VISIBLE);
		} else {
			image.setImageBitmap(Bimp.bmp.get(position));
			image.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
