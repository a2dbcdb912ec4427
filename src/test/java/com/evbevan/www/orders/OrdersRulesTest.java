/*
 * Robolectric tests that drive the order list, wallet history, delivery-time and address screens
 * against the server's in-memory tables, then check those tables. Each test signs in a member,
 * seeds rows through the order() and address() steps, opens a screen and waits with waitUntil or
 * waitForToast before asserting, because the screens load asynchronously. Some tests keep an older
 * screen or dialog open while a newer one changes the server state, to check what the server does
 * with the outdated request.
 */
package com.evbevan.www.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.activity.AddressListActivity;
import com.evbevan.www.activity.MoneryActivity;
import com.evbevan.www.activity.MoneryDetailActivity;
import com.evbevan.www.activity.MyOrderActivity;
import com.evbevan.www.activity.OrderTimeActivity;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the orders jobs rest on: short balance, cancelling twice, paging past the end, a delivery time, the default address. */
public class OrdersRulesTest extends OrdersSteps {

	@Test
	public void payingWithTooLittleBalanceOffersTopUp() {
		loginAs(3);
		// Member 3's wallet holds 50.00 here, so the 80.00 order can't be paid, and each 30.00
		// order fits only while the other one is unpaid.
		JSONObject dear = order(3, "new", 0, "80.00");
		JSONObject first = order(3, "new", 0, "30.00");
		JSONObject second = order(3, "new", 0, "30.00");
		MyOrderActivity a = orders(3);
		row(list(a), "SO" + dear.get("id")).findViewById(R.id.pay_btn).performClick();
		inDialog("钱包支付");
		waitUntil(() -> has(dialog(), "余额不足") != null);
		inDialog("去充值");
		assertEquals(MoneryActivity.class.getName(), started(a));

		row(list(a), "SO" + first.get("id")).findViewById(R.id.pay_btn).performClick();
		inDialog("钱包支付");
		// The 20.00 awaited matches the 50.00 balance less this 30.00 order.
		waitUntil(() -> has(dialog(), "20.00") != null);
		// This dialog view stays open while another screen pays the second order, so tapping it
		// later sends a payment the balance no longer covers.
		View stale = dialog();
		MyOrderActivity other = orders(3);
		row(list(other), "SO" + second.get("id")).findViewById(R.id.pay_btn).performClick();
		inDialog("钱包支付");
		waitUntil(() -> has(dialog(), "20.00") != null);
		inDialog("支付");
		waitUntil(() -> second.getIntValue("paid") == 1);
		// With 20.00 left, paying 30.00 from the outdated dialog must be refused with a top-up
		// offer instead of being charged.
		tapText(stale, "支付");
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && has(dialog(), "钱包余额不足，去充值？") != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MoneryActivity.class.getName(), started(a));
		// Neither refused order is paid, the balance stays at 20.00, and only the second order's
		// payment is in the history.
		assertEquals(0, dear.getIntValue("paid") + first.getIntValue("paid"));
		assertEquals("20.00", server.member(3).getString("wallet"));
		assertEquals(1, server.table("walletHistory").size());
	}

	@Test
	public void cancellingTwiceIsRefusedAndRefundsOnce() {
		loginAs(2);
		JSONObject o = order(2, "new", 1, "29.90");
		// 170.10 plus the 29.90 refund gives the 200.00 checked below.
		server.member(2).put("wallet", "170.10");
		// Both screens show the order as cancellable; the second screen cancels it, then the
		// outdated one tries again.
		MyOrderActivity stale = orders(1);
		MyOrderActivity a = orders(1);
		menu(a, "SO" + o.get("id"), "取消订单");
		inDialog("确定");
		waitForToast("订单已取消");
		assertEquals("200.00", server.member(2).getString("wallet"));
		menu(stale, "SO" + o.get("id"), "取消订单");
		inDialog("确定");
		waitForToast("订单已取消，不能重复取消");
		assertEquals("200.00", server.member(2).getString("wallet"));
		assertEquals(1, server.table("walletHistory").size());
		// A single +29.90 row shows the refund was made once.
		assertEquals("+29.90", last("walletHistory").getString("money"));
	}

	@Test
	public void pagingPastTheEndSaysSoAndStops() {
		loginAs(2);
		AbPullToRefreshView noOrders = (AbPullToRefreshView) orders(0).findViewById(R.id.mAbPullToRefreshView);
		// With no orders, a footer load must still end and scroll the view back to 0.
		noOrders.footerLoading();
		waitUntil(() -> noOrders.getScrollY() == 0);
		MoneryDetailActivity none = open(MoneryDetailActivity.class);
		waitUntil(() -> texts(none).contains("暂无数据"));
		AbPullToRefreshView noHistory = (AbPullToRefreshView) none.findViewById(R.id.mAbPullToRefreshView);
		noHistory.footerLoading();
		waitUntil(() -> noHistory.getScrollY() == 0);
		for (int i = 0; i < 10; i++) {
			order(2, "new", 0, "9.90");
			server.table("walletHistory").add(new JSONObject(true).fluentPut("id", i + 1).fluentPut("miid", 2).fluentPut("type", 1)
					.fluentPut("money", "+1.00").fluentPut("explain", "微信充值").fluentPut("time", server.now()));
		}
		// All ten orders fit on the first page, so the next footer load finds nothing, toasts and
		// hides the footer.
		MyOrderActivity a = orders(10);
		AbPullToRefreshView pull = (AbPullToRefreshView) a.findViewById(R.id.mAbPullToRefreshView);
		pull.footerLoading();
		waitForToast("没有更多了");
		assertEquals(10, list(a).getCount());
		assertEquals(View.GONE, pull.getFooterView().getVisibility());
		JSONObject newer = order(2, "new", 0, "9.90");
		// A header refresh after reaching the end loads afresh, and a later footer load can then
		// fetch the eleventh order.
		pull.headerRefreshing();
		waitUntil(() -> has(list(a), "[SO" + newer.get("id") + "]") != null);
		pull.footerLoading();
		waitUntil(() -> list(a).getCount() == 11);

		// Clears the earlier toast so that the wait below only matches one from the history
		// screen.
		ShadowToast.reset();
		MoneryDetailActivity h = open(MoneryDetailActivity.class);
		ListView history = (ListView) h.findViewById(R.id.mListView);
		waitUntil(() -> history.getCount() == 10);
		AbPullToRefreshView more = (AbPullToRefreshView) h.findViewById(R.id.mAbPullToRefreshView);
		more.footerLoading();
		waitForToast("没有更多了");
		assertEquals(10, history.getCount());
		assertEquals(View.GONE, more.getFooterView().getVisibility());
	}

	@Test
	public void deliveryTimeConfirmedWithoutAPickedTime() {
		loginAs(2);
		OrderTimeActivity t = open(OrderTimeActivity.class);
		tapText(t, "确定");
		assertTrue(t.isFinishing());
		assertEquals(200, shadowOf(t).getResultCode());
	}

	@Test
	public void deletingTheDefaultAddressMakesAnotherDefault() {
		loginAs(2);
		address(2, "星海花园3-2-501", 1);
		address(2, "人民路56号", 0);
		// A controller lets the test pause and resume the screen, and resuming reloads the list.
		ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.address_list);
		waitUntil(() -> list.getCount() == 2);
		assertTrue(row(list, "星海花园3-2-501").performLongClick());
		inDialog("删除");
		waitForToast("删除成功");
		c.pause().resume();
		waitUntil(() -> list.getCount() == 1 && has(list, "默认地址") != null);
		// The server has moved the default flag to the remaining address.
		assertEquals(1, server.find("addresses", "address", "人民路56号").getIntValue("isDefault"));
		// Points the app at a closed local port, so the reload on resume fails, and the row is
		// then expected to be gone from the list.
		System.setProperty("app.server", "http://127.0.0.1:1");
		c.pause().resume();
		frame();
		assertNull(has(list, "人民路56号"));
	}
}
