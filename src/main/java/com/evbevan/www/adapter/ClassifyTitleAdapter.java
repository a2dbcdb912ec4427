/*
 * Renders a row of category buttons and colours the one at location blue and the rest grey.
 * Buttons whose type is "order" also show a pair of up/down arrows, and for the selected one the
 * value field picks which arrow pair is drawn. setLocation records the previous position, stores
 * the new position and value, and calls notifyDataSetChanged to redraw every row.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.ClassifyLeft;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.UtilTookis;

import java.util.ArrayList;

public class ClassifyTitleAdapter extends MyBaseAdapter {

	private ArrayList<ClassifyLeft.buttons> buttonses;

	private Context context;
	/**
	 * Starts at 0, so the first button is highlighted until setLocation is called.
	 */
	public int location=0;
	private Integer oldLocation;
	private int value;
	private Boolean judge;
	
	public ClassifyTitleAdapter(Context context,
			ArrayList<ClassifyLeft.buttons> buttonses,int value) {
		super(context);
		this.buttonses = buttonses;
		this.context = context;
		this.value = value;
	}

	@Override
	public int getCount() {
		return (buttonses != null && buttonses.size() > 0) ? buttonses.size() : 0;
	}
	
	/**
	 * Callers should change the selection through this method rather than through the public
	 * field, because only this path triggers a redraw.
	 */
	public void setLocation(int location ,int value){
		oldLocation = this.location;
		this.location = location;
		this.value = value;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return (buttonses != null && buttonses.size() > 0) ? buttonses.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.title_classify_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.grid_title_item);
			holder.arrowsUp = (ImageView) convertView.findViewById(R.id.arrows_title_grid_up);
			holder.arrowsDown = (ImageView) convertView.findViewById(R.id.arrows_title_grid_down);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.up_down_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.title.setText(this.buttonses.get(position).getTxt());
		
		// The type is compared with equals on the returned value, so a button with a null type
		// throws here.
		if(this.buttonses.get(position).getType().equals("order")){
			// A recycled row of another button type may have its arrow layout hidden.
			holder.layout.setVisibility(View.VISIBLE);
			if(position == location){
				// For the selected order button, value 1 and any other value draw opposite arrow
				// drawables; the title is blue either way.
				if(value == 1){
					holder.arrowsUp.setBackgroundResource(R.drawable.fb_icon_default_49_up);
					holder.arrowsDown.setBackgroundResource(R.drawable.sttus_icon);
					holder.title.setTextColor(UtilTookis.parseColorFromxml(context,R.color.base_font_blue));
				}else {
					holder.title.setTextColor(UtilTookis.parseColorFromxml(context,R.color.base_font_blue));
					holder.arrowsUp.setBackgroundResource(R.drawable.sttus_icon_up);
					holder.arrowsDown.setBackgroundResource(R.drawable.fb_icon_default_49);
				}
			}else if(position != location){
				holder.arrowsUp.setBackgroundResource(R.drawable.sttus_icon_up);
				holder.title.setTextColor(Color.parseColor("#808080"));
				holder.arrowsDown.setBackgroundResource(R.drawable.sttus_icon);
			}
		}else {
			// Non-order buttons hide the arrow layout and only change text colour.
			holder.layout.setVisibility(View.GONE);
			if(position == location){
				holder.title.setTextColor(UtilTookis.parseColorFromxml(context,R.color.base_font_blue));
			}else {
				holder.title.setTextColor(Color.parseColor("#808080"));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		ImageView arrowsUp,arrowsDown;
		LinearLayout layout;
	}
}
