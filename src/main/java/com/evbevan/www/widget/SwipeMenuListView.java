/*
 * Wraps every row of the caller's adapter in a MenuLayout that places the row's content and a
 * strip of buttons side by side, with the strip just past the right edge, so scrolling the row
 * left reveals it. Touch handling follows one gesture at a time through downX/downY, touchView,
 * startScroll and state. A down picks the row, a mostly horizontal move past the touch slop turns
 * into a swipe that scrolls that row, and the up snaps it open or shut. openView is the one row
 * left open. Touching elsewhere only closes it, and a recycled row is always reset to closed.
 */
package com.evbevan.www.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可侧滑出菜单的ListView：每行向左滑动露出由 {@link SwipeMenuCreator} 创建的菜单，点击菜单项回调
 * {@link OnMenuItemClickListener}（返回 false 时菜单随即关闭）。同一时间只有一行菜单打开；
 * 触摸其它行或本行内容区会先关闭它。高度不受限时（嵌在列表行里）按全部行测量。
 */
public class SwipeMenuListView extends ListView {
	/**
	 * NONE: no swipe decided yet; SWIPE: this gesture scrolls touchView; BLOCKED: this gesture
	 * only closed the open menu, so the rest of it is swallowed until up or cancel.
	 */
	private static final int STATE_NONE = 0, STATE_SWIPE = 1, STATE_BLOCKED = 2;

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Row under the current down, or null if it cannot swipe; startScroll is its offset at that
	 * moment, so a drag can continue from a row that is already open.
	 */
	private MenuLayout touchView;
	private MenuLayout openView;
	private float downX, downY;
	private int startScroll;
	private int state;

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A row built for the previous adapter must not still count as open.
		openView = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** 打开 position 行的菜单（该行须在屏幕上） */
	public void smoothOpenMenu(int position) {
		// getChildAt takes an index among the visible children, so a position that is off screen
		// yields no MenuLayout and nothing opens.
		View v = getChildAt(position - getFirstVisiblePosition());
		if (v instanceof MenuLayout && ((MenuLayout) v).canSwipe()) {
			smoothCloseMenu();
			openView = (MenuLayout) v;
			openView.setOpen(true);
		}
	}

	/** 关闭打开着的菜单 */
	public void smoothCloseMenu() {
		if (openView != null) {
			openView.setOpen(false);
			openView = null;
		}
	}

	/** 如同手指侧滑打开 position 行并点击第 index 个菜单项；该行不在屏幕上或没有该项时返回 false */
	public boolean performMenuItemClick(int position, int index) {
		smoothOpenMenu(position);
		View v = getChildAt(position - getFirstVisiblePosition());
		// openView equals this row only if smoothOpenMenu just opened it, so a row that cannot
		// swipe, or one that is off screen, returns false here.
		if (v != openView || index >= openView.menuView.getChildCount()) {
			return false;
		}
		// performClick runs the button's listener, which is onItemClick, so the listener's return
		// value decides whether the menu stays open.
		return openView.menuView.getChildAt(index).performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unbounded height is replaced by a very large AT_MOST bound, so the list measures its
		// rows and reports their total height; the shift keeps the value inside MeasureSpec's size
		// bits.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			state = STATE_NONE;
			// Outside any row, pointToPosition gives -1, which makes the index negative and v
			// null.
			View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			// The open row shows its menu from x = width - scrollX. For example, with width 1080
			// and scroll 300 the menu starts at 780, so a down at x 500 counts as a touch on the
			// content and only closes the menu.
			if (openView != null && (v != openView || downX < v.getWidth() - v.getScrollX())) {
				// 有菜单打开时，触摸别处只是关闭菜单
				smoothCloseMenu();
				state = STATE_BLOCKED;
				// Intercepting sends the rest of the gesture to onTouchEvent, where BLOCKED
				// swallows it, so the row underneath gets no click.
				return true;
			}
			// A down on the open row's menu reaches this line, so its buttons can still be clicked
			// or dragged shut.
			touchView = v instanceof MenuLayout && ((MenuLayout) v).canSwipe() ? (MenuLayout) v : null;
			startScroll = touchView == null ? 0 : touchView.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startSwipe(MotionEvent ev) {
		if (state != STATE_NONE || touchView == null) {
			return false;
		}
		float dx = Math.abs(ev.getX() - downX);
		// Both the touch slop and the vertical distance must be exceeded. For example, with slop
		// 16, dx 20 and dy 25, the gesture stays a vertical scroll.
		if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			state = STATE_SWIPE;
			if (getParent() != null) {
				// Stops scrolling parents from taking over once the row is being dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (state == STATE_BLOCKED) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				state = STATE_NONE;
			}
			return true;
		}
		// Handles a move that arrives here directly because no child consumed the down.
		if (action == MotionEvent.ACTION_MOVE && state == STATE_NONE && startSwipe(ev)) {
			// 已交给侧滑处理，取消列表自己的点击/滚动
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (state == STATE_SWIPE) {
			if (action == MotionEvent.ACTION_MOVE) {
				// Moving left raises the scroll. For example, startScroll 0, a down at 600 and a
				// finger now at 450 give swipeTo(150).
				touchView.swipeTo(startScroll + (int) (downX - ev.getX()));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// The row opens only on a real up past half the menu. With a 300-wide menu, a
				// scroll of 160 opens it and 140 closes it; a cancel always closes it.
				boolean open = action == MotionEvent.ACTION_UP && touchView.getScrollX() > touchView.menuView.getWidth() / 2;
				touchView.setOpen(open);
				openView = open ? touchView : null;
				state = STATE_NONE;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void onItemClick(MenuLayout layout, int index) {
		boolean keepOpen = onMenuItemClickListener != null
				&& onMenuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
		if (!keepOpen) {
			layout.setOpen(false);
			if (openView == layout) {
				openView = null;
			}
		}
	}

	/** 一行：内容视图 + 其右侧的菜单，向左滚动露出菜单 */
	private class MenuLayout extends ViewGroup {
		View content;
		/**
		 * Built once from the SwipeMenu; a recycled layout keeps these buttons.
		 */
		final LinearLayout menuView;
		final SwipeMenu menu;
		int position;
		boolean swipeEnabled;

		MenuLayout(Context context, View content, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			this.content = content;
			addView(content);
			menuView = new LinearLayout(context);
			// Each item becomes one TextView, and i is also the index passed to the click
			// listener.
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItem(i);
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.getTitle());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				tv.setTextColor(item.getTitleColor());
				if (item.getBackground() != 0) {
					tv.setBackgroundResource(item.getBackground());
				}
				final int index = i;
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(MenuLayout.this, index);
					}
				});
				menuView.addView(tv, new LinearLayout.LayoutParams(
						item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		void setContent(View c) {
			// The content is put back at index 0 so that menuView stays after it.
			removeView(content);
			content = c;
			addView(c, 0);
		}

		boolean canSwipe() {
			return swipeEnabled && menuView.getChildCount() > 0;
		}

		void swipeTo(int x) {
			// Clamps to the range 0..menu width; with a 300-wide menu, 420 becomes 300 and -50
			// becomes 0.
			scrollTo(Math.max(0, Math.min(x, menuView.getWidth())), 0);
		}

		void setOpen(boolean open) {
			// Jumps straight to fully open or fully closed.
			scrollTo(open ? menuView.getMeasuredWidth() : 0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
			int height = content.getMeasuredHeight();
			// Unbounded width lets the buttons take their wrapped or fixed widths; their height is
			// exactly the content's height.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			content.layout(0, 0, w, h);
			// Lays the menu out just past the right edge, so it shows only when the row is
			// scrolled left.
			menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
		}
	}

	/** 把外部Adapter的每行包进 MenuLayout */
	private class MenuAdapter extends BaseAdapter {
		/**
		 * Every call except getView is passed straight to this adapter, so counts, ids, view types
		 * and change notices are the caller's own.
		 */
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuLayout layout;
			// The caller's adapter gets the row's old content view back to reuse.
			if (convertView instanceof MenuLayout) {
				layout = (MenuLayout) convertView;
				View c = adapter.getView(position, layout.content, parent);
				if (c != layout.content) {
					layout.setContent(c);
				}
			} else {
				SwipeMenu menu = new SwipeMenu();
				// The creator sees the row's view type, so each type can get its own buttons.
				menu.setViewType(adapter.getItemViewType(position));
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				layout = new MenuLayout(getContext(), adapter.getView(position, null, parent), menu);
			}
			layout.position = position;
			// Swiping is on unless the adapter is a BaseSwipListAdapter that turns it off for this
			// position.
			layout.swipeEnabled = !(adapter instanceof BaseSwipListAdapter)
					|| ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
			// A recycled row may have been open while it showed another position.
			layout.setOpen(false);
			if (openView == layout) {
				openView = null;
			}
			return layout;
		}
	}
}
