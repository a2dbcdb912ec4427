/*
 * Shows the ImageItems passed in the intent as a grid and flips isSelected when one is tapped.
 * Adding is refused once the paths already in Bimp.drr plus the ticked items reach MAX_NUM. 完成
 * appends the ticked paths to Bimp.drr.
 */
package com.evbevan.www.widget.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one album folder. Tapping a picture ticks or unticks it, as long as the picked
 * photos (Bimp.drr plus the ticked ones) stay within MAX_NUM. 完成 adds the ticked paths to
 * Bimp.drr and closes this screen and the folder list, back to the screen that opened the album.
 */
public class ImageGridActivity extends BaseActivity {
	/**
	 * Limit on the Bimp.drr entries plus ticked items together.
	 */
	private static final int MAX_NUM = 4;
	private List<ImageItem> dataList;
	private String albumName;
	private GridAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(AlbumActivity.EXTRA_IMAGE_LIST);
		// A missing extra gives an empty grid rather than null.
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}
		albumName = getIntent().getStringExtra("albumName");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, albumName == null ? "相册" : albumName);
		titleBar.showBackButton();
		titleBar.showTextButton("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageItem item : dataList) {
					// Bimp.drr is checked again here, so it never grows past MAX_NUM in this loop;
					// any ticked items beyond that are skipped in grid order.
					if (item.isSelected && Bimp.drr.size() < MAX_NUM) {
						Bimp.drr.add(item.imagePath);
					}
				}
				// Closes the folder list too, so the user lands back on the screen that opened the
				// album.
				if (AlbumActivity.instance != null) {
					AlbumActivity.instance.finish();
				}
				finish();
			}
		});
		titleBar.center();
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.activity_image_grid);
		GridView gridView = (GridView) findViewById(R.id.image_grid);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				// Only ticking is limited, and unticking always works. For example, with 2 in
				// Bimp.drr and 2 ticked, 2 + 2 >= 4 refuses another.
				if (!item.isSelected && Bimp.drr.size() + selectedCount() >= MAX_NUM) {
					showToast("最多选择" + MAX_NUM + "张图片");
					return;
				}
				item.isSelected = !item.isSelected;
				// Redraws the cells so each tick mark matches isSelected.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private int selectedCount() {
		int n = 0;
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				n++;
			}
		}
		return n;
	}

	private class GridAdapter extends BaseAdapter {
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
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = dataList.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.grid_image);
			TextView selected = (TextView) convertView.findViewById(R.id.grid_selected);
			// Decoded again at about 150 px each time the cell is bound; AlbumActivity.bitmap is
			// used when decoding fails.
			Bitmap bm = AlbumHelper.thumbnail(item, 150);
			image.setImageBitmap(bm != null ? bm : AlbumActivity.bitmap);
			selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
