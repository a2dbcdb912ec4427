/*
 * Binds each Notice to a row kept in a ViewHolder. It shows the sender's nickname and avatar from
 * the notice's MemberInfo, then either a fixed like text or the reply content with faces, then the
 * chat time. A preview of the article the notice concerns goes on the right.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Article;
import com.evbevan.www.bean.Img;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.Notice;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbDateUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;

import java.util.List;

/**
 * 邻里圈消息列表: 谁赞了或回复了哪条动态。
 */
public class NoticeAdapter extends MyBaseAdapter {

	private List<Notice> dataList;
	private AbImageLoader mImageLoader;

	public NoticeAdapter(Context context, List<Notice> dataList) {
		super(context);
		this.dataList = dataList;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notice_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.notice_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.notice_nickname);
			holder.content = (TextView) convertView.findViewById(R.id.notice_content);
			holder.time = (TextView) convertView.findViewById(R.id.notice_time);
			holder.articleImg = (ImageView) convertView.findViewById(R.id.notice_article_img);
			holder.articleText = (TextView) convertView.findViewById(R.id.notice_article_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notice notice = dataList.get(position);
		MemberInfo info = notice.getMemberInfo();
		// MemberInfo and Article are read without null checks, so each Notice is expected to carry
		// both.
		holder.nickname.setText(info.getNickname());
		mImageLoader.display(holder.avatar, AbImageUtil.getImgUrl(info.getAvatar()));
		// 1 点赞, 2 回复
		if (Integer.valueOf(1).equals(notice.getType())) {
			holder.content.setText("赞了你的动态");
		} else {
			// A null type or any type other than 1 lands here and shows the content as a reply; an
			// empty content shows empty.
			holder.content.setText(AbViewUtil.convertFaceToSpannableString(mContext,
					AbStrUtil.isEmply(notice.getContent()) ? "" : notice.getContent()));
		}
		holder.time.setText(AbDateUtil.getChatTime(notice.getTime()));
		// 右侧: 动态的第一张图，没有图则显示动态文字
		Article article = notice.getArticle();
		List<Img> imgs = article.getImgList();
		if (imgs != null && imgs.size() > 0) {
			mImageLoader.display(holder.articleImg, AbImageUtil.getImgUrl(imgs.get(0).getPicThumbnail()));
			// Both views' visibility is set in each branch, so a reused row never shows the image
			// and the text together.
			holder.articleImg.setVisibility(View.VISIBLE);
			holder.articleText.setVisibility(View.GONE);
		} else {
			// The article's detail map supplies "content". A missing or empty value shows empty,
			// and any other value shows its text.
			Object text = article.getDetail().get("content");
			holder.articleText.setText(AbStrUtil.isEmply(text) ? "" : "" + text);
			holder.articleText.setVisibility(View.VISIBLE);
			holder.articleImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView content;
		TextView time;
		ImageView articleImg;
		TextView articleText;
	}
}
