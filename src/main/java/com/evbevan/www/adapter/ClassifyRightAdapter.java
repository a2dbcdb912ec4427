/*
 * Binds a list of Commodity items to product rows. Each row shows the first spec's thumbnail,
 * description, unit price, struck-through original price and an optional label badge. Its buy
 * button is active when the item is on sale; otherwise it shows a not-on-sale or sold-out state,
 * chosen by comparing the item's start time with the nowTime string given to the constructor.
 * Tapping the buy button sends users with a zero stored id to LoginActivity and opens a
 * ShowBuyDetail dialog for everyone else. Tapping anywhere on the row opens the commodity's url in
 * BrowserActivity, carrying share data.
 */
package com.evbevan.www.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.activity.BrowserActivity;
import com.evbevan.www.activity.LoginActivity;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.global.PointPreferenceUtil;
import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ShowBuyDetail;
import com.evbevan.www.util.ShowBuyDetail.IConfirm;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassifyRightAdapter extends MyBaseAdapter implements ListAdapter {
	private Context context;
	private List<Commodity> dataRight;
	/**
	 * Holds a time value as a string; every row that is not on sale parses it with Long.parseLong,
	 * so it must be a plain integer string.
	 */
	private String nowTime;
	private SharePreferenceUtil spUtil;
	private AbImageLoader mImageLoader; //图片加载类
	/**
	 * Filled in the constructor from the point preferences: an empty list when nothing is stored,
	 * otherwise the parsed JSON array of strings.
	 */
	List<String> sList = null;
	PointPreferenceUtil pUtil;
	public ClassifyRightAdapter(Context context, List<Commodity> dataRight,String nowTime) {
		super(context);
		
		this.context = context;
		this.dataRight = dataRight;
		this.nowTime = nowTime;
		mImageLoader = Common.createImageLoader(context);
		this.spUtil = SharePreferenceUtil.getInstance(context);
		pUtil = PointPreferenceUtil.getInstance(context);
		
		pUtil = PointPreferenceUtil.getInstance(context);
		// The stored string is parsed only when it is not empty, so an empty preference yields an
		// empty list rather than a parse result.
		if(!AbStrUtil.isEmply(pUtil.getAudioIds())) {
			sList = JSONObject.parseArray(AbStrUtil.isEmply(pUtil.getAudioIds())?"":pUtil.getAudioIds(), String.class);
		} else sList = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so the ListView never asks for a position in it.
		return (dataRight != null && dataRight.size() > 0) ? dataRight.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null only for a null or empty list; an out-of-range position on a non-empty list
		// still reaches List.get.
		return (dataRight != null && dataRight.size() > 0) ? dataRight.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Row views are recycled, so the holder is created once per inflated view and fetched from
		// its tag afterwards; every field below must be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.recommend_item, null);
			holder.newRecommend = (RelativeLayout) convertView.findViewById(R.id.title_new_recommend_layout);
			holder.product = (ImageView) convertView.findViewById(R.id.product);
			holder.productName = (TextView) convertView.findViewById(R.id.product_name);
			holder.productDescribe = (TextView) convertView.findViewById(R.id.product_describe);
			holder.productPrice = (TextView) convertView.findViewById(R.id.product_price);
			holder.productOriginalPrice = (TextView) convertView.findViewById(R.id.product_original_price);
			holder.shopProduct = (TextView) convertView.findViewById(R.id.shop_product);
			holder.startNoSale = (ImageView) convertView.findViewById(R.id.start_no_sale);
			holder.mLayout = (LinearLayout) convertView.findViewById(R.id.recommend_item);
			holder.title = (TextView) convertView.findViewById(R.id.new_pin);
			holder.startSale = (TextView) convertView.findViewById(R.id.start_sale);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Commodity commodity = this.dataRight.get(position);
		// The placeholder drawable is shown while the thumbnail loads.
		mImageLoader.setLoadingImage(R.drawable.logo_back);
		// Only the first spec supplies the image; with no specs, the URL built from an empty path
		// is displayed instead.
		if(commodity.getSpec()!=null && commodity.getSpec().size()>0)
			mImageLoader.display(holder.product, AbImageUtil.getImgUrl(commodity.getSpec().get(0).getImg().getPicThumbnail()));
		else
			mImageLoader.display(holder.product, AbImageUtil.getImgUrl(""));
		holder.productName.setText(commodity.getName());
		
		// INVISIBLE rather than GONE keeps the description's space, so rows with and without text
		// stay the same height.
		if(!AbStrUtil.isEmply(commodity.getSpec()) && commodity.getSpec().size()>0 && !AbStrUtil.isEmply(commodity.getSpec().get(0).getContent())) {
			holder.productDescribe.setText(commodity.getSpec().get(0).getContent());
			holder.productDescribe.setVisibility(View.VISIBLE);
		} else holder.productDescribe.setVisibility(View.INVISIBLE);
		
		// The price text is "¥" + price + "/" + unit; for example, price 12.5 and unit "kg" give
		// "¥12.5/kg".
		if(commodity.getSpec()!=null && commodity.getSpec().size()>0)
			holder.productPrice.setText("¥"+commodity.getSpec().get(0).getPrice()+"/"+commodity.getSpec().get(0).getUnit());
		// The original price is shown only when it parses as a number above zero, so "0" or "0.00"
		// hides it; a non-numeric string makes Double.parseDouble throw.
		if(commodity.getSpec()!=null && commodity.getSpec().size()>0 && !AbStrUtil.isEmpty(commodity.getSpec().get(0).getOriginalPrice()) 
				&& Double.parseDouble(""+commodity.getSpec().get(0).getOriginalPrice()) > 0.0){
			holder.productOriginalPrice.setText(commodity.getSpec().get(0).getOriginalPrice());
			// setFlags replaces the paint's flags with the strike-through flag alone.
			holder.productOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.productOriginalPrice.setVisibility(View.VISIBLE);
		} else {
			holder.productOriginalPrice.setVisibility(View.GONE);
		}
		
		if(!AbStrUtil.isEmpty(commodity.getLabel())){
			holder.title.setText(commodity.getLabel());
			holder.title.setBackgroundResource(R.drawable.title_hs02);
			// Padding of 4dp on the left and 12dp on the right is converted to pixels for the
			// current screen density.
			holder.title.setPadding(AbViewUtil.dpToPx(context.getResources(), 4), 0, AbViewUtil.dpToPx(context.getResources(), 12), 0);
			holder.title.setVisibility(View.VISIBLE);
		}else{
			holder.title.setVisibility(View.GONE);
		}
		
		// isSal is turned into a string before comparing, so a numeric 1 and the string "1" both
		// count as on sale.
		if("1".equals(""+commodity.getIsSal())){
			holder.shopProduct.setEnabled(true);
			holder.shopProduct.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// A miid of 0 is treated as no logged-in user.
					if(spUtil.getMiid()==0 ){
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}else {
						ShowBuyDetail mShowBuyDetail= new ShowBuyDetail(context,commodity);
						mShowBuyDetail.SetIConfirm(new IConfirm() {
							@Override
							public void confirm() {
								new BrowserActivity().carNums(false);
							}
						});
					}
				}
			});
			// The on-sale button shows no text; its look comes from the background drawable, and
			// the price is drawn darker and at 14sp.
			holder.shopProduct.setText("");
			holder.shopProduct.setBackgroundResource(R.drawable.zk_32_default);
			holder.startNoSale.setVisibility(View.GONE);
			holder.productPrice.setTextColor(Color.parseColor("#333333"));
			holder.productPrice.setTextSize(14);
			
		}else{	
			Long startTime =commodity.getStartTime();
			// d is the start time minus nowTime; for example, start 1000 and now 900 give 100, so
			// the item is not on sale yet, while d of 0 or less counts as sold out.
			Long	d = startTime - Long.parseLong(nowTime);
				if(d>0){
					holder.shopProduct.setText("未开售");
					holder.shopProduct.setBackgroundResource(R.drawable.corners_grey_5);
					holder.startNoSale.setVisibility(View.VISIBLE);
					holder.shopProduct.setEnabled(false);
				} else{
					holder.shopProduct.setText("已售罄");
					holder.startNoSale.setVisibility(View.GONE);
					holder.shopProduct.setTextColor(Color.parseColor("#969696"));
					holder.shopProduct.setBackgroundColor(Color.parseColor("#ffffff"));
					holder.shopProduct.setEnabled(false);
					// Only the right padding is cleared; the other sides keep their current
					// values.
					holder.shopProduct.setPadding(holder.shopProduct.getPaddingLeft(), holder.shopProduct.getPaddingTop(), 0, holder.shopProduct.getPaddingBottom());
				}
			// Items not on sale get a lighter, 12sp price.
			holder.productPrice.setTextColor(Color.parseColor("#555555"));
			holder.productPrice.setTextSize(12);
		}
		
		// The row click does nothing when the commodity has no url; the share content and picture
		// fall back to an empty string and the empty-path image URL, matching the list image.
		holder.mLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!AbStrUtil.isEmpty(commodity.getUrl())){
					Url url = new Url();
					url.setTitle(commodity.getName());
					url.setUrl(commodity.getUrl());
					if(!AbStrUtil.isEmply(commodity.getSpec()) && commodity.getSpec().size()>0 && !AbStrUtil.isEmply(commodity.getSpec().get(0).getContent()))
						url.setShareContent(commodity.getSpec().get(0).getContent());
					else
						url.setShareContent("");
					if(commodity.getSpec()!=null && commodity.getSpec().size()>0)
						url.setSharePic(AbImageUtil.getImgUrl(commodity.getSpec().get(0).getImg().getPicThumbnail()));
					else
						url.setSharePic(AbImageUtil.getImgUrl(""));
					url.setShareTitle(commodity.getName());
					url.setShowTitle(0);
					url.setShowShare(1);
					url.setShowCar(1);
					url.setShowService(1);
					Intent i = new Intent(mContext, BrowserActivity.class);
					// The Url object travels as an Intent extra under the key "url", which
					// BrowserActivity has to read back.
					i.putExtra("url", url);
					mContext.startActivity(i);
				}
				
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		RelativeLayout newRecommend;
		LinearLayout mLayout;
		ImageView product, startNoSale;
		TextView productName, productDescribe, productPrice, shopProduct, productOriginalPrice, title, startSale;
	}
}
