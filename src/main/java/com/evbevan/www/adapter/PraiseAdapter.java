/*
 * Shows one avatar image per praise entry, taken from that entry's member info. A row shows a
 * local placeholder when the avatar path is empty; otherwise it hands the full image address from
 * AbImageUtil.getImgUrl to one image loader, which is created once per adapter.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbevan.www.R;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.Praise;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.util.List;

/**
 * 点赞头像列表
 */
public class PraiseAdapter extends MyBaseAdapter {

	private List<Praise> dataList;
	private AbImageLoader mImageLoader;

	public PraiseAdapter(Context context, List<Praise> dataList) {
		super(context);
		this.dataList = dataList;
		// One loader is shared by every row of this adapter.
		mImageLoader = Common.createImageLoader(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.praise_item, parent, false);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.praise_avatar);
		// Each Praise must carry member info, or the next line fails.
		MemberInfo info = dataList.get(position).getMemberInfo();
		// The nickname serves as the content description, because the avatar has no visible text.
		avatar.setContentDescription(info.getNickname());
		if (AbStrUtil.isEmply(info.getAvatar())) {
			// The placeholder must be set here; otherwise a recycled row would keep the previous
			// member's picture.
			avatar.setImageResource(R.drawable.image_empty);
		} else {
			mImageLoader.display(avatar, AbImageUtil.getImgUrl(info.getAvatar()));
		}
		return convertView;
	}
}
