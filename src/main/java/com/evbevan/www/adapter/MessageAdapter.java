/*
 * Draws one row per EMConversation. The name and avatar come from spUtil's shop service settings
 * for the service account, from MemberInfoService for other one-to-one chats, and stay the raw
 * user name for groups. The preview and time come from the last message, and the badge from the
 * unread count, which ChatActivity clears by marking messages read. remove only drops the item
 * from the list; the caller must then call notifyDataSetChanged.
 */
package com.evbevan.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evbevan.www.R;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.service.MemberInfoService;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbDateUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;

import java.util.List;

/**
 * 会话列表: 对方昵称、头像、最后一条消息、时间和未读数。
 * The row keeps the avatar url as the text of the hidden avatar_none view (MessageActivity reads it).
 */
public class MessageAdapter extends MyBaseAdapter {

	private List<EMConversation> dataList;
	private AbImageLoader mImageLoader;

	public MessageAdapter(Context context, int resource, List<EMConversation> dataList) {
		super(context);
		this.dataList = dataList;
		mImageLoader = Common.createImageLoader(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public EMConversation getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(EMConversation conversation) {
		dataList.remove(conversation);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are found once per inflated row and kept in a ViewHolder tag; later binds reuse
		// them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.avatarUrl = (TextView) convertView.findViewById(R.id.avatar_none);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EMConversation conversation = dataList.get(position);
		String username = conversation.getUserName();
		// The user name is the fallback title, so a group shows its id as its name.
		String nickname = username;
		String avatar = "";
		// The service account is checked first, so it is never looked up in MemberInfoService.
		if (username.equals(spUtil.getShopKFMiid())) {
			nickname = spUtil.getShopKFName();
			avatar = spUtil.getShopKFAvatar();
		} else if (!conversation.isGroup()) {
			// One-to-one user names are member ids, parsed as integers for the lookup. A null
			// result keeps the fallback name and no avatar.
			MemberInfo info = MemberInfoService.getInstance(mContext).getDetail(Integer.parseInt(username));
			if (info != null) {
				if (!AbStrUtil.isEmply(info.getNickname())) {
					nickname = info.getNickname();
				}
				avatar = info.getAvatar();
			}
		}
		holder.name.setText(nickname);
		// The hidden text is written on every bind, even when empty, so a reused row never keeps
		// the previous row's url.
		holder.avatarUrl.setText(AbStrUtil.isEmply(avatar) ? "" : avatar);
		// With no avatar the image_empty placeholder is shown instead of calling the loader.
		if (AbStrUtil.isEmply(avatar)) {
			holder.avatar.setImageResource(R.drawable.image_empty);
		} else {
			mImageLoader.display(holder.avatar, AbImageUtil.getImgUrl(avatar));
		}
		EMMessage last = conversation.getLastMessage();
		if (last != null) {
			// Only text bodies give a preview; other body types show empty.
			if (last.getBody() instanceof TextMessageBody) {
				holder.message.setText(AbViewUtil.convertFaceToSpannableString(mContext,
						((TextMessageBody) last.getBody()).getMessage()));
			} else {
				holder.message.setText("");
			}
			holder.time.setText(AbDateUtil.getChatTime(last.getMsgTime()));
		} else {
			// A conversation with no last message clears both preview and time.
			holder.message.setText("");
			holder.time.setText("");
		}
		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			// Counts above 99 are capped, so 150 shows "99+" and 7 shows "7"; zero hides the
			// badge.
			holder.unread.setText(unread > 99 ? "99+" : "" + unread);
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView avatarUrl;
		TextView message;
		TextView time;
		TextView unread;
	}
}
