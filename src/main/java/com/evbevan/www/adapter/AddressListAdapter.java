/*
 * Shows a member's saved delivery addresses and lets the user edit one, delete one, or make one
 * the default through server calls. getView binds contact, address and phone, marks the entry with
 * isDefault == 1 by a checked box and a blue label, and wires per-row listeners. The edit area
 * opens MemberAddressActivity, a long press offers delete, and a tap on the row or check area
 * calls updateItem. updateItem and deleteItem both post the row's id as "maid" and show a progress
 * dialog that onFinish removes. Each acts only when the reply's result is "0000"; otherwise it
 * toasts the server message.
 */
package com.evbevan.www.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.activity.MemberAddressActivity;
import com.evbevan.www.bean.MemberAddress;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.UtilTookis;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.widget.dialog.CustomDialog;

import java.util.List;
import java.util.Map;

public class AddressListAdapter extends MyBaseAdapter {
	private Context context;
	private List<MemberAddress> addressList;
	private Boolean judge;

	public AddressListAdapter(Context context, List<MemberAddress> addressList) {
		super(context);
		this.context = context;
		this.addressList = addressList;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0, so the list asks for no rows in either case.
		return (addressList != null && addressList.size() > 0) ? addressList.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no list at all, a placeholder layout is inflated instead of an address row.
		if (convertView == null && addressList == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.null_layout, null);
			convertView.setTag(holder);
		} else if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.address_list_item, null);
			holder.box = (CheckBox) convertView.findViewById(R.id.default_check);
			holder.defaultTxt=(TextView) convertView.findViewById(R.id.default_txt);
			holder.update = (LinearLayout) convertView
					.findViewById(R.id.update);
			holder.userName = (TextView) convertView.findViewById(R.id.address_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.address_list_item);
			holder.phone = (TextView) convertView.findViewById(R.id.phone_address);
			holder.checkLayout=(LinearLayout) convertView.findViewById(R.id.check_detal);
			holder.layout=(LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		
		// All listeners below are re-created on every bind and capture this call's position, so a
		// recycled row acts on the item it currently shows.
		holder.userName.setText(addressList.get(position).getContact() );
		holder.address.setText(addressList.get(position).getAddress());
		holder.phone.setText(addressList.get(position).getTel()); 
		holder.update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context,
						MemberAddressActivity.class);
				mIntent.putExtra("type", "update");
				// MemberAddress travels as a Serializable extra, so it must implement that
				// interface.
				mIntent.putExtra("memberAddress", addressList.get(position));
				context.startActivity(mIntent);
			}
		});
		
		// A long press opens a one-item dialog whose delete entry calls deleteItem for this
		// position; returning true consumes the press, so the row's click listener does not also
		// fire.
		holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				CustomDialog dialog = new CustomDialog.Builder(mContext)
				.setTitle("操作")
				.addItem("删除", new CustomDialog.ItemClickListener() {
					@Override
					public void onClick() {
						deleteItem(position);
					}
				}).create();
				dialog.show();			
				return true;
			}
		});
		
		
		// Both branches set the check state, label visibility and colour, so a recycled row that
		// last showed the default address loses its marking.
		if(addressList.get(position).getIsDefault()==1)
		{
			holder.box.setChecked(true);
			holder.defaultTxt.setVisibility(TextView.VISIBLE);
			holder.defaultTxt.setTextColor(UtilTookis.parseColorFromxml(mContext, R.color.base_font_blue));
		}
		else {
			holder.box.setChecked(false);
			holder.defaultTxt.setVisibility(TextView.GONE);
			holder.defaultTxt.setTextColor(Color.parseColor("#808080"));
		}	
		// Tapping either the check area or the whole row makes this address the default; both run
		// the same request.
		holder.checkLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateItem(position);
			}
		});
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateItem(position);
			}
		});
		return convertView;
	}
	private class ViewHolder {
		CheckBox box;
		TextView userName,address,phone,defaultTxt;
		LinearLayout update,checkLayout,layout;
	}

	/**
	 * Asks the server to make the address at position the default. On result "0000" it stores that
	 * address, contact and phone through spUtil's buy setters, sets result code 300 on the hosting
	 * activity and finishes it, so the context must be an Activity. Any other result, or a failed
	 * request, is shown as a toast and the screen stays open.
	 */
	void updateItem(final int position) {
		AbDialogUtil.showMyProgressDialog(context, "请稍后...");
		AbRequestParams params = new AbRequestParams(context);
		params.put("maid", addressList.get(position).getId() + "");
		AbHttpUtil
				.getInstance(context)
				.post("http://app.example/app/order-related/address-default",
						params, new AbMapHttpResponseListener() {
							// 获取数据成功会调用这里
							@SuppressWarnings("unchecked")
							@Override
							public void onSuccess(int statusCode,
									Map<String, Object> content) {
								if (content.get("result").equals("0000")) {
									spUtil.setBuyAdress(addressList.get(position).getAddress());
									spUtil.setBuyContact(addressList.get(position).getContact());
									spUtil.setBuyPhone(addressList.get(position).getTel());
									((Activity) context).setResult(300);
									((Activity) context).finish();
								} else {
									showToast("" + content.get("msg"));
								}
							}

							// 开始执行前
							@Override
							public void onStart() {
							}

							// 完成后调用，失败，成功
							@Override
							public void onFinish() {
								// 移除进度框框
								AbDialogUtil.removeDialog(mContext);
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								showToast(error.getMessage());
							}
						});
	}

	/**
	 * Deletes the address on the server. The row is removed from the shared list only after a
	 * "0000" result, so a failed request leaves the list unchanged.
	 */
	void deleteItem(final int position) {
		AbDialogUtil.showMyProgressDialog(context, "删除中...");
		AbRequestParams params = new AbRequestParams(context);
		params.put("maid", addressList.get(position).getId() + "");
		AbHttpUtil
				.getInstance(context)
				.post("http://app.example/app/order-related/address-delete",
						params, new AbMapHttpResponseListener() {
							
							@SuppressWarnings("unchecked")
							@Override
							public void onSuccess(int statusCode,
									Map<String, Object> content) {
								if (content.get("result").equals("0000")) {
									showToast("删除成功");
									// remove shifts later items down by one; for example, deleting
									// index 1 of 3 moves the old index 2 to 1. The refresh rebinds
									// the rows so their listeners capture the new positions.
									addressList.remove(position);
									notifyDataSetChanged();
								} else {
									showToast("" + content.get("msg"));
								}
							}

							// 开始执行前
							@Override
							public void onStart() {
							}

							// 完成后调用，失败，成功
							@Override
							public void onFinish() {
								// 移除进度框框
								AbDialogUtil.removeDialog(mContext);
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								showToast(error.getMessage());
							}
						});
	}

	

}
