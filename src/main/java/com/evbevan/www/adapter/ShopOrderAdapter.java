/*
 * Shows order-confirmation items stored through BuyService, grouped by mode with a subtotal for
 * each group. The quantity buttons change the stored item, then refesh reloads every item from
 * BuyService, writes the group subtotals into the items (isLast, typeMonery, tag) and notifies the
 * list. The constructor's list is cleared and refilled in place, so a caller holding it through
 * getData sees the rebuilt contents. getTags returns the modes found by the last refesh and is
 * null before the first one.
 */
package com.evbevan.www.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.service.BuyService;
import com.evbevan.www.util.ab.fragment.AbAlertDialogFragment;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单确认的适配器
 * 仅供参考
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ShopOrderAdapter extends MyBaseAdapter {
	private Context context;
	private List<Commodity> newList;
	private List<String> tags;
	
	private AbImageLoader mImageLoader = null;
	private List<Commodity> mList = null;
	private LinearLayout haveLayout;
	private LinearLayout noHaveLayout;
	private ScrollView sl;

	public ShopOrderAdapter(Context context, List<Commodity> mList,
			LinearLayout haveLayout, LinearLayout noHaveLayout, ScrollView sl) {
		super(context);
		//传递context对象
		this.context = context;
		mImageLoader = new AbImageLoader(context);
		mImageLoader.setLoadingView(mInflater.inflate(R.layout.loading_view, null));
		mImageLoader.setErrorImage(R.drawable.image_error);
		mImageLoader.setEmptyImage(R.drawable.image_empty);
		this.mList = mList;
		this.haveLayout = haveLayout;
		this.noHaveLayout = noHaveLayout;
		this.sl = sl;
	}
	
	/**
	 * 返回列表项数量
	 */
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Commodity> getData(){
		return mList;
	}

	public List<String> getTags(){
		return tags;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.shop_order_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.monery = (TextView) convertView
					.findViewById(R.id.monery);
			viewHolder.addBtn = (Button) convertView.findViewById(R.id.num_add);
			viewHolder.numAll = (LinearLayout) convertView
					.findViewById(R.id.num_all);
			viewHolder.remBtn = (Button) convertView
					.findViewById(R.id.num_remove);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
			viewHolder.buyUnit = (TextView) convertView.findViewById(R.id.buy_unit);
			viewHolder.line = convertView.findViewById(R.id.line);
			viewHolder.allLayout = (LinearLayout)convertView.findViewById(R.id.soi_layout);
			viewHolder.isNo = (TextView)convertView.findViewById(R.id.is_no);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Commodity commodity = mList.get(position);
		// After a refesh the last row is the extra entry it appends, so its subtotal area is
		// hidden. Other rows show a subtotal only when they close a mode group (isLast with
		// typeMonery set).
		if(position==(mList.size() - 1)){
			viewHolder.allLayout.setVisibility(View.GONE);
		} else {
			viewHolder.allLayout.setVisibility(View.VISIBLE);
			if(commodity.getTypeMonery()!=null
					&& commodity.isLast()){
				// Format 0.00 pads or rounds the stored subtotal; for example, "15.5" shows as
				// 15.50. Mode ZHONG_KAI labels it 约计 instead of 总计.
				DecimalFormat df = new DecimalFormat("0.00"); 
				String zongji = "总计：";
				if(commodity.getMode().equals(Commodity.MODE.ZHONG_KAI.getValue())){
					zongji = "约计：";
				}
				viewHolder.aMonery.setText(zongji+df.format(Float.parseFloat(commodity.getTypeMonery()))+"元");
			}
		}
		// ZHONG_KAI prices are shown per unit, and the unit is looked up in spUtil by commodity
		// id.
		if (commodity.getMode().equals(Commodity.MODE.ZHONG_KAI.getValue())) {
			viewHolder.monery.setText("￥"+commodity.getPrice()+"元/"+spUtil.getCommondiyUnit(commodity.getId().toString()));
		} else {
			viewHolder.monery.setText("￥" + commodity.getPrice());
		}
		
		mImageLoader.display(viewHolder.image, AbImageUtil.getImgUrl(commodity
				.getImgPath()));
		viewHolder.title.setText(commodity.getName());
		
		viewHolder.numAll.setVisibility(View.VISIBLE);
		viewHolder.num.setText(""+commodity.getBuyNum());
		viewHolder.buyUnit.setText(commodity.getBuyUnit());
		
		// Each button updates the stored item, then refesh rebuilds the whole list, so every row
		// is rebound from stored data.
		viewHolder.addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mList.get(position).setBuyNum(commodity.getBuyNum() + 1);
				BuyService.getInstance(context).updateOne(commodity);
				refesh();
			}
		});
		viewHolder.remBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At quantity 1 a decrement asks first, then deletes the stored item by id and
				// mode; cancelling leaves it unchanged.
				if (commodity.getBuyNum() == 1) {
					AbDialogUtil
							.showAlertDialog(
									mContext,
									"提示",
									"放弃购买该商品？",
									new AbAlertDialogFragment.AbDialogOnClickListener() {
										@Override
										public void onPositiveClick() {
											BuyService.getInstance(context).deleteOne(commodity.getId(), commodity.getMode());
											refesh();
										}

										@Override
										public void onNegativeClick() {

										}

									});

				} else {
					commodity.setBuyNum(commodity.getBuyNum() - 1);
					BuyService.getInstance(context).updateOne(commodity);
					refesh();
				}
			}
		});
		
		if(AbStrUtil.isEmply(commodity.getMessage())){
			viewHolder.isNo.setVisibility(View.GONE);
		} else {
			viewHolder.isNo.setVisibility(View.VISIBLE);
			viewHolder.isNo.setText(commodity.getMessage());
		}
		return convertView;
	}
	
	/**
	 * Reloads every item from BuyService and regroups them. When the store is empty the page
	 * switches to its empty views, but the extra entry below is still appended.
	 */
	private void refesh(){
		mList.clear();
		mList.addAll(BuyService.getInstance(mContext).seleteAll());
		float allmonery = 0.0f;
		newList = new ArrayList<Commodity>();
		tags = new ArrayList<String>();
		if(mList.size()<=0){
			haveLayout.setVisibility(View.GONE);
			sl.setVisibility(View.GONE);
			noHaveLayout.setVisibility(View.VISIBLE);
		}
		// Appends an entry with mode 3000 and price "0". It adds 0 to the running total, and its
		// new mode makes the loop close the last real group's subtotal.
		Commodity com1 = new Commodity();
		com1.setMode(3000);
		com1.setPrice("0");
		com1.setBuyNum(2);
		mList.add(com1);
		for (Commodity commodity : mList) {
			// The line total is price × quantity × weight, with the weight fixed at 1 for
			// SUPER_SHOP. For example, price 2.5, quantity 3 and weight 2 give 15.
			float f = commodity.getMode().equals(Commodity.MODE.SUPER_SHOP.getValue()) ? 1f : commodity.getBuyWeight() ;
			float sum = Float.parseFloat(commodity.getPrice()) 
					  * commodity.getBuyNum() 
					  * f;
			allmonery += sum;
			// Trace with A (mode 1, sum 10), B (mode 1, sum 5) and C (mode 2, sum 8): after C the
			// total is 23, and the new mode marks B last with 23−8 = 15 and restarts the total at
			// 8. The extra entry then marks C last with 8. Subtotals follow the groups only when
			// same-mode items come back adjacent from seleteAll.
			if (!tags.contains(commodity.getMode() + "")) {
				tags.add(commodity.getMode() + "");
				commodity.setTag(commodity.getMode() + "");
				if(newList.size()>0){
					newList.get(newList.size()-1).setLast(true);
					allmonery -= sum;
					newList.get(newList.size()-1).setTypeMonery(allmonery+"");
					allmonery = sum;
				}
			}
			newList.add(commodity);
		}
		mList.clear();
		mList.addAll(newList);
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView isNo;
		TextView monery;
		Button addBtn;
		Button remBtn;
		LinearLayout numLayout;
		LinearLayout header;
		LinearLayout allLayout;
		LinearLayout numAll;
		TextView who;
		TextView num;
		TextView aMonery;
		TextView buyUnit;
		RelativeLayout allMonery;
		View line;
	}
}
