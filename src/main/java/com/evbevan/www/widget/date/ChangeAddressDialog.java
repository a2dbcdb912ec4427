/*
 * A dialog at the bottom of the screen with two wheels. keys is a copy of the map's key order
 * taken at construction, and the left wheel's index selects one key. timesOf looks up that key's
 * list, and showTimes rebuilds the right wheel from its labels. On 确定, both wheels are read again
 * through the same lookup, so the Times passed on is the one at the right wheel's current index.
 */
package com.evbevan.www.widget.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Delivery;
import com.evbevan.www.widget.wheel.ArrayWheelAdapter;
import com.evbevan.www.widget.wheel.OnWheelChangedListener;
import com.evbevan.www.widget.wheel.OnWheelClickedListener;
import com.evbevan.www.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Two-wheel picker: the left wheel lists the map's keys in the map's order, the right wheel the
 * labels of the List<Delivery.SendTimes.Times> stored under the chosen key. 确定 hands the key and
 * the chosen Times to the listener; 取消 just closes.
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {
	private Map<String, Object> map;
	private String title;
	private List<String> keys;
	private WheelView leftWheel;
	private WheelView rightWheel;
	private OnAddressCListener addressListener;

	public interface OnAddressCListener {
		void onClick(String province, Delivery.SendTimes.Times times);
	}

	public ChangeAddressDialog(Context context, Map<String, Object> map, String title) {
		super(context, R.style.CustomDialog);
		this.map = map;
		this.title = title;
		// The key order is fixed here, while each key's list is looked up in map every time it is
		// needed.
		this.keys = new ArrayList<String>(map.keySet());
	}

	public ChangeAddressDialog(Context context, Map<String, Object> map) {
		this(context, map, "选择送达时间");
	}

	public void setAddresskListener(OnAddressCListener listener) {
		this.addressListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_address);
		Window window = getWindow();
		// Anchors the dialog at the bottom, full width and as tall as its content.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) findViewById(R.id.cad_title)).setText(title);
		leftWheel = (WheelView) findViewById(R.id.cad_left);
		rightWheel = (WheelView) findViewById(R.id.cad_right);
		leftWheel.setVisibleItems(5);
		rightWheel.setVisibleItems(5);
		leftWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), keys));
		leftWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each key change rebuilds the right wheel with that key's labels and moves it
				// back to the first entry.
				showTimes(newValue);
			}
		});
		OnWheelClickedListener clickToItem = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// Tapping an item makes it the current one.
				wheel.setCurrentItem(itemIndex);
			}
		};
		leftWheel.addClickingListener(clickToItem);
		rightWheel.addClickingListener(clickToItem);
		// Shows the first key's times at start; an empty map gives an empty right wheel.
		showTimes(0);
		findViewById(R.id.cad_ok).setOnClickListener(this);
		findViewById(R.id.cad_cancel).setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private List<Delivery.SendTimes.Times> timesOf(int keyIndex) {
		// An out-of-range index, or a key with no list, gives an empty list so callers can loop
		// and check sizes without null checks.
		if (keyIndex < 0 || keyIndex >= keys.size()) {
			return new ArrayList<Delivery.SendTimes.Times>();
		}
		List<Delivery.SendTimes.Times> list = (List<Delivery.SendTimes.Times>) map.get(keys.get(keyIndex));
		return list == null ? new ArrayList<Delivery.SendTimes.Times>() : list;
	}

	private void showTimes(int keyIndex) {
		List<String> labels = new ArrayList<String>();
		for (Delivery.SendTimes.Times t : timesOf(keyIndex)) {
			labels.add(t.getLabel());
		}
		rightWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), labels));
		rightWheel.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cad_ok) {
			int left = leftWheel.getCurrentItem();
			List<Delivery.SendTimes.Times> times = timesOf(left);
			int right = rightWheel.getCurrentItem();
			// If the chosen key has no times, right 0 >= size 0, so the dialog stays open and the
			// listener is not called.
			if (right >= times.size()) {
				return;
			}
			// The dialog is dismissed before the listener runs.
			dismiss();
			if (addressListener != null) {
				addressListener.onClick(keys.get(left), times.get(right));
			}
		} else {
			dismiss();
		}
	}
}
