/*
 * Full-screen pager of images, whose list and starting index arrive as the "imgs" and "position"
 * intent extras. Each page is an ImageDetailFragment built from its image's full url, and a
 * counter shows the one-based page number over the total. The adapter records the fragment
 * currently shown. The download button uses that fragment to write the page's loaded drawable to a
 * PNG file and announce it to the media scanner. The selected index is kept in pos and saved
 * across recreation.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Img;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.widget.HackyViewPager;
import com.evbevan.www.widget.album.ImageDetailFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Simple activity to hold the main {@link ImageDetailFragment} and not much else.
 */
public class PictureActivity extends BaseActivity {

	private static final String STATE_POSITION = "STATE_POSITION";
	private int pos;
	private HackyViewPager pager;
	private MyPageAdapter adapter;
	private ImageDetailFragment mCurrentView;
	static AbImageLoader abImageloader;
	private String beforePicUrl;
	/**
	 * True until the adapter's first getItem call, which captures beforePicUrl.
	 */
	private boolean firstItem;
	private TextView picNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		abImageloader = new AbImageLoader(this);
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		final List<Img> imgs = (List<Img>) intent.getSerializableExtra("imgs");
		pos = intent.getIntExtra("position", 0);

		// These lookups need the street_picture layout that initView sets, so they must come after
		// super.onCreate.
		pager = (HackyViewPager) findViewById(R.id.street_viewpager);
		adapter = new MyPageAdapter(getSupportFragmentManager(), imgs);
		pager.setAdapter(adapter);
		
		picNum = (TextView) findViewById(R.id.picture_num);
		
		// A single image hides the counter. Otherwise the counter starts at page 1, so 5 images
		// format the indicator with 1 and 5.
		if(pager.getAdapter().getCount() == 1){
			picNum.setVisibility(View.GONE);
		}else{
			CharSequence title = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
			picNum.setText(title); 
		}
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so selecting the third of 5 pages formats the indicator with
				// 3 and 5.
				CharSequence title = getString(R.string.viewpager_indicator, arg0 + 1, pager.getAdapter().getCount());  
				picNum.setText(title);
				pos = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// A position saved before the activity was recreated overrides the position from the
		// intent.
		if (savedInstanceState != null) {
			pos = savedInstanceState.getInt(STATE_POSITION);
		}

		pager.setCurrentItem(pos);


	}

	@Override
	protected void initView() {
		setContentView(R.layout.street_picture);
		ImageView picDownload = (ImageView) findViewById(R.id.picture_download);
		picDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageDetailFragment fragment = adapter.getPrimaryItem(); 
				// Nothing is saved until the current page's image has a drawable.
				if(fragment.mImageView.getDrawable() != null){// 如果图片加载完毕再保存
					// The millisecond timestamp in the name gives each save its own file.
					File file = new File(AbImageUtil.downImagePath(), System.currentTimeMillis()+".png");
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream out;
					try {
						out = new FileOutputStream(file);
						boolean saved = AbImageUtil.drawableToBitmap(fragment.mImageView.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						// A failed compress leaves a partial file, so the file is deleted before
						// failure is reported.
						if (!saved) {
							file.delete();
							showToast("保存失败");
							return;
						}
						showToast("已保存到相册");
						Uri localUri = Uri.fromFile(file);  
						// The scan broadcast lets gallery apps see the new file.
						Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,localUri);  
						sendBroadcast(localIntent);  
					} catch (IOException e) {
						e.printStackTrace();
						showToast("保存失败");
					}

				}
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// onCreate reads this value back to reopen on the same page.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	class MyPageAdapter extends FragmentStatePagerAdapter {
		public List<Img> list ;
		public MyPageAdapter(FragmentManager fm,List<Img> imgs) {
			super(fm);
			list = imgs;
			// Resets the activity's flag so the next getItem captures a fresh thumbnail url.
			firstItem = true;
		}
		@Override
		public int getCount() {
			// A missing image list gives an empty pager instead of a null dereference.
			return list == null ? 0 : list.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = AbImageUtil.getImgUrl(list.get(position).getPic());
			// firstItem is set only in the constructor, so beforePicUrl holds the thumbnail of the
			// first page created. Every page, including later ones, gets that same thumbnail url.
			if(firstItem){
				beforePicUrl = AbImageUtil.getImgUrl(list.get(position).getPicThumbnail());
				firstItem = false;
			}
			return ImageDetailFragment.newInstance(url, beforePicUrl,PictureActivity.this);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			//position为显示视图的position
			mCurrentView = (ImageDetailFragment) object;
			super.setPrimaryItem(container, position, object);
		}

		/**
		 * Returns the fragment last made primary, not one looked up by position.
		 */
		public ImageDetailFragment getPrimaryItem() {
			return mCurrentView;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
