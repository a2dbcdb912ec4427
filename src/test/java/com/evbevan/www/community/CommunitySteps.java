package com.evbevan.www.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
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
import com.evbevan.www.widget.album.AlbumActivity;
import com.evbevan.www.widget.album.AlbumHelper;
import com.evbevan.www.widget.album.Bimp;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

	/** Long-presses the list row: the finger stays down for a second, then lifts. */
	protected void longPress(ListView list, View row) {
		int y = row.getTop() + 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, y, 0));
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

	/** Puts JPEGs of the sizes (w, h, w, h...) in the phone's folder Camera, newest first, for MediaStore to list. */
	protected void albumPhotos(int... sizes) throws Exception {
		Pictures media = Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		for (int i = 0; i < sizes.length; i += 2) {
			File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_" + i + ".jpg");
			f.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(sizes[i], sizes[i + 1], BufferedImage.TYPE_INT_RGB), "jpg", f);
			media.paths.add(f.getPath());
		}
	}

	/** Forgets the album's folder list and the picked photos, which live as long as the process. */
	@After
	public void forgetAlbum() throws Exception {
		Field f = AlbumHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		AlbumActivity.instance = null;
		Bimp.max = 0;
		Bimp.bmp.clear();
		Bimp.drr.clear();
	}

	/** MediaStore's pictures and thumbnails: one row per path (a picture is its own thumbnail), all in Camera. */
	public static class Pictures extends ContentProvider {
		final List<String> paths = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < paths.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int j = 0; j < projection.length; j++) {
					switch (projection[j]) {
					case "_id": case "image_id": row[j] = i + 1; break;
					case "_data": row[j] = paths.get(i); break;
					case "bucket_id": row[j] = 7; break;
					case "bucket_display_name": row[j] = "Camera"; break;
					default: throw new IllegalArgumentException("no column " + projection[j]);
					}
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
