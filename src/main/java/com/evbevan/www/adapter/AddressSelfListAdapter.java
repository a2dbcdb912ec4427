/*
 * Lists pickup points (PackageDeliver) with labelled opening hours, phone and address, and returns
 * the tapped point to the calling screen. A tap packs the point's id, address, name, tel and
 * remark as string extras, sets result code 400 on the hosting activity and finishes it. The
 * adapter must therefore be created with an Activity context.
 */
package com.evbevan.www.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.PackageDeliver;
import com.evbevan.www.global.MyBaseAdapter;

import java.util.List;

public class AddressSelfListAdapter extends MyBaseAdapter {
	private Context context;
	private List<PackageDeliver> pointList;
	private Boolean judge;

	public AddressSelfListAdapter(Context context,
			List<PackageDeliver> pointList) {
		super(context);
		this.context = context;
		this.pointList = pointList;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0.
		return (pointList != null && pointList.size() > 0) ? pointList.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return pointList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null list inflates the placeholder layout instead of an item row.
		if (convertView == null && pointList == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.null_layout, null);
			convertView.setTag(holder);
		} else if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.address_self_list_item, null);
			holder.addressName = (TextView) convertView
					.findViewById(R.id.address_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.phoneAddress = (TextView) convertView
					.findViewById(R.id.phone_address);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// pd is final so the click listener can capture it; each bind replaces the listener, so a
		// recycled row returns the point it now shows.
		final PackageDeliver pd=pointList.get(position);
		holder.addressName.setText(pd.getName());
		holder.time.setText("营业时间："+pd.getRemark());
		holder.tel.setText("电话："+pd.getTel());
		holder.phoneAddress.setText("地址："+pd.getAddress());
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// Appending "" turns every value into a String for the extras; a null field
				// travels as the text "null".
				mIntent.putExtra("idd", pd.getId()+"");
				mIntent.putExtra("address", pd.getAddress()+"");
				mIntent.putExtra("name", pd.getName()+"");
				mIntent.putExtra("tel", pd.getTel()+"");
				// The opening hours shown in the row come from remark, so remark is returned under
				// the "time" key.
				mIntent.putExtra("time", pd.getRemark()+"");
				((Activity) context).setResult(400, mIntent);
				((Activity) context).finish();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView addressName, time, tel, phoneAddress;
		LinearLayout layout;
	}

}
