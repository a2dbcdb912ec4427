/*
 * Robolectric tests that walk the start screen, the two community pickers and the main screen the
 * way a user would, then check what landed in sp and in the fake server's records. Each test seeds
 * state first (a login, a chosen community, server rows or a saved version), opens an activity,
 * and takes each next screen with follow from the one before. Loading, polling and chat login
 * finish later than the call that starts them, so the checks poll with waitUntil instead of
 * asserting at once.
 */
package com.evbevan.www.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.evbevan.www.AppTestBase;
import com.evbevan.www.R;
import com.evbevan.www.activity.CommunitySelectActivity;
import com.evbevan.www.activity.CommunitySelectJoinActivity;
import com.evbevan.www.activity.MainActivity;
import com.evbevan.www.activity.StartActivity;
import com.evbevan.www.bean.Remark;
import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.service.CometService;
import com.evbevan.www.service.RemarkService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Start, communities and the main screen, as a user goes through them. */
public class StartJobsTest extends AppTestBase {

	/**
	 * Runs every main-looper task due within 3000 ms of paused time; the start screen must have
	 * begun finishing inside that window or the test stops here.
	 */
	private void passSplash(StartActivity s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(s.isFinishing());
	}

	/**
	 * A list with no adapter counts as zero rows, so waitUntil can poll a list before its first
	 * data arrives.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void firstStartChoosesCityAndCommunityThenShowsFiveTabs() {
		StartActivity s = open(StartActivity.class);
		passSplash(s);
		final CommunitySelectActivity c = follow(s, CommunitySelectActivity.class);
		// The city picker is polled for because it is not yet shown when the select screen is
		// first taken.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog cityPicker = ShadowDialog.getLatestDialog();
		cityPicker.findViewById(R.id.cad_ok).performClick();
		// Accepting the picker without changing it must store city code 210200.
		assertEquals("210200", sp.getCityCode());
		final ListView list = (ListView) c.findViewById(R.id.mListView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 3;
			}
		});
		EditText name = (EditText) c.findViewById(R.id.auto_change);
		name.setText("黄河");
		// Firing the search action with this name must filter the three rows down to one.
		name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 1;
			}
		});
		tapText(c, "黄河路便利店");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return c.isFinishing();
			}
		});
		// Choosing that community stores its id 3 and an auth key; the main screen then shows all
		// five tab labels, the last being the guest login tab.
		assertEquals(3, sp.getCiid());
		assertFalse(sp.getAuthKey().isEmpty());
		MainActivity m = follow(c, MainActivity.class);
		assertTrue(texts(m).containsAll(java.util.Arrays.asList("首页", "分类", "社区圈", "购物车", "登录/注册")));
	}

	@Test
	public void laterStartOpensMainDirectlyAndLogsAMemberIntoChat() throws Exception {
		loginAs(2);
		try {
			// Member 2's chat account must exist before the main screen logs into chat; the
			// conflict thrown when it already exists is expected.
			EMChatManager.getInstance().createAccountOnServer("2", "PASSWORD_PLACEHOLDER");
		} catch (EaseMobException alreadyMade) {
			// the chat stand-in keeps its accounts for the whole run
		}
		Remark r = new Remark();
		r.setrMiid(3);
		r.setRemarkName("老李");
		// A locally saved remark for member 3 must come back as the first entry of
		// BaseApplication.remarkList.
		RemarkService.getInstance(app).sava(r);
		StartActivity s = open(StartActivity.class);
		passSplash(s);
		follow(s, MainActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return EMChatManager.getInstance().isConnected();
			}
		});
		assertEquals("老李", BaseApplication.getInstance().remarkList.get(0).getRemarkName());
	}

	@Test
	public void pollingMarksTheCircleTabReportsOrdersAndRefreshesHome() {
		loginAs(2);
		final MainActivity m = open(MainActivity.class);
		// A JSONObject serves as a final, mutable holder that the anonymous receiver can write
		// into.
		final JSONObject changed = new JSONObject();
		m.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				changed.put("orders", intent.getSerializableExtra("shopOrderList"));
			}
		}, new IntentFilter("com.dhkj.csg.ORDER_CHANGE"));
		// A new article by member 3 in community 1, stamped with the server's current time, must
		// raise the circle-tab marker.
		JSONObject article = new JSONObject();
		article.put("id", 90);
		article.put("miid", 3);
		article.put("ciid", 1);
		article.put("content", "楼下新开了一家面包店");
		article.put("time", server.now());
		server.table("articles").add(article);
		// An order of the logged-in member 2, changed now, must come back in an ORDER_CHANGE
		// broadcast.
		JSONObject order = new JSONObject();
		order.put("id", 91);
		order.put("miid", 2);
		order.put("changeTime", server.now());
		server.table("orders").add(order);
		// Only the service's onCreate is run, with no start command; the wait then needs both the
		// circle flag in sp and the order broadcast.
		Robolectric.buildService(CometService.class).create();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return sp.getCircleArticle() && changed.containsKey("orders");
			}
		});
		// Index 2 of noticeMap is the third tab, which is the circle tab in the label order
		// checked above.
		assertEquals(View.VISIBLE, MainActivity.noticeMap.get(2).getVisibility());
		assertFalse(sp.getIndexRefreshTime().isEmpty());
	}

	@Test
	public void joinedCommunitiesDeleteOnLongPressAndSwitchOnTap() {
		loginAs(1);
		final CommunitySelectJoinActivity j = open(CommunitySelectJoinActivity.class);
		final ListView list = (ListView) j.findViewById(R.id.mListView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 4;
			}
		});
		// Long-pressing the last of the four rows (position 3) and choosing 删除 must remove that
		// community from the list and from member 1's server record.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 3;
			}
		});
		assertEquals(3, server.member(1).getJSONArray("communitys").size());
		// Tapping row 1 switches to community 2 in both sp and member 1's server record.
		list.performItemClick(null, 1, 1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return j.isFinishing();
			}
		});
		assertEquals(2, sp.getCiid());
		assertEquals(2, server.member(1).getIntValue("ciid"));

		tapText(j, "添加");
		// The city code is changed after the tap but before the add screen is taken, so that
		// screen lists the one community of 330100.
		sp.setCityCode("330100");
		final CommunitySelectActivity add = follow(j, CommunitySelectActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows((ListView) add.findViewById(R.id.mListView)) == 1;
			}
		});
		tapText(add, "西溪便利店");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// Choosing it switches to community 4 and also adds 4 to member 1's joined list on the
		// server.
		assertEquals(4, sp.getCiid());
		assertTrue(server.member(1).getJSONArray("communitys").contains(4));
	}

	@Test
	public void anotherVersionOffersTheUpdateAndRefusesAForeignPackage() {
		chooseCommunity(1);
		server.db.getJSONObject("version").put("version", "1.0.1");
		// Saving the server's version 1.0.1 as the temporary payload with the init flag set makes
		// the main screen offer an update as soon as it opens.
		sp.setTemporary(server.db.getJSONObject("version").toJSONString());
		sp.setIsInitVers(true);
		MainActivity m = open(MainActivity.class);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The package is not the app's own, so confirming must end in the 安装包校验失败 toast while the
		// main screen keeps its tab host.
		d.findViewById(R.id.updata_confirm).performClick();
		waitForToast("安装包校验失败");
		assertTrue(m.findViewById(android.R.id.tabhost) != null);
	}

	@Test
	public void backTwiceWithinTwoSecondsGoesHome() {
		chooseCommunity(1);
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "com.example.home.Home";
		// Registering a home activity gives the second back press something to resolve and start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		MainActivity m = open(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", lastToast());
		// Clearing started activities leaves only what the second press starts for the next check.
		shadowOf(m).clearNextStartedActivities();
		// No clock is advanced, so this press falls inside two seconds and starts home without
		// finishing the main screen.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("com.example.home.Home", shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertFalse(m.isFinishing());
	}
}
