/*
 * Draws one dot per page of a bound ViewPager, filling the dot at mCurrentPage and outlining the
 * others. setViewPager makes this view the pager's page change listener, and each page event is
 * passed on to the optional listener from setOnPageChangeListener. onPageSelected also updates
 * mCurrentPage and redraws. Sizes come from the screen density: the radius is 3dp, the outline is
 * 1dp, and dot centres are 4 radii apart.
 */
package com.evbevan.www.widget.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the bound ViewPager, the current page's dot filled. It listens to
 * the pager itself and passes every page event on to the listener set here.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mRadius;
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		mRadius = 3 * d;
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.DKGRAY);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(d);
		mPaintStroke.setColor(Color.GRAY);
	}

	private int getCount() {
		// With no pager or no adapter the count is 0, so onDraw draws nothing and onMeasure sizes
		// the view for one dot.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float step = mRadius * 4;
		// Gives the x of the first dot so that the row is centred. Example at density 2 (radius 6,
		// step 24) with 3 pages in a 100 px wide view: left = (100 - 48) / 2 = 26, so the dots sit
		// at 26, 50 and 74.
		float left = (getWidth() - step * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Asks for 4 radii per dot plus padding, and in height for the dot diameter plus 1 px;
		// resolveSize lets the parent's spec override both.
		int w = (int) (getPaddingLeft() + getPaddingRight() + Math.max(count, 1) * mRadius * 4);
		int h = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 1);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Requires setViewPager to have been called first, because mViewPager is dereferenced
		// without a check.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
