/*
 * Draws the adapter's items in a vertical column with currentItem centred between two lines,
 * without any child views: each frame it gets item views from the adapter, lays them out by hand
 * and draws them shifted by scrollingOffset. Drags, flings and the settling animation all go
 * through doScroll. It turns each whole item height of offset into a change of currentItem,
 * reported to the changing listeners, and keeps the remainder. justify() then animates to the
 * nearest item, and taps report the item under the finger.
 */
package com.evbevan.www.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: a vertical list of the adapter's items with the current item in the middle band. A drag or
 * fling scrolls it; when the motion stops it settles on the nearest item. A tap reports the item
 * under the finger to the clicking listeners.
 */
public class WheelView extends View {
	private WheelViewAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;
	/** Pixels the items are shifted from their rest place; positive moves them down. */
	private int scrollingOffset = 0;
	/**
	 * Holds the scroller position already applied by the animator; it is reset to 0 before each
	 * fling or settle, because both start at 0.
	 */
	private int lastScrollY;
	private int dragApplied;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private LinearLayout itemsParent;
	/**
	 * Keeps the item views from the last frame, one per drawing slot, which are passed back to the
	 * adapter as cachedView for the same slot.
	 */
	private View[] cached = new View[0];
	private Paint linePaint = new Paint();
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(currentItem);
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		itemsParent = new LinearLayout(context);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				dragApplied = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Measured from the down point, so no fraction of a pixel is lost between moves.
				int total = (int) (e2.getY() - e1.getY());
				// Applies only the part not yet applied: moving 10 px and then 25 px from the down
				// point applies 10 px and then 15 px.
				doScroll(total - dragApplied);
				dragApplied = total;
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				animateScroller();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (adapter == null || itemHeight == 0) {
					return false;
				}
				// Top of the current item's band; the tapped index is counted in item heights from
				// there. Example: in a 250 px view with 50 px items and no offset, top is 100, and
				// a tap at y 40 gives floor(-60 / 50) = -2.
				int top = (getHeight() - itemHeight) / 2 + scrollingOffset;
				int index = currentItem + (int) Math.floor((e.getY() - top) / (float) itemHeight);
				if (index >= 0 && index < adapter.getItemsCount()) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(WheelView.this, index);
					}
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		cached = new View[0];
		// While itemHeight is 0, doScroll and taps do nothing until measuring or drawing computes
		// it again.
		itemHeight = 0;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Keeps the old index if it still fits; with no items this yields 0, and the change is set
		// directly without notifying listeners.
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index (kept within the items) and tells the changing listeners if it moved. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		index = Math.max(0, Math.min(index, count - 1));
		// Drops any partial scroll, so doScroll has to restore its remainder after calling this.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void doScroll(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so rest has the sign of the offset. Example with
		// 50 px items at currentItem 4: an offset of +120 gives item 2 and rest 20, and an offset
		// of -70 gives item 5 and rest -20.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		int rest = scrollingOffset - steps * itemHeight;
		// At the first or last item the motion stops: the index is clamped and no remainder is
		// kept beyond that end.
		if (pos < 0 || (pos == 0 && rest > 0)) {
			pos = 0;
			rest = 0;
		} else if (pos > count - 1 || (pos == count - 1 && rest < 0)) {
			pos = count - 1;
			rest = 0;
		}
		setCurrentItem(pos);
		scrollingOffset = rest;
		invalidate();
	}

	/** Settles on the nearest item once the finger is up and no fling runs. */
	private void justify() {
		if (scrollingOffset != 0 && itemHeight != 0) {
			// Past half an item the wheel completes the step, otherwise it springs back. Example
			// with 50 px items: an offset of 30 scrolls 20 more to 50, which doScroll turns into
			// one item up; an offset of 20 scrolls back to 0.
			int target = Math.abs(scrollingOffset) > itemHeight / 2
					? (scrollingOffset > 0 ? itemHeight : -itemHeight) : 0;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, target - scrollingOffset, 200);
			animateScroller();
		}
	}

	/** Runs the fling or settle on animation frames until the scroller is done. */
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				// A finished fling ends in justify. A finished settle has left the offset at 0, so
				// justify starts nothing and the loop stops.
				if (scroller.isFinished()) {
					justify();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	private void animateScroller() {
		removeCallbacks(animator);
		postOnAnimation(animator);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// While a fling runs, justify is left to the animator, which calls it when the fling
			// ends.
			if (scroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	private View itemView(int slot, int index) {
		View cachedView = cached[slot];
		View v = index >= 0 && index < adapter.getItemsCount()
				? adapter.getItem(index, cachedView, itemsParent)
				: adapter.getEmptyItem(cachedView, itemsParent);
		if (v != null && v.getLayoutParams() == null) {
			// A view relaid out after setText needs layout params, even though no parent holds it.
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		cached[slot] = v;
		return v;
	}

	private int measureItemHeight() {
		int min = (int) (36 * getResources().getDisplayMetrics().density);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return min;
		}
		// Item 0, measured at its natural size, sets the height of every item, with 36dp as the
		// minimum.
		View v = adapter.getItem(0, null, itemsParent);
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return Math.max(min, v.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemHeight = measureItemHeight();
		int width = (int) (100 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		if (itemHeight == 0) {
			itemHeight = measureItemHeight();
		}
		// Adds one slot beyond the visible half on each side so that items sliding in during a
		// scroll are drawn: 5 visible items give half 3 and 7 slots, covering currentItem - 3 to
		// currentItem + 3.
		int half = visibleItems / 2 + 1;
		if (cached.length != half * 2 + 1) {
			cached = new View[half * 2 + 1];
		}
		int width = getWidth();
		int centerTop = (getHeight() - itemHeight) / 2;
		for (int slot = 0; slot < cached.length; slot++) {
			int index = currentItem - half + slot;
			View v = itemView(slot, index);
			if (v == null) {
				continue;
			}
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			v.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(0, centerTop + (index - currentItem) * itemHeight + scrollingOffset);
			v.draw(canvas);
			canvas.restore();
		}
		// The two lines mark the top and the bottom of the centre item's band.
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
	}
}
