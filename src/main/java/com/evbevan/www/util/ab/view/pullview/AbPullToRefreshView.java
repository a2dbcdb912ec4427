/*
 * A vertical LinearLayout that lays its header just above its own top and its footer just below
 * its bottom, so both stay out of sight until the view scrolls itself. A drag is taken from the
 * child once it passes the touch slop in a direction the content cannot scroll any further.
 * onTouchEvent then follows the finger at half speed, and a release beyond the header or footer
 * height starts headerRefreshing or footerLoading; a shorter release scrolls back. The
 * mHeaderRefreshing and mFooterLoading flags block new pulls, and block each other, until the
 * matching finish call clears them.
 */
package com.evbevan.www.util.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.evbevan.www.util.ab.util.AbViewUtil;

/**
 * 下拉刷新/上拉加载: wraps one scrolling child (a ListView, GridView or ScrollView). The header sits
 * above it and the footer below it, both out of sight; pulling the child down past its top shows
 * the header and, once released far enough, refreshes; pulling up past its bottom loads more.
 * headerRefreshing() and footerLoading() do what such a pull does. The caller ends them with
 * onHeaderRefreshFinish() / onFooterLoadFinish().
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private AbListViewHeader mHeaderView;
	private AbListViewFooter mFooterView;
	private int mHeaderHeight;
	private int mFooterHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mEnableLoadMore = true;
	private boolean mHeaderRefreshing;
	private boolean mFooterLoading;
	/**
	 * Which pull the current gesture is in; canPull sets it, and ACTION_DOWN and release reset it.
	 */
	private int mPullState = PULL_NONE;
	/**
	 * Screen Y (getRawY) of the last handled event; each move's dy is measured from it.
	 */
	private int mLastY;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This 50dp height is both the pull distance that arms a refresh or load and half the
		// furthest pull allowed.
		mHeaderHeight = AbViewUtil.dpToPx(getResources(), 50);
		mFooterHeight = mHeaderHeight;
		mHeaderView = new AbListViewHeader(context);
		mFooterView = new AbListViewFooter(context);
		// Added in the constructor, before any inflated children, so the content is the first
		// child that is neither header nor footer.
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Hiding the header is only visual; canPull also checks the flag before starting a
		// pull-down.
		mHeaderView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setLoadMoreEnable(boolean enable) {
		mEnableLoadMore = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	/** Refreshes as a released pull-down does (nothing while disabled, refreshing or loading). */
	public void headerRefreshing() {
		if (!mEnablePullRefresh || mHeaderRefreshing || mFooterLoading) {
			return;
		}
		mHeaderRefreshing = true;
		mHeaderView.setState(AbListViewHeader.STATE_REFRESHING);
		// The header is laid out at -mHeaderHeight..0, so this scroll brings all of it into view
		// while refreshing.
		scrollTo(0, -mHeaderHeight);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** Loads more as a released pull-up does (nothing while disabled, refreshing or loading). */
	public void footerLoading() {
		if (!mEnableLoadMore || mHeaderRefreshing || mFooterLoading) {
			return;
		}
		mFooterLoading = true;
		mFooterView.setState(AbListViewFooter.STATE_LOADING);
		// Likewise brings the whole footer, laid out just below the bottom, into view while
		// loading.
		scrollTo(0, mFooterHeight);
		if (mOnFooterLoadListener != null) {
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}

	public void onHeaderRefreshFinish() {
		mHeaderRefreshing = false;
		mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
		// Scrolls back to rest only when no footer load is still holding the view scrolled.
		if (!mFooterLoading) {
			scrollTo(0, 0);
		}
	}

	public void onFooterLoadFinish() {
		mFooterLoading = false;
		mFooterView.setState(AbListViewFooter.STATE_NORMAL);
		if (!mHeaderRefreshing) {
			scrollTo(0, 0);
		}
	}

	/** The wrapped child, or null. */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != mHeaderView && v != mFooterView) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		View content = getContentView();
		// With a height that is not exact, such as wrap_content, the view shrinks to the content's
		// measured height plus padding and never grows past LinearLayout's own result.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && content != null) {
			h = Math.min(h, content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
			setMeasuredDimension(w, h);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// Header and footer get their fixed heights at full width; the content gets exactly
			// the inner size, so it fills the view whatever LinearLayout split.
			int ch = v == mHeaderView ? mHeaderHeight : v == mFooterView ? mFooterHeight
					: h - getPaddingTop() - getPaddingBottom();
			int cw = v == mHeaderView || v == mFooterView ? w : w - getPaddingLeft() - getPaddingRight();
			v.measure(MeasureSpec.makeMeasureSpec(Math.max(0, cw), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, ch), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v == mHeaderView) {
				// The header is above the top edge and the footer below the bottom edge, so each
				// shows only when scrollY moves past 0.
				v.layout(0, -mHeaderHeight, w, 0);
			} else if (v == mFooterView) {
				v.layout(0, h, w, h + mFooterHeight);
			} else {
				v.layout(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mLastY;
			// mLastY is reset here so that onTouchEvent measures the pull from the point where the
			// drag was taken over.
			if (Math.abs(dy) > mTouchSlop && canPull(dy)) {
				mLastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mLastY;
			mLastY = y;
			// The pull state can still be NONE when events come straight here, for example when no
			// child took ACTION_DOWN; then a pull starts only if canPull allows.
			if (mPullState == PULL_NONE && !canPull(dy)) {
				return true;
			}
			// The scroll follows the finger at half speed: a 100px drag down moves scrollY by -50.
			int scroll = getScrollY() - dy / 2;
			if (mPullState == PULL_DOWN) {
				// Clamped to -2*mHeaderHeight..0 and ready from -mHeaderHeight: with a 150px
				// header, ready at -150 and stopped at -300.
				scroll = Math.min(0, Math.max(scroll, -2 * mHeaderHeight));
				mHeaderView.setState(scroll <= -mHeaderHeight ? AbListViewHeader.STATE_READY
						: AbListViewHeader.STATE_NORMAL);
			} else {
				scroll = Math.max(0, Math.min(scroll, 2 * mFooterHeight));
				mFooterView.setState(scroll >= mFooterHeight ? AbListViewFooter.STATE_READY
						: AbListViewFooter.STATE_NORMAL);
			}
			scrollTo(0, scroll);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = mPullState;
			mPullState = PULL_NONE;
			// A release past the full header or footer height starts the action, which keeps the
			// view scrolled; any other pull resets both texts and scrolls back.
			if (state == PULL_DOWN && getScrollY() <= -mHeaderHeight) {
				headerRefreshing();
			} else if (state == PULL_UP && getScrollY() >= mFooterHeight) {
				footerLoading();
			} else if (state != PULL_NONE) {
				mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
				mFooterView.setState(AbListViewFooter.STATE_NORMAL);
				scrollTo(0, 0);
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** Whether a drag by dy starts a pull; sets the pull state when it does. */
	private boolean canPull(int dy) {
		View content = getContentView();
		// No new pull starts while a refresh or load is running, or when there is no content to
		// check.
		if (mHeaderRefreshing || mFooterLoading || content == null) {
			return false;
		}
		// When canScrollVertically(-1) is false the content is at its top, so a downward drag
		// pulls the header; the check on the next line is the same test at the bottom.
		if (dy > 0 && mEnablePullRefresh && !content.canScrollVertically(-1)) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (dy < 0 && mEnableLoadMore && !content.canScrollVertically(1)) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}
}
