package com.evbevan.www;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.Md5Util;
import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.hx.HxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import launcher.StartLauncher;
import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh backend stand-in on a free port per test, the app pointed at
 * it through the app.server setting, the app's process-wide singletons reset, and the small
 * steps a user takes (open a screen, tap a text, wait for the answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;
	protected Application app;
	protected SharePreferenceUtil sp;

	@Before
	public void setUpApp() throws Exception {
		server = StubServer.start(0);
		System.setProperty("app.server", server.url());
		app = RuntimeEnvironment.getApplication();
		resetStatics(SharePreferenceUtil.class, HxUtil.class,
				com.evbevan.www.global.PointPreferenceUtil.class,
				com.evbevan.www.util.AudioUtil.class);
		sp = SharePreferenceUtil.getInstance(app);
		EMChatManager.getInstance().logout();
		BaseActivity.spUtil = sp;
		StartLauncher.mediaLengths();
	}

	@After
	public void tearDownApp() {
		System.clearProperty("app.server");
		server.stop();
	}

	/** Nulls the static singleton and context fields of the given classes. */
	private static void resetStatics(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Stores a community as the user's choice, as CommunitySelectActivity does. */
	protected void chooseCommunity(int ciid) {
		sp.setCiid(ciid);
		sp.setCiname(server.community(ciid).getString("ciname"));
	}

	/** Logs a seed member in as the login screen would: miid, community and a session key. */
	protected void loginAs(int miid) {
		JSONObject m = server.member(miid);
		String key = server.newKey();
		m.put("key", key);
		sp.setMiid(miid);
		sp.setAuthKey(key);
		chooseCommunity(m.getIntValue("ciid"));
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app, cls));
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was opened", next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("opened " + next.getComponent().getClassName() + ", expected " + expected.getName());
		}
		return open(expected, next);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (answers arrive on other threads). */
	protected void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected void waitForToast(final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the shown TextViews (buttons included) under the activity's window. */
	protected static List<String> texts(Activity a) {
		return StartLauncher.texts(a.getWindow().getDecorView());
	}

	/** The shown view whose text is exactly the given one. */
	protected static View viewWithText(Activity a, String text) {
		View v = StartLauncher.find(a.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, v);
		return v;
	}

	/** Taps the view showing the text: its nearest clickable parent, or the list row it is in. */
	protected void tapText(Activity a, String text) {
		tapText(a.getWindow().getDecorView(), text);
	}

	/** The same, in a dialog's or popup's views. */
	protected void tapText(View root, String text) {
		assertTrue("no view shows " + text, StartLauncher.tap(root, text));
		idle();
	}

	/** Lets the views lay out (list rows are made then). */
	protected void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The row of the list that shows a text containing the given one, scrolled into view. */
	protected View row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			frame();
			View child = list.getChildAt(i - list.getFirstVisiblePosition());
			if (child != null && has(child, text) != null) {
				return child;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The shown view under v whose text contains the given one, or null. */
	protected static View has(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = has(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The views of the dialog shown last. */
	protected View dialog() {
		idle();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Whether a dialog on screen shows the text. */
	protected boolean dialogShows(String text) {
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && has(d.getWindow().getDecorView(), text) != null) {
				return true;
			}
		}
		return false;
	}

	/** Taps the view showing the text in the dialog shown last. */
	protected void inDialog(String text) {
		frame();
		tapText(dialog(), text);
	}

	/** The dhkj-event link of the page (as the stand-in serves it) whose text is the given one. */
	protected String link(String pageUrl, String text) throws Exception {
		try (InputStream in = new URL(AbHttpUtil.resolveUrl(pageUrl)).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("<a href=\"(dhkj-event:[^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page);
			assertTrue("no link " + text, m.find());
			return m.group(1).replace("&quot;", "\"").replace("&amp;", "&");
		}
	}

	/** Taps a link in the web view, as the page would hand it to the app. */
	protected void openLink(WebView web, String link) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		idle();
	}

	/** The widths of the uploaded images with these ids, as the stand-in serves them. */
	protected Set<Integer> widths(JSONArray uploadIds) throws Exception {
		Set<Integer> widths = new HashSet<Integer>();
		for (Object id : uploadIds) {
			widths.add(ImageIO.read(new URL(server.url() + "/files/" + id)).getWidth());
		}
		return widths;
	}

	protected static String md5(String s) {
		return Md5Util.GetMD5Code(s).toLowerCase();
	}
}
