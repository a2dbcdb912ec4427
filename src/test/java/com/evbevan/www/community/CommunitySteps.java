package com.evbevan.www.community;


import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.evbevan.www.AppTestBase;
import com.evbevan.www.R;
import com.evbevan.www.activity.MainActivity;
import com.evbevan.www.fragment.NeighborCircleFragment;
import com.evbevan.www.util.hx.HxUtil;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/** Steps of the community tests: the circle tab, list rows, dialogs, another member's requests, chat login. */
abstract class CommunitySteps extends AppTestBase {

	/** Opens the main screen on the circle tab and waits for the feed. */
	protected MainActivity circle() {
		MainActivity main = open(MainActivity.class);
		main.mTabHost.setCurrentTab(2);
		idle();
		waitUntil(() -> feed().getCount() > 0);
		return main;
	}

	protected ListView feed() {
		return (ListView) NeighborCircleFragment.instance.getView().findViewById(R.id.mListView);
	}

	/** Long-presses the list row. */
	protected void longPress(ListView list, View row) {
		int pos = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	/** Taps face n of the first page of the face panel under root. */
	protected static void tapFace(View root, int n) {
		((GridView) ((ViewGroup) root.findViewById(R.id.face_pager)).getChildAt(0)).performItemClick(null, n, n);
	}

	/** Taps the item of the dialog shown last (a CustomDialog menu). */
	protected void choose(String item) {
		Dialog d = ShadowDialog.getLatestDialog();
		has(d.getWindow().getDecorView(), item).performClick();
		idle();
	}

	/** Taps 确认 of the alert shown last. */
	protected void confirm() {
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A post of miid in community 1 at the given time. */
	protected JSONObject post(int miid, String content, long time) {
		JSONObject a = new JSONObject(true);
		a.put("id", server.nextId("article"));
		a.put("miid", miid);
		a.put("ciid", 1);
		a.put("articleType", 1);
		a.put("content", content);
		a.put("time", time);
		a.put("imgids", new JSONArray());
		a.put("praises", new JSONArray());
		a.put("replies", new JSONArray());
		server.table("articles").add(a);
		return a;
	}

	/** What another member does on their own phone: a signed request as miid; returns the answer. */
	protected JSONObject callAs(int miid, String path, String... params) throws Exception {
		JSONObject m = server.member(miid);
		if (m.getString("key") == null) {
			m.put("key", server.newKey());
		}
		String now = "" + System.currentTimeMillis();
		StringBuilder body = new StringBuilder("v=1.0.0&source=3&ciid=1&nowtime=" + now + "&miid=" + miid + "&VerifyCode="
				+ md5("community.shop.example&miid=" + miid + "&key=" + m.getString("key") + "&time=" + now + "&version=1.0.0"));
		for (int i = 0; i < params.length; i += 2) {
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		return JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/**
	 * Signs the chat stand-in in as the user, as the app does after login, with no conversations
	 * left. The stand-in lives as long as the process, so the chat tests use member 5, whom no
	 * other area's tests chat as.
	 */
	protected void chatLogin(String user) {
		try {
			EMChatManager.getInstance().createAccountOnServer(user, "PASSWORD_PLACEHOLDER");
		} catch (Exception e) {
			// made by an earlier test: the stand-in lives as long as the process
		}
		EMChatManager.getInstance().logout();
		HxUtil.getInstance(app).initHxSdk(user, false, "login");
		waitUntil(() -> EMChatManager.getInstance().isConnected());
		EMChatManager.getInstance().getAllConversations().clear();
	}

	/** A small JPEG photo at the path (what the camera leaves). */
	protected static void photo(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}
}
