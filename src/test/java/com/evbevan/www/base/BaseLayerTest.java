/*
 * Checks the layer the app's screens rest on: the SQLite-backed remark and notice services,
 * request signing against the test server, the order and thread of the HTTP client's callbacks,
 * and view and click injection in an activity. Each test sets the member with sp.setMiid or
 * loginAs before it touches storage or the server. The private post helper turns the asynchronous
 * client into a blocking call. It collects the success map in a list and polls with waitUntil.
 * Recorder logs each callback by name, so order and thread can be checked as one string.
 */
package com.evbevan.www.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.evbevan.www.AppTestBase;
import com.evbevan.www.activity.RegisterFirstActivity;
import com.evbevan.www.bean.HistoryNotice;
import com.evbevan.www.bean.Remark;
import com.evbevan.www.service.NoticeService;
import com.evbevan.www.service.RemarkService;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The rules every job rests on: the ORM, the signed requests, the HTTP callbacks, injection. */
public class BaseLayerTest extends AppTestBase {

	@Test
	public void remarksAreSavedUpdatedAndDeletedInSqlite() {
		sp.setMiid(2);
		RemarkService rs = RemarkService.getInstance(app);
		Remark r = new Remark();
		r.setrMiid(3);
		r.setRemarkName("老王");
		rs.sava(r);
		assertEquals("老王", rs.select(3).getRemarkName());
		r.setRemarkName("王叔");
		rs.update(r);
		// update changed the existing row rather than adding one, so selectAll's first entry
		// carries the new name.
		assertEquals("王叔", rs.selectAll().get(0).getRemarkName());
		rs.delete(3);
		assertNull(rs.select(3));
		assertTrue(rs.selectAll().isEmpty());
	}

	@Test
	public void noticesPageTenAtATimeNewestFirstAndClear() {
		sp.setMiid(2);
		NoticeService ns = NoticeService.getInstance(app);
		List<HistoryNotice> list = new ArrayList<HistoryNotice>();
		// Twelve notices are two more than the ten a select returns. Their JSON bodies are
		// numbered 1 to 12 in insert order.
		for (int i = 1; i <= 12; i++) {
			HistoryNotice n = new HistoryNotice();
			n.setJson("{\"n\":" + i + "}");
			list.add(n);
		}
		ns.save(list);
		// select takes an offset. With 0 it yields ten rows, the first being the last one saved
		// (n=12). With 10 it yields the 2 left over.
		List<HistoryNotice> first = ns.select(0);
		assertEquals(10, first.size());
		assertEquals("{\"n\":12}", first.get(0).getJson());
		assertEquals(2, ns.select(10).size());
		ns.clear();
		assertTrue(ns.select(0).isEmpty());
	}

	@Test
	public void signedRequestsPassOnlyWithTheIssuedKey() {
		loginAs(2);
		assertEquals("0000", post("/app/member/communitys").get("result"));
		// A key the server did not issue turns the same request's answer from 0000 into 1111.
		sp.setAuthKey("not-the-key");
		assertEquals("1111", post("/app/member/communitys").get("result"));
	}

	@Test
	public void callbacksRunOnTheMainThreadInOrderAfterPostReturns() {
		final List<String> events = new ArrayList<String>();
		AbHttpUtil.getInstance(app).post("http://app.example/app/common/country",
				new AbRequestParams(app), new Recorder(events));
		// This is checked as soon as post returns. Every callback, even onStart, must be queued
		// rather than run inside post.
		assertTrue("nothing runs before post returns", events.isEmpty());
		waitForEvents(events, 3);
		assertEquals("[start, success:0000, finish]", events.toString());

		events.clear();
		AbHttpUtil.getInstance(app).post("http://app.example/app/no-such-path",
				new AbRequestParams(app), new Recorder(events));
		waitForEvents(events, 3);
		assertEquals("[start, failure, finish]", events.toString());

		events.clear();
		// With this property set, the same country request is expected to fail at the connection.
		// It gives the same start, failure, finish order as the unknown path.
		System.setProperty("app.server", "http://127.0.0.1:1");
		AbHttpUtil.getInstance(app).post("http://app.example/app/common/country",
				new AbRequestParams(app), new Recorder(events));
		waitForEvents(events, 3);
		assertEquals("[start, failure, finish]", events.toString());
	}

	@Test
	public void injectedViewsAndClickMethodsAreBound() {
		chooseCommunity(1);
		Intent i = new Intent(app, RegisterFirstActivity.class).putExtra("phone", "13900000009");
		RegisterFirstActivity a = open(RegisterFirstActivity.class, i);
		// The code-prompt toast shows that the injected click method ran and read the injected
		// code field.
		tapText(a, "完成");
		assertEquals("请输入短信收到的验证码", lastToast());
	}

	/**
	 * Blocks until onSuccess delivers the decoded response map. On failure nothing is added, so
	 * waitUntil keeps polling.
	 */
	private Map<String, Object> post(String path) {
		final List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
		AbHttpUtil.getInstance(app).post("http://app.example" + path, new AbRequestParams(app),
				new AbMapHttpResponseListener() {
					public void onSuccess(int status, Map<String, Object> content) {
						answer.add(content);
					}

					public void onFailure(int status, String content, Throwable error) {
					}
				});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !answer.isEmpty();
			}
		});
		return answer.get(0);
	}

	private void waitForEvents(final List<String> events, final int n) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return events.size() >= n;
			}
		});
	}

	/** Notes each callback, and that it ran on the main thread. */
	private static class Recorder extends AbMapHttpResponseListener {
		private final List<String> events;

		Recorder(List<String> events) {
			this.events = events;
		}

		private void add(String e) {
			// Any callback that runs off the main looper gets a suffix, so the joined string in
			// the test proves the thread as well as the order.
			events.add(Looper.myLooper() == Looper.getMainLooper() ? e : e + "(off main)");
		}

		public void onStart() {
			add("start");
		}

		public void onSuccess(int status, Map<String, Object> content) {
			add("success:" + content.get("result"));
		}

		public void onFailure(int status, String content, Throwable error) {
			// Both failure cases in the test, the unknown path and the failed connection, must
			// hand over a Throwable.
			assertNotNull(error);
			add("failure");
		}

		public void onFinish() {
			add("finish");
		}
	}
}
