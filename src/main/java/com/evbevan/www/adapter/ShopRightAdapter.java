/*
 * Binds a two-level shop catalogue into a sectioned list, where each section of rightData is one
 * list of commodity maps and leftData supplies the header text for the section at the same index.
 * Each row map is turned into a Commodity, which is then used to fill the row and to drive both
 * click handlers. Tapping the add control sends users whose stored miid is 0 to LoginActivity;
 * everyone else gets a ShowBuyDetail for the commodity, and confirming it calls back into
 * SuperShopActivity. Tapping the image opens PictureActivity with that one image. Because rows are
 * recycled, every visibility and text is set again on each bind.
 */
package com.evbevan.www.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.activity.LoginActivity;
import com.evbevan.www.activity.PictureActivity;
import com.evbevan.www.activity.SuperShopActivity;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.Img;
import com.evbevan.www.global.Common;
import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ShowBuyDetail;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.widget.pinned.SectionedBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
@SuppressWarnings("deprecation")
@TargetApi(16)
public  class ShopRightAdapter extends SectionedBaseAdapter {
	/**
	 * Outer index is the section and inner index is the row; the outer size fixes the section
	 * count.
	 */
	private List<List<Map<String, Object>>> rightData;
	/**
	 * Header texts indexed by section; there must be at least one entry for each section in
	 * rightData.
	 */
	private List<String> leftData;
	public SharePreferenceUtil spUtil;
    private Context context;
	private AbImageLoader mImageLoader;
	private Img img;
	/**
	 * One reusable list, cleared and refilled on each image tap, so it holds only the most
	 * recently tapped image.
	 */
	private List<Img> imgList;
	@SuppressLint("UseSparseArrays")
	public ShopRightAdapter(Context context,
			List<List<Map<String, Object>>> rightData, List<String> leftData) {
		super();
		this.rightData = rightData;
		this.leftData = leftData;
		this.context = context;
		spUtil = SharePreferenceUtil.getInstance(context);
		mImageLoader=Common.createImageLoader(context);
		imgList=new ArrayList<Img>();
		img=new Img();
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView monery;
		TextView num;
		Button remBtn;
		LinearLayout addBtn,numLayout,numAll;
		View line,rightNone;
	}

	@Override
	public int getSectionCount() {
		// One section for each inner list, so an empty outer list yields an empty adapter.
		return rightData.size();
	}

	@Override
	public int getCountForSection(int section) {
		List<Map<String, Object>> list = rightData.get(section);
		return list.size();
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public View getItemView(final int section, final int position,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.shop_right, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.monery = (TextView) convertView.findViewById(R.id.monery);
			holder.addBtn = (LinearLayout) convertView.findViewById(R.id.num_add);
			holder.numLayout = (LinearLayout) convertView.findViewById(R.id.num_layout);
			holder.numAll = (LinearLayout) convertView.findViewById(R.id.num_all);
			holder.remBtn= (Button)convertView.findViewById(R.id.num_remove);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.line=convertView.findViewById(R.id.line);
			holder.rightNone=convertView.findViewById(R.id.right_none);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final List<Map<String, Object>> list = rightData.get(section);
		// the map entry is parsed back into a Commodity through its JSON text
		final Commodity commodity=JSONObject.parseObject(""+list.get(position), Commodity.class);
		// getImg() must be non-null for every row, since its thumbnail path is read here without a
		// check.
		commodity.setImgPath(commodity.getImg().getPicThumbnail());
		mImageLoader.display(holder.image, AbImageUtil.getImgUrl(commodity.getImgPath()));
		holder.title.setText(commodity.getName());
		holder.monery.setText("￥" + commodity.getPrice());
		// Reset the count area on every bind so that a recycled row never keeps a previous row's
		// count or background.
		holder.numLayout.setVisibility(View.GONE);
		holder.numAll.setBackground(null);
		holder.num.setText("");
		holder.addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A miid of 0 is treated as not logged in, so login is opened instead of the buy
				// dialog.
				if (spUtil.getMiid() == 0) {
					context.startActivity(new Intent(context,LoginActivity.class));
				} else {
					// Marks the commodity as a super-shop purchase before the dialog reads it;
					// each bind parses a fresh Commodity, so this change stays with this row's
					// object.
					commodity.setMode(Commodity.MODE.SUPER_SHOP.getValue());
					ShowBuyDetail mShowBuyDetail=new ShowBuyDetail(context, commodity);
					mShowBuyDetail.SetIConfirm(new ShowBuyDetail.IConfirm() {
						@Override
						public void confirm() {
							((SuperShopActivity) context).shopNum();
						}
					});
				}
			}
		});
		// Hides the divider under the last row of each section; for a section of 3 rows, only
		// position 2 loses its line.
		if(list.size()-1==position){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first keeps the intent to a single image, which is why the start
				// position passed is 0.
				imgList.clear();
				imgList.add(commodity.getImg());
				Intent i=new Intent(context,PictureActivity.class);
				i.putExtra("imgs", (Serializable)imgList);
				i.putExtra("position", 0);
				context.startActivity(i);
				
			}
		});
		// rightNone is shown only under the final row of the final section, for example row 4 of
		// section 2 when there are 3 sections and that section has 5 rows.
		if(rightData.size()-1==section&&list.size()-1==position){
			holder.rightNone.setVisibility(View.VISIBLE);
		}else{
			holder.rightNone.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// A new TextView is built on every call and convertView is ignored, so headers are never
		// reused.
		TextView header = new TextView(parent.getContext());
		header.setBackgroundColor(Color.parseColor("#F9F9F9"));
		header.setTextColor(Color.parseColor("#808080"));
		header.setPadding(AbViewUtil.dpToPx(parent.getResources(), 10), 0, 0, 0);
		header.setText(leftData.get(section));
		return header;
	}

}
