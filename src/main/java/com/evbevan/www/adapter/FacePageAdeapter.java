package com.evbevan.www.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evbevan.www.widget.face.JazzyViewPager;

import java.util.List;

/**
 * Pages of the emoji panel: one prepared view per page, each registered with the pager so that it
 * can animate the page.
 */
public class FacePageAdeapter extends PagerAdapter {
	private List<View> views;
	private JazzyViewPager pager;

	public FacePageAdeapter(List<View> views, JazzyViewPager pager) {
		this.views = views;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v);
		pager.setObjectForPosition(v, position);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
