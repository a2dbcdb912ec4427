/*
 * Shows a list of Article entries, reading most of each row's content from the article's detail
 * map. The map is read under the keys time, content, praiseNum and replyNum. The relative time,
 * the optional text, the like and reply counts, and the first image's thumbnail are shown. Missing
 * counts are shown as "0" and missing text or images hide their views.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Article;
import com.evbevan.www.bean.Img;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbDateUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.util.List;
import java.util.Map;

public class TraceAdapter extends MyBaseAdapter{
	private AbImageLoader mImageLoader;
	private List<Article> listData;
	
	public TraceAdapter(Context mContext,List<Article> listData) {
		super(mContext);
		this.listData=listData;
		mImageLoader=Common.createImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			// Inflating against parent without attaching it lets the row take layout params from
			// the list while the list itself adds the view.
			convertView=mInflater.inflate(R.layout.trace_item_layout, parent,false);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.content=(TextView) convertView.findViewById(R.id.content);
			holder.more=(TextView) convertView.findViewById(R.id.more);
			holder.gridView=(ImageView) convertView.findViewById(R.id.gridView);
			holder.likeNum=(TextView) convertView.findViewById(R.id.like_btn);
			holder.commentNum=(TextView) convertView.findViewById(R.id.coment_btn);
			holder.traceReply=(LinearLayout) convertView.findViewById(R.id.trace_reply);
			holder.tracePraise=(LinearLayout) convertView.findViewById(R.id.trace_praise);
			holder.imgNum=(TextView) convertView.findViewById(R.id.img_num);
			holder.allContent=(LinearLayout) convertView.findViewById(R.id.all_content);
			holder.traceLayout=(LinearLayout) convertView.findViewById(R.id.trace_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Article article=listData.get(position);
		final Map<String,Object> detail=article.getDetail();
		// Forced visible on every bind so that a recycled row always shows its content block.
		holder.traceLayout.setVisibility(View.VISIBLE);
		// detail must contain "time", and its text must parse as a long. A missing key throws
		// NullPointerException and non-numeric text throws NumberFormatException.
		holder.time.setText(AbDateUtil.getChatTime(Long.parseLong(detail.get("time").toString())));
		// Content that is empty or missing hides the text view rather than showing an empty line.
		if(!AbStrUtil.isEmply(detail.get("content"))){
			holder.content.setText(""+detail.get("content"));
			holder.content.setVisibility(View.VISIBLE);
		}else{
			holder.content.setVisibility(View.GONE);
		}
		// Missing or empty counts are shown as "0"; any other value is shown as its text, so a
		// praiseNum of 12 appears as "12".
		holder.likeNum.setText(AbStrUtil.isEmply(detail.get("praiseNum"))?"0":""+detail.get("praiseNum"));
		holder.commentNum.setText(AbStrUtil.isEmply(detail.get("replyNum"))?"0":""+detail.get("replyNum"));
		// Only the first image is loaded, even when the article has several images.
		List<Img> list=listData.get(position).getImgList();
		if(list!=null&&list.size()!=0){
			mImageLoader.display(holder.gridView, AbImageUtil.getImgUrl(list.get(0).getPicThumbnail()));
			holder.gridView.setVisibility(View.VISIBLE);
		}else{
			// imgNum is hidden only when there are no images; when there are images this bind
			// leaves it as it was.
			holder.imgNum.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
		}
		return convertView;
	}
	public static class ViewHolder{
		TextView time,content,more,likeNum,commentNum,imgNum;
		LinearLayout saveBtn,traceReply,tracePraise,allContent,traceLayout;
		ImageView gridView;
	}
	
	/**
	 * Holds a single image view and is not referenced anywhere in this class.
	 */
	static class ImgViewHolder{
		ImageView img;
	}
}
