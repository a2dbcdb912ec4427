/*
 * Shows product search results from a Commodity list, with the first case-insensitive occurrence
 * of the current search text in each name coloured red. A cart control appears only for
 * commodities whose sale flag is "1"; tapping it sends logged-out users to LoginActivity and
 * otherwise opens ShowBuyDetail. Tapping the row opens BrowserActivity with a Url built from the
 * commodity when the commodity has a non-empty url.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.activity.BrowserActivity;
import com.evbevan.www.activity.LoginActivity;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ShowBuyDetail;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.util.List;

@SuppressWarnings("deprecation")
public class ShopSearchAdapter extends MyBaseAdapter {

	private List<Commodity> mList = null;
	private AbImageLoader mImageLoader;//图片加载工具
	private String searchText="";//搜索值
	/**
	 * Kept from the constructor; getView never reads it.
	 */
	private TextView carShopNum;
	public ShopSearchAdapter(Context context,  List<Commodity> mList,TextView carShopNum) {
		super(context);
		mImageLoader=Common.createImageLoader(context);
		this.mList = mList;
		this.carShopNum=carShopNum;
	}
	/**
	 * Changes no rows by itself; the new text is applied on the next getView, so the list has to
	 * be refreshed to show it.
	 */
	public void setSearchText(String txt){
		searchText=txt;
	}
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.search_item, null);
			holder.image =  (ImageView) convertView.findViewById(R.id.image);
			holder.title =  (TextView) convertView.findViewById(R.id.title);
			holder.monery = (TextView) convertView.findViewById(R.id.monery);
			holder.isNoTv =  (TextView) convertView.findViewById(R.id.is_no_tv);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.addCar = (LinearLayout) convertView.findViewById(R.id.num_add);
			holder.searchLayout = (LinearLayout) convertView.findViewById(R.id.search_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Commodity commodity = mList.get(position);
		// getImg() must be non-null; the thumbnail becomes both the stored image path and the
		// image that is shown.
		commodity.setImgPath(commodity.getImg().getPicThumbnail());
		mImageLoader.display(holder.image, AbImageUtil.getImgUrl(commodity.getImg().getPicThumbnail()));
		ForegroundColorSpan redSpan=new ForegroundColorSpan(mContext.getResources().getColor(R.color.red));
		SpannableStringBuilder searchBuilder=new SpannableStringBuilder(commodity.getName());
		// Both strings are lowercased before searching, so "Green Tea" with search text "tea"
		// gives start 6 and the span covers 6 to 9. An empty search text gives start 0 and a
		// zero-length span, so nothing is coloured.
		int start=commodity.getName().toLowerCase().indexOf(searchText.toLowerCase());
		if(start!=-1){
			searchBuilder.setSpan(redSpan, start, start+searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.title.setText(searchBuilder);
		}else{
			holder.title.setText(commodity.getName());
		}
		holder.monery.setText("￥" +commodity.getPrice());
		holder.desc.setText(commodity.getContent());
		// The flag is turned into text before the comparison, so an Integer 1 or a String "1" both
		// pass, while null becomes "null" and counts as not on sale.
		if("1".equals(""+commodity.getIsSal())){
			holder.isNoTv.setVisibility(View.GONE);
			holder.addCar.setVisibility(View.VISIBLE);
			// The listener is set again on every bind so that a recycled row acts on the commodity
			// it currently shows.
			holder.addCar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(spUtil.getMiid()==0){//未登陆
						mContext.startActivity(new Intent(mContext,LoginActivity.class));
					}else{
						ShowBuyDetail mShowBuyDetail=new ShowBuyDetail(mContext, commodity);
						mShowBuyDetail.SetIConfirm(new ShowBuyDetail.IConfirm() {
							@Override
							public void confirm() {
								new BrowserActivity().carNums(false);//获取购物车数量
							}
						});
					}
				}
			});
		}else{
			holder.isNoTv.setVisibility(View.VISIBLE);
			holder.addCar.setVisibility(View.GONE);
		}
		holder.searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty url the tap does nothing. Otherwise the page title, share title
				// and share text all come from the commodity name, and the share picture is the
				// thumbnail.
				if(!AbStrUtil.isEmpty(commodity.getUrl())){//h5
					Url url=new Url();
					url.setTitle(commodity.getName());
					url.setUrl(commodity.getUrl());
					// showTitle is set to 0 while the car, share and service flags are set to 1.
					url.setShowTitle(0);
					url.setShowCar(1);
					url.setShowShare(1);
					url.setShowService(1);
					url.setShareTitle(commodity.getName());
					url.setShareContent(commodity.getName());
					url.setSharePic(commodity.getImg().getPicThumbnail());
					Intent i=new Intent(mContext,BrowserActivity.class);
					i.putExtra("url",url);
					mContext.startActivity(i);
				}
			}
		});
		return convertView;
	}
	static class ViewHolder {
		ImageView image;//图片
		TextView title;//标题
		TextView monery;//价格
		TextView isNoTv;//产是否存在
		TextView desc;//描述
		LinearLayout addCar,searchLayout;//加入购物车、跳转介绍页面
	}

}
