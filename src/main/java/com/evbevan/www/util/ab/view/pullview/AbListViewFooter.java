package com.evbevan.www.util.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.util.ab.util.AbViewUtil;

/**
 * 上拉加载的底部: a spinner (shown while loading) and the state text.
 */
public class AbListViewFooter extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private ProgressBar progressBar;
	private TextView footerTextView;
	private int state = -1;

	public AbListViewFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int size = AbViewUtil.dpToPx(getResources(), 24);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		LayoutParams pParams = new LayoutParams(size, size);
		pParams.rightMargin = size / 2;
		addView(progressBar, pParams);
		footerTextView = new TextView(context);
		addView(footerTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		if (this.state == state) {
			return;
		}
		this.state = state;
		progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		footerTextView.setText(state == STATE_LOADING ? R.string.ab_loading
				: state == STATE_READY ? R.string.ab_release_load : R.string.ab_pull_load);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}
}
