/*
 * Renders the replies under an article: avatar, nickname, relative time and content, where a reply
 * aimed at another member starts with that member's clickable name. The reply text is built as
 * HTML with the target's miid as the link href and parsed by Html.fromHtml. Its URLSpans are then
 * swapped for ReplyURLSpan, which opens PersonalInfoActivity for that miid. Face codes become
 * images through AbViewUtil, and TextViewFixTouchConsume's movement method makes the links respond
 * to taps. Tapping the avatar opens the author's profile, and tapping the reply area passes the
 * author to the ReplyListener, which setReplyListener must supply before any such tap.
 */
package com.evbevan.www.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.activity.PersonalInfoActivity;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.Reply;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbDateUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.widget.TextViewFixTouchConsume;

import java.util.List;

public class ArticleDetailAdapter extends MyBaseAdapter {

	private AbImageLoader mImageLoader;
	private ReplyListener replyListener;
	private List<Reply> dataList;

	public ArticleDetailAdapter(Context context, List<Reply> dataList) {
		super(context);
		this.dataList = dataList;
		// The loader comes from Common, so its settings are shared with other users of
		// createImageLoader rather than set here.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.article_detail_item_layout,
					parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.content = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.replyLayout = (LinearLayout) convertView
					.findViewById(R.id.reply_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every reply must carry a non-null MemberInfo, because its avatar, nickname and miid are
		// read without checks.
		mImageLoader.display(holder.avatar ,AbImageUtil.getImgUrl(dataList.get(position).getMemberInfo().getAvatar()));

		holder.nickName.setText(dataList.get(position).getMemberInfo()
				.getNickname());
		holder.time.setText(AbDateUtil.getChatTime(dataList.get(position)
				.getTime()));
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PersonalInfoActivity.class);
				intent.putExtra("miid", dataList.get(position).getMemberInfo()
						.getMiid());
				mContext.startActivity(intent);
			}
		});
		Reply reply = dataList.get(position);
		String rName = "";
		// rName stays empty unless the reply has a target member, and that choice decides which
		// content form is built below.
		if (!AbStrUtil.isEmply(reply.getReplyMemberInfo())) {
			rName = reply.getReplyMemberInfo().getNickname();
		}
		String rContent = "";
		// Example: a target with miid 7, nickname N and text hi gives 回复<a href="7">N</a>: hi.
		// Without a target, the plain content is used and no link exists.
		if (!AbStrUtil.isEmply(rName)) {
			String rMiid = reply.getReplyMemberInfo().getMiid().toString();
			rContent = "回复" + "<a href=\"" + rMiid + "\">" + rName + "</a>"
					+ ": " + reply.getContent() + "";
		} else {
			rContent = dataList.get(position).getContent();
		}
		CharSequence csContent = Html.fromHtml(rContent);
		// The content text and movement method are set only inside this branch.
		if (csContent instanceof Spannable) {
			int end = csContent.length();
			Spannable sp = (Spannable) csContent;
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(csContent);
			// All copied spans are cleared so the default URLSpan click, which would try to view
			// "42" as a URL, cannot fire. Each member link is re-added as a ReplyURLSpan over the
			// same range.
			style.clearSpans();
			for (URLSpan url : urls) {
				try {
					// The href is parsed back to the int miid that the span carries into its
					// click.
					ReplyURLSpan replyURLSpan = new ReplyURLSpan(
							Integer.parseInt(url.getURL()));
					style.setSpan(replyURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				} catch (NumberFormatException e) {
					// a link of the reply text itself has no miid and stays plain text
				}
			}
			holder.content.setText(AbViewUtil.convertFaceToSpannableString(
					mContext, style));
			holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
					.getInstance());
		}
		holder.replyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				replyListener.reply(dataList.get(position).getMemberInfo());
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		ImageView avatar;
		TextView nickName;
		TextViewFixTouchConsume content;
		TextView time;
		LinearLayout replyLayout;
	}

	/**
	 * Callback that receives the MemberInfo of the author whose reply area was tapped.
	 */
	public interface ReplyListener {
		void reply(MemberInfo memberInfo);
	}

	public void setReplyListener(ReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	/**
	 * Link span carrying a member's miid. It draws the name in opaque blue without an underline,
	 * and on click it briefly highlights the selection and opens that member's profile.
	 */
	@SuppressLint("HandlerLeak")
	private class ReplyURLSpan extends ClickableSpan {

		private int miid;

		ReplyURLSpan(int miid) {
			this.miid = miid;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			ds.setARGB(255, 9, 178, 255);
		}

		/**
		 * These fields hold the last click's view, builder and span, so handleMessage can remove
		 * exactly that highlight.
		 */
		BackgroundColorSpan c;
		SpannableStringBuilder style;
		private TextView tv;

		/**
		 * The background span covers the TextView's current selection range. The message sent at
		 * the end makes handler strip the same span from the same builder and reset the text, so
		 * the highlight lasts only until that message is handled.
		 */
		@Override
		public void onClick(View widget) {
			tv = (TextView) widget;
			style = new SpannableStringBuilder(tv.getText());
			c = new BackgroundColorSpan(Color.rgb(0xEF, 0xEA, 0xE4));
			style.setSpan(c, tv.getSelectionStart(), tv.getSelectionEnd(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(style);
			Intent intent = new Intent(mContext, PersonalInfoActivity.class);
			intent.putExtra("miid", miid);
			mContext.startActivity(intent);
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}

		/**
		 * Handler() binds to the looper of the thread that creates the span, the one running
		 * getView. Code 1 removes the highlight; other codes do nothing.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					style.removeSpan(c);
					tv.setText(style);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
}
