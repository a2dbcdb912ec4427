// Stand-in for the Easemob chat SDK's EMChatManager: a small in-process chat service. Accounts,
// conversations (per user) and blacklists live in static memory for the life of the process.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, String> accounts = new HashMap<String, String>();
	/** user -> (peer -> conversation) */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	/** owner -> (blocked user -> both ways) */
	private final Map<String, Map<String, Boolean>> blacklists = new HashMap<String, Map<String, Boolean>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Blocks like the SDK does; throws with "conflict" in the message when the user exists. */
	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (accounts.containsKey(username)) {
			throw new EaseMobException("user " + username + " already exists: conflict");
		}
		accounts.put(username, password);
	}

	/** Checks the password on a background thread, then calls back there (as the SDK does). */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				List<EMConnectionListener> listeners;
				synchronized (EMChatManager.this) {
					if (password == null || !password.equals(accounts.get(username))) {
						listeners = null;
					} else {
						currentUser = username;
						listeners = new ArrayList<EMConnectionListener>(connectionListeners);
					}
				}
				if (listeners == null) {
					callback.onError(-1005, "invalid password or username");
					return;
				}
				for (EMConnectionListener listener : listeners) {
					listener.onConnected();
				}
				callback.onSuccess();
			}
		}).start();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	/** Everything is kept in memory already. */
	public void loadAllConversations() {
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	/** The logged-in user's conversations by peer (live table). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversationsOf(currentUser);
	}

	/** The logged-in user's conversation with username, made empty if there was none. */
	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	public synchronized boolean deleteConversation(String username, boolean isGroup) {
		return conversationsOf(currentUser).remove(username) != null;
	}

	public synchronized boolean clearConversation(String username) {
		EMConversation conversation = conversationsOf(currentUser).get(username);
		if (conversation == null) {
			return false;
		}
		conversation.messages.clear();
		return true;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** A message of the logged-in user's conversations, or null. */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			for (EMMessage message : conversation.messages) {
				if (message.msgId.equals(msgId)) {
					return message;
				}
			}
		}
		return null;
	}

	/** Sends as the logged-in user; the callback runs on a background thread. */
	public void sendMessage(EMMessage message, final EMCallBack callback) {
		final String from = currentUser;
		if (from == null) {
			message.status = EMMessage.Status.FAIL;
		} else {
			deliver(from, message);
		}
		if (callback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (from == null) {
						callback.onError(-1001, "not logged in");
					} else {
						callback.onSuccess();
					}
				}
			}).start();
		}
	}

	/** Sends message as user from (no login needed): how another user's message reaches this device. */
	public void sendMessageFrom(String from, EMMessage message) {
		deliver(from, message);
	}

	/**
	 * Stores the message in the sender's and (unless blocked) the receiver's conversation; when the
	 * receiver is logged in here, sends the ordered new-message broadcast.
	 */
	private void deliver(String from, EMMessage message) {
		EMMessage received;
		synchronized (this) {
			String to = message.to;
			message.from = from;
			message.msgTime = System.currentTimeMillis();
			message.status = EMMessage.Status.SUCCESS;
			conversation(from, to).messages.add(message);
			Boolean both = blacklistOf(from).get(to);
			if (blacklistOf(to).containsKey(from) || (both != null && both)) {
				return;
			}
			received = message.copyReceived();
			conversation(to, from).messages.add(received);
			if (!to.equals(currentUser)) {
				return;
			}
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("msgid", received.msgId);
		intent.putExtra("from", received.from);
		intent.putExtra("type", received.getType().ordinal());
		Context context = applicationContext();
		intent.setPackage(context.getPackageName());
		context.sendOrderedBroadcast(intent, null);
	}

	synchronized Map<String, Boolean> blacklistOfCurrentUser() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
		return blacklistOf(currentUser);
	}

	private Map<String, Boolean> blacklistOf(String user) {
		Map<String, Boolean> list = blacklists.get(user);
		if (list == null) {
			list = new HashMap<String, Boolean>();
			blacklists.put(user, list);
		}
		return list;
	}

	private Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> table = conversations.get(user);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(user, table);
		}
		return table;
	}

	private EMConversation conversation(String user, String peer) {
		Hashtable<String, EMConversation> table = conversationsOf(user);
		EMConversation conversation = table.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			table.put(peer, conversation);
		}
		return conversation;
	}

	/** The SDK is handed no context by the app; the running application serves. */
	private static Context applicationContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
