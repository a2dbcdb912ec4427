package com.evbevan.www.util.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evbevan.www.R;

/**
 * 上拉加载的底部: the header's spinner and state text, with the load-more texts.
 */
public class AbListViewFooter extends AbListViewHeader {

	public static final int STATE_LOADING = STATE_REFRESHING;

	public AbListViewFooter(Context context) {
		super(context, R.string.ab_pull_load, R.string.ab_release_load, R.string.ab_loading);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		setHeaderProgressBarDrawable(drawable);
	}
}
