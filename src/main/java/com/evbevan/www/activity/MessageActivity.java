/*
 * Shows the user's chat conversations, newest first, and opens a chat screen when one is tapped.
 * loadConversationsWithRecentChat pulls every conversation from the chat SDK, drops those without
 * messages and sorts the rest by last-message time. refresh loads that result into the same List
 * instance the adapter holds, then shows either the list or an empty view. A new-message receiver,
 * registered in onResume and unregistered in onPause, calls refresh; onResume also refreshes
 * directly so messages that arrived while paused appear. A long press offers to delete a
 * conversation from both the SDK and the adapter.
 */
package com.evbevan.www.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.adapter.MessageAdapter;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.util.AbToastUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.dialog.CustomDialog;
import com.evbevan.www.widget.loading.LoadingView;
import com.evbevan.www.widget.view.TitleBar;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class MessageActivity extends BaseActivity {
	@AbIocView(id=R.id.list)
	ListView listView;
	@AbIocView(id=R.id.rl_error_item)
	RelativeLayout errorItem;
	@AbIocView(id=R.id.loading_layout)
	LoadingView mLoading;
	
	/**
	 * Static handle to the live screen, set in onCreate and reset to null in onDestroy.
	 */
	public static MessageActivity instance;
	private MessageAdapter mAdapter;
	/**
	 * Shared with mAdapter; refresh clears and refills it in place rather than replacing it, so
	 * the adapter keeps seeing the same list.
	 */
	private List<EMConversation> conversationList;
	private NewMessageBroadcastReceiver msgReceiver;
	private List<EMGroup> groups;//得到聊天群信息
	private IntentFilter intentFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		// The list is built and handed to the adapter here, so listView must already be bound when
		// this runs after super.onCreate.
		conversationList = loadConversationsWithRecentChat();
		groups = EMGroupManager.getInstance().getAllGroups();//得到聊天群信息
		  
        mAdapter=new MessageAdapter(this, 1, conversationList);
        listView.setAdapter(mAdapter);
        
        //创建一个接收新消息的BroadcastReceiver，在onResume中注册
		msgReceiver = new NewMessageBroadcastReceiver();  
		// The filter is kept and the receiver is only registered in onResume; the priority only
		// matters when the new-message broadcast is sent as an ordered broadcast.
		intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(4);
	}
	
	@Override
	protected void initView() {
		setAbContentView(R.layout.message);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = mAdapter.getItem(position);
				String username=conversation.getUserName();//该方法可以返回关联这个消息对象的对方的用户名，群聊的话则返回群聊的id  
				// A conversation whose username equals the stored member id, compared as a string,
				// is refused with a toast instead of opening a chat.
				if(!username.equals(""+spUtil.getMiid())){
					Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
					EMContact emContact =null;
					// Groups are fetched again on every tap so that groups joined after onCreate
					// are found; a matching group id turns this into a group chat.
					groups = EMGroupManager.getInstance().getAllGroups();//得到聊天群信息
					for(EMGroup tempGroup:groups){
						if(tempGroup.getGroupId().equals(username)){
							emContact=tempGroup;
							break;
						}
					}
					// Nickname and avatar text are read from the tapped row's views rather than
					// from the conversation, so the row layout must contain these ids.
					TextView name=(TextView) view.findViewById(R.id.name);
					TextView favatar=(TextView) view.findViewById(R.id.avatar_none);
					
					intent.putExtra("nickname", ""+name.getText());
					if (emContact != null) {
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", ((EMGroup)emContact).getGroupId());
					} else {
						MemberInfo info=new MemberInfo();
						// One-to-one chat usernames are treated as numeric member ids here.
						info.setMiid(Integer.parseInt(username));
						
						// The shop's customer-service account gets its stored name and an empty
						// avatar instead of the values shown in the row.
						if(username.equals(spUtil.getShopKFMiid())){
							info.setNickname(spUtil.getShopKFName());
							info.setAvatar("");
						}else{
							info.setNickname(""+name.getText());
							info.setAvatar(""+favatar.getText());
						}
						intent.putExtra("memberInfo", info);
					}
					startActivity(intent);
				}else{
					AbToastUtil.showToast(MessageActivity.this, "不能和自己聊天");
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {

                CustomDialog mDialog = new CustomDialog.Builder(MessageActivity.this).setTitle("操作")
                        .addItem("删除", new CustomDialog.ItemClickListener() {

                            @Override
                            public void onClick() {
                                // The conversation is looked up by the position captured at
                                // long-press time, deleted from the SDK's store first, then
                                // removed from the adapter and redrawn.
                                EMConversation tobeDeleteCons = mAdapter.getItem(position);
                                EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(),tobeDeleteCons.isGroup());
                                mAdapter.remove(tobeDeleteCons);
                                mAdapter.notifyDataSetChanged();
                            }
                        }).create();
                mDialog.show();
                return true;
            }
        });
	}
	
	@Override
	protected void initHeader() {
		TitleBar mTitleBar=new TitleBar(this, "我的消息");
		mTitleBar.showBackButton();
	}

	private List<EMConversation> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation tempConversation : conversations.values()) {
			// Conversations with no messages are skipped, which also means every conversation the
			// comparator sees has a last message.
			if (tempConversation.getAllMessages().size() != 0)
				list.add(tempConversation);
		}
		sortConversationByLastChatTime(list);
		return list;
	}

	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		// Sorts newest first: when con2's last message is later, compare returns 1 and con1 goes
		// after it. For example, last-message times 100 and 200 end up ordered 200, then 100. The
		// explicit comparisons avoid the overflow that subtracting two long times could cause.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}

			}

		});
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the filter rebuilds the conversation list.
			refresh();
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        refresh();
        // Registered only while resumed, matching the unregister in onPause, so this receiver
        // never refreshes a paused screen.
        this.registerReceiver(this.msgReceiver, intentFilter);
        MobclickAgent.onResume(this);
    }
	@Override
	protected void onPause() {
		unregisterReceiver(msgReceiver);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		instance=null;	
		super.onDestroy();
	}

	public void refresh() {
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		mAdapter.notifyDataSetChanged();
		// With at least one conversation the loading view is hidden and the list is shown; with
		// none the loading view switches to its empty state and the list's visibility is left
		// unchanged.
		if(conversationList.size()>0){
			mLoading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			mLoading.showNothingView();
		}
	}

}
