/*
 * A horizontal row of a 24dp indeterminate spinner and a state text, used as the pull-to-refresh
 * header, with subclasses passing their own three texts. setState picks the text for the normal,
 * ready or busy state and shows the spinner only while busy.
 */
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
 * 下拉刷新的头部: a spinner (shown while busy) and the state text; the footer reuses it.
 */
public class AbListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private ProgressBar progressBar;
	private TextView tipsTextView;
	/**
	 * Starts at -1, which matches no state, so the constructor's setState(STATE_NORMAL) is not
	 * skipped by the same-state check.
	 */
	private int state = -1;
	/**
	 * Indexed by state, so setState accepts only 0, 1 or 2; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] texts;

	public AbListViewHeader(Context context) {
		this(context, R.string.ab_pull_refresh, R.string.ab_release_refresh, R.string.ab_refreshing);
	}

	/** The texts shown in the normal, ready and busy states. */
	protected AbListViewHeader(Context context, int normalText, int readyText, int busyText) {
		super(context);
		this.texts = new int[] { normalText, readyText, busyText };
		setGravity(Gravity.CENTER);
		int size = AbViewUtil.dpToPx(getResources(), 24);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		LayoutParams pParams = new LayoutParams(size, size);
		// Half the spinner's size separates it from the text, e.g. 12dp beside a 24dp spinner.
		pParams.rightMargin = size / 2;
		addView(progressBar, pParams);
		tipsTextView = new TextView(context);
		addView(tipsTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		if (this.state == state) {
			return;
		}
		this.state = state;
		progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		tipsTextView.setText(texts[state]);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}
}
