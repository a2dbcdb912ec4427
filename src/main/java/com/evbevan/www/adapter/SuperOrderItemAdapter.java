/*
 * Lists the commodities of a single Orders object, binding each one's thumbnail, name and HTML
 * explain text into a row. Each row's view type comes from its after-sales status, so recycled
 * rows are only reused among commodities that share a status. The commoditys_layout block is shown
 * only for status "1". All data is read directly from shopOrder, so any change to its commodity
 * list appears on the next refresh.
 */
package com.evbevan.www.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.Orders;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.text.DecimalFormat;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SuperOrderItemAdapter extends MyBaseAdapter{
	private AbImageLoader mImageLoader;
    private Orders shopOrder;
    /**
     * Stored from the constructor but not read anywhere in this class.
     */
    private Integer itemPos;
    private DecimalFormat df;
    
	public SuperOrderItemAdapter(Context context, AbImageLoader imageLoader,Orders shopOrder,Integer itemPos) {
		super(context);
		this.mImageLoader = imageLoader;
		this.shopOrder=shopOrder;
		this.itemPos=itemPos;
		df = new DecimalFormat("0.00");//格式化小数
	}

	@Override
	public int getCount() {
		return shopOrder.getCommoditys().size();
	}

	@Override
	public Object getItem(int position) {
		return shopOrder.getCommoditys().get(position);
	}

	@Override
	public int getViewTypeCount() {
		// Must be larger than every value getItemViewType returns, which limits after-sales
		// statuses to 0, 1 and 2; a status such as "3" would be out of range for the list's
		// recycler.
		return 3;
	}

	/**
	 * The commodity's after-sales status "0".."2" (null or empty counts as 0), so a row reuses only
	 * a swipe menu made for its status. Non-numeric text throws NumberFormatException.
	 */
	@Override
	public int getItemViewType(int position) {
		String status = shopOrder.getCommoditys().get(position).getAfterSalesStatus();
		return AbStrUtil.isEmply(status) ? 0 : Integer.valueOf(status);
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
					R.layout.super_order_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.monery = (TextView) convertView.findViewById(R.id.monery);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.line = convertView.findViewById(R.id.line);
            holder.item=(LinearLayout) convertView.findViewById(R.id.item);
            holder.itemAll=(TextView) convertView.findViewById(R.id.item_all);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.commoditys_layout);
            holder.remmond = (TextView) convertView.findViewById(R.id.remmond);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Commodity commodity= shopOrder.getCommoditys().get(position);
		// getImg() must be non-null for every commodity, since its thumbnail is read here without
		// a check.
		mImageLoader.display(holder.image, AbImageUtil.getImgUrl(commodity.getImg().getPicThumbnail()));
		holder.title.setText(commodity.getName());
		// explain is treated as HTML, so its markup is rendered as styled text rather than shown
		// literally.
		holder.num.setText(Html.fromHtml(commodity.getExplain()));

		// Status "1" shows the commoditys_layout block and any other status hides it, which also
		// resets rows that have been recycled.
		if(commodity.getAfterSalesStatus().equals("1")){
			holder.layout.setVisibility(View.VISIBLE);
		}else{
			holder.layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView monery;
		TextView num,remmond,itemAll;
		View line;
		RelativeLayout layout;
		LinearLayout item,numAll;
	}

}
