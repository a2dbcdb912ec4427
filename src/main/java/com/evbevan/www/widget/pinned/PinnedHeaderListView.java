/*
 * Draws, on top of the list, the header of the section that holds the first visible row, whenever
 * a SectionedBaseAdapter is set. The header view is requested from the adapter only when that
 * section changes or after a data change resets pinnedSection to -1. It is then measured, laid out
 * and drawn by hand after the rows, without ever becoming a child of the list.
 */
package com.evbevan.www.widget.pinned;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 配合 {@link SectionedBaseAdapter} 的列表：当前第一个可见行所在组的组头固定画在列表顶部，
 * 下一组的组头滚上来时把它推上去。
 */
public class PinnedHeaderListView extends ListView {
	private SectionedBaseAdapter sectionAdapter;
	private View pinnedHeader;
	private int pinnedSection = -1;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			pinnedSection = -1;
		}

		@Override
		public void onInvalidated() {
			pinnedSection = -1;
		}
	};

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (sectionAdapter != null) {
			sectionAdapter.unregisterDataSetObserver(observer);
		}
		sectionAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		if (sectionAdapter != null) {
			sectionAdapter.registerDataSetObserver(observer);
		}
		pinnedSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Gives the adapter position of the first visible row. The list's own header views are not
		// in the sectioned adapter, so while one of them is at the top this value is negative and
		// nothing is pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (sectionAdapter == null || getChildCount() == 0 || first < 0 || first >= sectionAdapter.getCount()) {
			return;
		}
		int section = sectionAdapter.getSectionForPosition(first);
		if (section != pinnedSection || pinnedHeader == null) {
			pinnedHeader = sectionAdapter.getSectionHeaderView(section, section == pinnedSection ? pinnedHeader : null, this);
			pinnedSection = section;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// A positive layout height is used exactly; otherwise the header takes its natural height.
		int heightSpec = pinnedHeader.getLayoutParams() != null && pinnedHeader.getLayoutParams().height > 0
				? MeasureSpec.makeMeasureSpec(pinnedHeader.getLayoutParams().height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
		// 下一组的组头进入顶部区域时，固定组头随之上移
		int offset = 0;
		View next = getChildAt(1);
		// When the next row is a section header whose top has entered the pinned header's height,
		// the pinned header moves up by the overlap. Example: a 40 px header with the next
		// header's top at 25 gives an offset of -15.
		if (next != null && first + 1 < sectionAdapter.getCount() && sectionAdapter.isSectionHeader(first + 1)
				&& next.getTop() < pinnedHeader.getMeasuredHeight()) {
			offset = next.getTop() - pinnedHeader.getMeasuredHeight();
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		canvas.clipRect(0, 0, width, pinnedHeader.getMeasuredHeight());
		pinnedHeader.draw(canvas);
		canvas.restore();
	}
}
