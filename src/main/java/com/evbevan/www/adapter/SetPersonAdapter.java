/*
 * Binds each MemberAddress to a row that shows its contact, phone and address in list order.
 * getItem returns the MemberAddress itself, so a click handler can read the chosen entry.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.MemberAddress;
import com.evbevan.www.global.MyBaseAdapter;

import java.util.List;

/**
 * 收货人列表：每行联系人、电话和地址
 */
public class SetPersonAdapter extends MyBaseAdapter {

	private List<MemberAddress> list;

	public SetPersonAdapter(Context context, List<MemberAddress> list) {
		super(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.set_person_item, parent, false);
		}
		// All three texts are set on every call, so a recycled row never keeps text from an
		// earlier address.
		MemberAddress address = list.get(position);
		((TextView) convertView.findViewById(R.id.person_contact)).setText(address.getContact());
		((TextView) convertView.findViewById(R.id.person_tel)).setText(address.getTel());
		((TextView) convertView.findViewById(R.id.person_address)).setText(address.getAddress());
		return convertView;
	}
}
