// Stand-in for the Easemob chat SDK's contact manager: the logged-in user's blacklist.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** both=false: the user's messages no longer reach me; both=true: mine no longer reach him either. */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		EMChatManager manager = EMChatManager.getInstance();
		synchronized (manager) {
			manager.blacklistOfCurrentUser().put(username, both);
		}
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		EMChatManager manager = EMChatManager.getInstance();
		synchronized (manager) {
			manager.blacklistOfCurrentUser().remove(username);
		}
	}
}
