package com.evbevan.www.widget.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 下拉刷新 / 上拉加载布局。三个子视图依次为：头部、实现 {@link Pullable} 的内容、尾部。
 * 内容可下拉时拉过头部高度松手进入 REFRESHING 并回调 onRefresh，可上拉时拉过尾部高度松手进入
 * LOADING 并回调 onLoadMore；完成后调用 refreshFinish / loadmoreFinish 收回。
 */
public class PullToRefreshLayout extends RelativeLayout {
	public static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3, LOADING = 4;
	public static final int SUCCEED = 0, FAIL = 1;
	/** 手指移动距离与视图移动距离之比 */
	private static final float RATIO = 2;

	private int state = INIT;
	private OnRefreshListener mListener;
	private float pullDownY, pullUpY, lastY;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public int getState() {
		return state;
	}

	/** 刷新结束，result 为 SUCCEED 或 FAIL */
	public void refreshFinish(int result) {
		reset();
	}

	/** 加载结束，result 为 SUCCEED 或 FAIL */
	public void loadmoreFinish(int result) {
		reset();
	}

	/** 如同下拉到位后松手 */
	public void autoRefresh() {
		if (state == INIT) {
			pullDownY = getChildAt(0).getMeasuredHeight();
			state = RELEASE_TO_REFRESH;
			release();
		}
	}

	/** 如同上拉到位后松手 */
	public void autoLoad() {
		if (state == INIT) {
			pullUpY = getChildAt(2).getMeasuredHeight();
			state = RELEASE_TO_LOAD;
			release();
		}
	}

	private void reset() {
		state = INIT;
		pullDownY = 0;
		pullUpY = 0;
		requestLayout();
	}

	private void release() {
		if (state == RELEASE_TO_REFRESH) {
			state = REFRESHING;
			pullDownY = getChildAt(0).getMeasuredHeight();
			requestLayout();
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		} else if (state == RELEASE_TO_LOAD) {
			state = LOADING;
			pullUpY = getChildAt(2).getMeasuredHeight();
			requestLayout();
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		} else if (state == INIT) {
			reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (state == REFRESHING || state == LOADING || getChildCount() < 3) {
			return super.dispatchTouchEvent(ev);
		}
		Pullable pullable = (Pullable) getChildAt(1);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - lastY) / RATIO;
			lastY = ev.getY();
			if (pullUpY == 0 && (pullDownY > 0 || (dy > 0 && pullable.canPullDown()))) {
				pullDownY = Math.max(0, pullDownY + dy);
				state = pullDownY >= getChildAt(0).getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT;
			} else if (pullDownY == 0 && (pullUpY > 0 || (dy < 0 && pullable.canPullUp()))) {
				pullUpY = Math.max(0, pullUpY - dy);
				state = pullUpY >= getChildAt(2).getMeasuredHeight() ? RELEASE_TO_LOAD : INIT;
			}
			if (pullDownY > 0 || pullUpY > 0) {
				requestLayout();
				// 拉动中，内容本身不再处理这次移动
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() < 3) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		int offset = (int) (pullDownY - pullUpY);
		View head = getChildAt(0), content = getChildAt(1), foot = getChildAt(2);
		head.layout(0, offset - head.getMeasuredHeight(), head.getMeasuredWidth(), offset);
		content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
		foot.layout(0, offset + content.getMeasuredHeight(), foot.getMeasuredWidth(),
				offset + content.getMeasuredHeight() + foot.getMeasuredHeight());
	}
}
