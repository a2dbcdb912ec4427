/*
 * Runs a single chat screen. onCreate picks the conversation id and title from the extras.
 * initHeader and initView build the title bar, message list, face panel and send button, and send
 * hands typed text to EMChatManager. Every redraw goes through refresh, which copies the SDK
 * conversation into the messages list that MessageListAdapter reads and marks it read. refresh
 * runs after each send, on every onResume, and when a new-message broadcast comes from this
 * conversation. The receiver is registered in onResume and unregistered in onPause, so it only
 * listens while the screen is in front.
 */
package com.evbevan.www.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evbevan.www.R;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDateUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.face.Face;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天: the conversation with one member (extras memberInfo, or miid and nickname) or a group
 * (chatType 2, groupId, nickname); text with faces goes through the chat SDK.
 */
public class ChatActivity extends BaseActivity {
	/** The open chat; MainActivity leaves its messages to it. */
	public static ChatActivity activityInstance;

	@AbIocView(id = R.id.chat_list)
	ListView listView;
	@AbIocView(id = R.id.chat_content)
	EditText content;
	@AbIocView(id = R.id.chat_face)
	Button faceBtn;
	@AbIocView(id = R.id.chat_send)
	Button sendBtn;
	@AbIocView(id = R.id.face_ll)
	Face face;

	/**
	 * Conversation id used with EMChatManager: the group id for group chats, otherwise the member
	 * id as decimal text (for example, miid 1024 gives "1024"). It is also compared with the
	 * broadcast's "from" extra.
	 */
	private String toChatUsername;
	private String nickname;
	private boolean isGroup;
	/**
	 * Backs MessageListAdapter. refresh clears and refills this same list object instead of
	 * replacing it, so the adapter keeps reading it.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageListAdapter adapter;
	/**
	 * Redraws only when the "from" extra equals toChatUsername; broadcasts for other
	 * conversations, or without that extra, are ignored here.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				refresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isGroup, nickname and toChatUsername are all filled before super.onCreate, because
		// initHeader reads all three to build the title bar.
		Intent intent = getIntent();
		MemberInfo info = (MemberInfo) intent.getSerializableExtra("memberInfo");
		// chatType 2 means a group; a missing extra defaults to 1, a one-to-one chat.
		isGroup = intent.getIntExtra("chatType", 1) == 2;
		nickname = intent.getStringExtra("nickname");
		if (isGroup) {
			toChatUsername = intent.getStringExtra("groupId");
		} else if (info != null) {
			toChatUsername = "" + info.getMiid();
			// The nickname extra wins; the member's own nickname is used only when that extra is
			// empty.
			if (AbStrUtil.isEmply(nickname)) {
				nickname = info.getNickname();
			}
		} else {
			// Without memberInfo the miid extra is used, and if that is missing too the id becomes
			// "0".
			toChatUsername = "" + intent.getIntExtra("miid", 0);
		}
		super.onCreate(savedInstanceState);
		// Published only after setup, and cleared again in onDestroy.
		activityInstance = this;
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	protected void initHeader() {
		// The title falls back to the conversation id when no nickname came in.
		TitleBar titleBar = new TitleBar(this, AbStrUtil.isEmply(nickname) ? toChatUsername : nickname);
		titleBar.showBackButton();
		// Group chats get no person button.
		if (!isGroup) {
			titleBar.showPerson(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					// The shop's service account opens SystemnoDetailActivity. Any other member
					// opens PersonalInfoActivity, which needs toChatUsername to parse as an
					// integer.
					if (toChatUsername.equals(spUtil.getShopKFMiid())) {
						intent = new Intent(ChatActivity.this, SystemnoDetailActivity.class);
					} else {
						intent = new Intent(ChatActivity.this, PersonalInfoActivity.class);
						intent.putExtra("miid", Integer.parseInt(toChatUsername));
					}
					intent.putExtra("isChat", true);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void initView() {
		// The layout is set first; the annotated view fields are used only after it.
		setAbContentView(R.layout.chat_activity);
		adapter = new MessageListAdapter();
		listView.setAdapter(adapter);
		face.setEditText(content);
		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The soft keyboard is closed before the face panel toggles, so the two are not
				// shown together.
				AbAppUtil.closeSoftInput(ChatActivity.this);
				face.setVisibility(face.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input box hides the face panel, the reverse of the face button.
				face.setVisibility(View.GONE);
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String text = content.getText().toString();
		// Empty input is ignored and nothing is sent.
		if (AbStrUtil.isEmply(text)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		// The receipt is the conversation id, so the message goes to the member or group this
		// screen was opened for.
		message.setReceipt(toChatUsername);
		// Only failure reaches the user, as a toast; success and progress do nothing.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				showToast("发送失败");
			}
		});
		// The input is cleared and the list redrawn at once, without waiting for the callback.
		content.setText("");
		refresh();
	}

	/** Shows the conversation and marks it read. */
	private void refresh() {
		// The whole conversation is reloaded on each call: the list is cleared and refilled from
		// the SDK, so repeated calls never duplicate rows.
		messages.clear();
		messages.addAll(EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages());
		// Marking the messages read clears this conversation's unread badge, which MessageAdapter
		// takes from getUnreadMsgCount.
		EMChatManager.getInstance().getConversation(toChatUsername).markAllMessagesAsRead();
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message, the last one in the list.
		listView.setSelection(messages.size() - 1);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open face panel; only a second press leaves the screen.
		if (face.getVisibility() == View.VISIBLE) {
			face.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh runs before the receiver is registered, to pick up messages that arrived while
		// the screen was paused.
		refresh();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// before MessageActivity (4) and MainActivity (3), so that they count this chat's messages as read
		filter.setPriority(5);
		registerReceiver(msgReceiver, filter);
		// Umeng analytics session calls, paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so the receiver is never registered twice.
		unregisterReceiver(msgReceiver);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A newer ChatActivity may already have replaced the static reference, so it is cleared
		// only while it still points here.
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	private class MessageListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then reused, and their views are looked up again on
				// each bind.
				convertView = mInflater.inflate(R.layout.chat_item, parent, false);
			}
			EMMessage message = messages.get(position);
			// Sent messages align right on green and received ones left on white. Gravity and
			// colour are set on every bind because rows are reused.
			boolean mine = message.direct == EMMessage.Direct.SEND;
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.chat_item_time)).setText(AbDateUtil.getChatTime(message.getMsgTime()));
			TextView text = (TextView) convertView.findViewById(R.id.chat_item_content);
			text.setBackgroundColor(mine ? 0xFFB2E281 : 0xFFFFFFFF);
			// Only text bodies are shown, passed through convertFaceToSpannableString for faces;
			// other body types show empty.
			text.setText(message.getBody() instanceof TextMessageBody
					? AbViewUtil.convertFaceToSpannableString(ChatActivity.this, ((TextMessageBody) message.getBody()).getMessage())
					: "");
			return convertView;
		}
	}
}
