/*
 * Flattens sections into list positions: each section is one header row followed by
 * getCountForSection rows. Every position lookup walks the sections from the first one, so
 * getItem, getItemId and getView each take time proportional to the number of sections. Header
 * rows are a separate view type and are reported as not enabled.
 */
package com.evbevan.www.widget.pinned;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的Adapter：每组先是一行组头（getSectionHeaderView），接着是该组的各行（getItemView）。
 * 列表位置与（组，组内位置）之间的换算在这里完成。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0, TYPE_ITEM = 1;

	public SectionedBaseAdapter() {
	}

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/** position 所在的组 */
	public int getSectionForPosition(int position) {
		// Example with section sizes 2 and 3: positions 0 and 3 are headers, positions 1 to 2
		// belong to section 0, positions 4 to 6 belong to section 1, and getCount is 7. Position 4
		// passes end 3 and stops at end 7, so it returns section 1.
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		return -1;
	}

	/** position 在组内的位置；组头为 -1 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				// Subtracting 1 skips the header row, so a header yields -1, and position 4 in the
				// example above yields 4 - 3 - 1 = 0.
				return position - start - 1;
			}
			start = end;
		}
		// Positions past the end also give -1, so isSectionHeader reports them as headers.
		return -1;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public Object getItem(int position) {
		return isSectionHeader(position) ? null
				: getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return isSectionHeader(position) ? -1
				: getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}
}
