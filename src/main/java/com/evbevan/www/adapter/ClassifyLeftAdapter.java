/*
 * Feeds the left-hand category menu. Each row shows an optional icon and a text, and the row at
 * the selected position gets a white background and bold text. The host calls setSelectPosition
 * and must then refresh the list, since the adapter does not notify on its own. Until then,
 * location is 0, so the first row is selected.
 */
package com.evbevan.www.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.ClassifyLeft;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.util.List;

public class ClassifyLeftAdapter extends MyBaseAdapter {
	private List<ClassifyLeft> dataMenus;
	private int location=0;
	private AbImageLoader mImageLoader;
	public ClassifyLeftAdapter(Context context, List<ClassifyLeft> dataMenus) {
		super(context);
		this.dataMenus = dataMenus;
		mImageLoader = new AbImageLoader(mContext);
		mImageLoader.setErrorImage(R.drawable.image_error);
		mImageLoader.setEmptyImage(R.drawable.image_empty);
	}
	
	public void setSelectPosition(int location){
		this.location=location;
	}

	@Override
	public int getCount() {
		return (dataMenus != null&&dataMenus.size()>0) ? dataMenus.size() : 0;
	}

	@Override
	public Object getItem(int position) {		
		// A null or empty list returns null instead of throwing.
		return (dataMenus != null&&dataMenus.size()>0) ? dataMenus.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(16)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_left_image, null);
			holder.content=(TextView)convertView.findViewById(R.id.left_content_image);
			holder.image=(ImageView)convertView.findViewById(R.id.left_shop_image);
			holder.layout=(LinearLayout)convertView.findViewById(R.id.shop_left_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows without an image hide the ImageView; the GONE/VISIBLE pair also resets recycled
		// rows.
		if (AbStrUtil.isEmply(dataMenus.get(position).getImg()))
		{	
			holder.image.setVisibility(ImageView.GONE);
		} else{
			holder.image.setVisibility(ImageView.VISIBLE);
			mImageLoader.display(holder.image, AbImageUtil.getImgUrl(dataMenus.get(position).getImg()));
			
		}
	
		holder.content.setText(dataMenus.get(position).getTxt());
		
		// Both branches reset the background and the bold flag, so after recycling only the row
		// whose position equals location keeps the highlight. The bold flag is set on the
		// TextView's own paint rather than through a typeface.
		if(location==position)
		{
			holder.layout.setBackgroundResource(R.color.white);
			holder.content.getPaint().setFakeBoldText(true);
			
		}else{
			holder.layout.setBackground(null);
			holder.content.getPaint().setFakeBoldText(false);
		}
		return convertView;

	}

	private class ViewHolder {
		TextView content;
		ImageView image;
		LinearLayout layout;
		View view;

	}
}
