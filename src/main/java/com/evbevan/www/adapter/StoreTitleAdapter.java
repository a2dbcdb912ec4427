/*
 * Adapts a list of ClassifyLeft.buttons to tab cells in a grid, each cell showing the button's
 * text. The single index selectPosition decides which cell gets the visible marker and the
 * highlight colour; every other cell is reset to the plain style. Changing the selection only
 * updates the stored index, and cells show it when they are next drawn.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.ClassifyLeft;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.UtilTookis;

import java.util.ArrayList;

/**
 * Tab strip adapter. The tab whose index equals selectPosition is drawn selected, with its marker
 * visible and blue text. All other tabs are grey with no marker.
 */
public class StoreTitleAdapter extends MyBaseAdapter {
	private ArrayList<ClassifyLeft.buttons> buttons;
	private Context context;
	private int selectPosition;
	/**
	 * Stored from the constructor but not read anywhere in this class.
	 */
	private GridView gridView;

	public StoreTitleAdapter(GridView gridView, int selectPosition, Context context,
			ArrayList<ClassifyLeft.buttons> buttons) {
		super(context);
		this.context = context;
		this.buttons = buttons;
		this.gridView = gridView;
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 cells, so getView is never reached with a null list.
		return (buttons != null && buttons.size() > 0) ? buttons.size() : 0;
	}

	/**
	 * Stores the index only and triggers no redraw, so cells keep their old look until the adapter
	 * is refreshed. An index outside 0..count-1 leaves every cell unselected.
	 */
	public void setSelectPosition(int position) {
		selectPosition = position;
	}

	@Override
	public Object getItem(int position) {
		return (buttons != null && buttons.size() > 0) ? buttons.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup vg) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.store_title_item, null);
			holder.title = (TextView) view.findViewById(R.id.store_title_item);
			holder.img = (ImageView) view.findViewById(R.id.store_title_tab);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.title.setText(buttons.get(i).getTxt());
		// Both branches set the marker visibility and the text colour, so a recycled cell cannot
		// keep the previous cell's selected styling.
		if (i == selectPosition) {
			holder.img.setVisibility(View.VISIBLE);
			holder.title.setTextColor(UtilTookis.parseColorFromxml(context, R.color.base_font_blue));
		} else {
			holder.img.setVisibility(View.GONE);
			holder.title.setTextColor(Color.parseColor("#808080"));
		}
		return view;
	}

	private class ViewHolder {

		TextView title;
		ImageView img;
		LinearLayout layout;
	}
}
