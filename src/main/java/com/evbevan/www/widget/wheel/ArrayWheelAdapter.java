/*
 * Supplies WheelView with one single-line, centred, 16sp black TextView per string in the given
 * list, and reuses the cached view when it is a TextView. Positions outside the list get no view,
 * because getEmptyItem returns null. Observers are held in a DataSetObservable.
 */
package com.evbevan.www.widget.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Wheel adapter showing a list of texts, one centred line each.
 */
public class ArrayWheelAdapter implements WheelViewAdapter {
	private Context context;
	private List<String> items;
	private DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Every style property is set again on a reused view, so a cached view ends up in the same
		// state as a new one. The padding is 8dp, for example 16 px at density 2.
		TextView tv = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.BLACK);
		tv.setSingleLine(true);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setText(items.get(index));
		return tv;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
