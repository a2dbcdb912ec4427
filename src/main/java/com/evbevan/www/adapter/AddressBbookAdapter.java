/*
 * Binds a list of MemberInfo to rows of the me_neighbor layout. Each row shows an avatar loaded
 * through AbImageLoader, a display name, and building and job lines that collapse when empty.
 * getView reuses recycled rows through a ViewHolder kept in the view tag, then fills every field
 * on each call so a reused row does not keep an earlier member's text or visibility.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.util.List;

public class AddressBbookAdapter extends MyBaseAdapter {

	private AbImageLoader mImageLoader;
	private List<MemberInfo> dataList;

	public AddressBbookAdapter(Context context, List<MemberInfo> dataList) {
		super(context);
		this.dataList = dataList;
		// One loader serves every row of this adapter, and its error and empty placeholder
		// drawables are set before any row asks for an image.
		mImageLoader = new AbImageLoader(mContext);
		mImageLoader.setErrorImage(R.drawable.image_error);
		mImageLoader.setEmptyImage(R.drawable.image_empty);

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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.me_neighbor, parent, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tvNickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.tvNeighbor = (TextView) convertView
					.findViewById(R.id.tv_neighbor);
			holder.tvJob = (TextView) convertView.findViewById(R.id.tv_job);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberInfo memberInfo = dataList.get(position);
		// The picture object's thumbnail wins over the avatar string; when img is null and the
		// avatar is empty, display is not called for this row.
		if (memberInfo.getImg() != null) {
			// Exceptions from building the thumbnail URL or displaying it are printed and
			// swallowed, so one bad row does not stop the list from drawing.
			try {
				mImageLoader.display(holder.ivAvatar,AbImageUtil.getImgUrl(memberInfo.getImg().getPicThumbnail()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (!AbStrUtil.isEmply(memberInfo.getAvatar())) {				
				mImageLoader.display(holder.ivAvatar, AbImageUtil.getImgUrl(memberInfo.getAvatar()));
			}
		}
		// A non-empty remark replaces the nickname as the shown name.
		if (!AbStrUtil.isEmply(memberInfo.getRemark())) {
			holder.tvNickname.setText(memberInfo.getRemark());
		} else {
			holder.tvNickname.setText(memberInfo.getNickname());
		}
		// Visibility is set in both branches because rows are recycled: a row last used for a
		// member with a building must be hidden again for a member without one.
		if (!AbStrUtil.isEmply(memberInfo.getBuilding())) {
			holder.tvNeighbor.setText(memberInfo.getBuilding());
			holder.tvNeighbor.setVisibility(View.VISIBLE);
		} else {
			holder.tvNeighbor.setVisibility(View.GONE);
		}
		if (!AbStrUtil.isEmply(memberInfo.getJob())) {
			holder.tvJob.setText(memberInfo.getJob());
			holder.tvJob.setVisibility(View.VISIBLE);
		} else {
			holder.tvJob.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the four child views found once per inflated row, so later binds skip findViewById.
	 */
	static class ViewHolder {
		private ImageView ivAvatar;
		private TextView tvNickname;
		private TextView tvNeighbor;
		private TextView tvJob;
	}
}
