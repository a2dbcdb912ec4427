/*
 * Lists category names from a string list and gives the selected one the shop_click background.
 * The selected index is a static field, so every instance shares it and it survives rebuilding the
 * adapter. setSelectPosition changes the index and redraws.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.global.MyBaseAdapter;

import java.util.List;

/**
 * 商品分类的适配器
 *
 */
public class ShopLeftAdapter extends MyBaseAdapter{

	private List<String> leftData;
    /**
     * Starts at 0, so the first category is highlighted until another is selected.
     */
    private static int pos=0;
	public ShopLeftAdapter(Context context,List<String> leftData) {
		super(context);
		this.leftData = leftData;
	}

	@Override
	public int getCount() {
		return leftData.size();
	}

	@Override
	public Object getItem(int position) {
		return leftData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.shop_left, null);
			viewHolder.leftText = (TextView) view.findViewById(R.id.left_content);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.leftText.setText(leftData.get(position));
        if (pos == position) {
            viewHolder.leftText.setBackgroundResource(R.drawable.shop_click);
        } else {
            // Rows are recycled, so the background is cleared explicitly; otherwise a reused view
            // could keep the highlight from its previous position.
            viewHolder.leftText.setBackgroundResource(0);
        }
		return view;
	}

	static class ViewHolder {
		TextView leftText;
	}
	

    public void setSelectPosition(int position) {
        pos = position;
        
        notifyDataSetChanged();
    }
}
