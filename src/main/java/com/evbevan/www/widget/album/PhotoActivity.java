/*
 * Pages through Bimp.bmp with a counter such as "2/3". Deleting removes the same index from both
 * Bimp.bmp and Bimp.drr and lowers Bimp.max, then rebuilds every page so each shows the bitmap now
 * at its index.
 */
package com.evbevan.www.widget.album;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.widget.view.TitleBar;

/**
 * Full-size preview of the picked photos (Bimp.bmp), opened at the index in extra "ID". 删除
 * removes the photo shown from Bimp; the screen closes when none is left.
 */
public class PhotoActivity extends BaseActivity {
	private ViewPager pager;
	private TextView num;
	private PhotoAdapter adapter;

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "预览");
		titleBar.showBackButton();
		titleBar.showTextButton("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the page currently on screen.
				delete(pager.getCurrentItem());
			}
		});
		titleBar.center();
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.activity_photo);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		num = (TextView) findViewById(R.id.photo_num);
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum();
			}
		});
		// The starting index comes from extra "ID" and defaults to 0.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showNum();
	}

	private void showNum() {
		// For example, the second of three photos shows "2/3".
		num.setText((pager.getCurrentItem() + 1) + "/" + Bimp.bmp.size());
	}

	private void delete(int index) {
		// An index outside the list does nothing.
		if (index < 0 || index >= Bimp.bmp.size()) {
			return;
		}
		// bmp[i] belongs to drr[i], so both lose the same index, keeping later pairs aligned.
		Bimp.bmp.remove(index);
		Bimp.drr.remove(index);
		Bimp.max--;
		// With nothing left to show, the screen closes.
		if (Bimp.bmp.size() == 0) {
			finish();
			return;
		}
		adapter.notifyDataSetChanged();
		showNum();
	}

	private class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Bimp.bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after a delete, so each shows the bitmap now at its index.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new ImageView of the bitmap at its index; page views are not
			// reused.
			ImageView img = new ImageView(PhotoActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setImageBitmap(Bimp.bmp.get(position));
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
