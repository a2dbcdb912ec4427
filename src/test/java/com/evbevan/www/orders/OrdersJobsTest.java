/*
 * Tests the orders list, cancelling, deleting, delivery edits, paying by wallet and by pay
 * providers, after-sales claims with photos, the wallet screens, addresses and pickup points, each
 * the way a user goes through them. Each test seeds the test server's tables with OrdersSteps
 * helpers such as order and address and drives activities under Robolectric. It then checks both
 * the screens and the stored rows. A screen that another screen starts is taken from the shadow's
 * started-intent queue, and its result is handed back with receiveResult. Network failures are
 * forced by pointing the app.server property at an unreachable port. Provider payments are
 * switched through WXAPIFactory.payHook.
 */
package com.evbevan.www.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.activity.AddressListActivity;
import com.evbevan.www.activity.AddressSelfListActivity;
import com.evbevan.www.activity.AfterSalesActivity;
import com.evbevan.www.activity.BrowserActivity;
import com.evbevan.www.activity.GroupShopActivity;
import com.evbevan.www.activity.InAfterSalesActivity;
import com.evbevan.www.activity.MemberAddressActivity;
import com.evbevan.www.activity.MoneryActivity;
import com.evbevan.www.activity.MoneryDetailActivity;
import com.evbevan.www.activity.MoneryExplainActivity;
import com.evbevan.www.activity.MyOrderActivity;
import com.evbevan.www.activity.PictureActivity;
import com.evbevan.www.activity.SetPayActivity;
import com.evbevan.www.activity.ShopOrderActivity;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.service.CometService;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.widget.SwipeMenuListView;
import com.evbevan.www.widget.album.Bimp;
import com.evbevan.www.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/** The orders, after-sales, wallet and address jobs, one each, as a user does them. */
public class OrdersJobsTest extends OrdersSteps {

	@Test
	public void myOrdersPagesShowsRowsAndFollowsChanges() {
		loginAs(2);
		// One order at 29.90 and eleven at 9.90 make twelve, so the first page shows ten and a
		// footer load is needed for the last two.
		JSONObject first = order(2, "new", 0, "29.90");
		for (int i = 0; i < 11; i++) {
			order(2, "new", 0, "9.90");
		}
		// With isSubmit set, the list opens with the 订单提交成功 dialog, as after checkout.
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class,
				new Intent(app, MyOrderActivity.class).putExtra("isSubmit", true)).setup();
		MyOrderActivity a = c.get();
		assertTrue(dialogShows("订单提交成功"));
		waitUntil(() -> list(a).getCount() == 10);
		((AbPullToRefreshView) a.findViewById(R.id.mAbPullToRefreshView)).footerLoading();
		waitUntil(() -> list(a).getCount() == 12);
		View row = row(list(a), "[SO" + first.get("id") + "]");
		for (String shown : new String[] { "进行中", "下单", "实付：￥29.90", "送货上门 请尽快送达", "去支付", "红富士苹果", "5斤装" }) {
			assertNotNull(shown, has(row, shown));
		}
		// The row must not offer 接单 for this order.
		assertNull(has(row, "接单"));

		// The order is marked paid with a change time no earlier than the member's poll time, then
		// CometService starts. The row must turn 已支付 with no manual refresh.
		server.member(2).put("pollTime", server.now());
		first.put("paid", 1);
		first.put("changeTime", server.now());
		ServiceController<CometService> comet = Robolectric.buildService(CometService.class).create();
		waitUntil(() -> has(row(list(a), "[SO" + first.get("id") + "]"), "已支付") != null);
		// The service is destroyed so it polls no more for the rest of the test.
		comet.destroy();
		// Once the change has arrived, the order dot flag must be cleared.
		assertFalse(sp.getOrderPotint());

		// Tapping the wallet balance, 200.00, opens the wallet screen.
		tapText(a, "200.00");
		assertEquals(MoneryActivity.class.getName(), started(a));
		// After a pause and resume, exactly three receivers of MyOrderActivity's inner classes
		// must be registered.
		c.pause().resume();
		assertEquals(3, receivers(MyOrderActivity.class));
	}

	@Test
	public void cancelOrderWithPickedReason() {
		loginAs(2);
		JSONObject o = order(2, "new", 0, "29.90");
		MyOrderActivity a = orders(1);
		// The order's menu is opened and 取消订单 picked. A reason is then chosen and confirmed.
		menu(a, "SO" + o.get("id"), "取消订单");
		inDialog("配送时间太晚");
		inDialog("确定");
		waitForToast("订单已取消");
		assertEquals("cancelled", o.getString("state"));
		// The chosen reason is stored as cancelRemark, and the state becomes cancelled.
		assertEquals("配送时间太晚", o.getString("cancelRemark"));
		waitUntil(() -> has(row(list(a), "SO" + o.get("id")), "已取消") != null);
	}

	@Test
	public void deleteFinishedOrder() {
		loginAs(2);
		JSONObject o = order(2, "done", 1, "29.90");
		// A second order remains, so the list can be seen to shrink to one row instead of
		// emptying.
		order(2, "new", 0, "9.90");
		MyOrderActivity a = orders(2);
		menu(a, "SO" + o.get("id"), "删除订单");
		assertNotNull(has(dialog(), "删除后将看不到该订单，确认删除？"));
		inDialog("确认删除");
		waitForToast("删除成功");
		assertEquals(1, list(a).getCount());
		assertEquals(null, server.find("orders", "id", o.get("id")));
	}

	@Test
	public void changeDeliveryOfOrder() {
		loginAs(2);
		JSONObject o = order(2, "new", 0, "29.90");
		JSONObject group = order(2, "new", 0, "19.90");
		// Type 3 makes this a group order, whose edit button opens GroupShopActivity instead of
		// the checkout.
		group.put("type", 3);
		MyOrderActivity a = orders(2);
		row(list(a), "SO" + group.get("id")).findViewById(R.id.update_msg).performClick();
		ActivityController<GroupShopActivity> g = Robolectric.buildActivity(GroupShopActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		// GroupShopActivity is fully destroyed before the pay broadcast. A destroyed screen must
		// start nothing in response to it.
		g.pause().stop().destroy();
		app.sendBroadcast(new Intent("com.dhkj.csg.PAY_CALL_BACK"));
		idle();
		assertNull(shadowOf(g.get()).getNextStartedActivity());
		row(list(a), "SO" + o.get("id")).findViewById(R.id.update_msg).performClick();
		// The intent is peeked so it stays queued for follow and can be handed back as the request
		// in receiveResult.
		Intent edit = shadowOf(a).peekNextStartedActivity();
		ShopOrderActivity s = follow(a, ShopOrderActivity.class);
		waitUntil(() -> texts(s).contains("送达时间：09:00-11:00") && texts(s).contains("联系人：张三"));
		((EditText) s.findViewById(R.id.note)).setText("放在门口即可");
		tapText(s, "确认修改");
		inDialog("确认");
		waitUntil(s::isFinishing);
		assertEquals("放在门口即可", o.getString("note"));
		assertEquals("09:00-11:00", o.getJSONObject("sendTime").getString("label"));
		// Handing the checkout's result code back to the list is what brings up the 修改配送信息成功
		// dialog.
		shadowOf(a).receiveResult(edit, shadowOf(s).getResultCode(), null);
		assertNotNull(has(dialog(), "修改配送信息成功"));
	}

	@Test
	public void payUnpaidOrderByWalletAndProviders() {
		loginAs(2);
		JSONObject o = order(2, "new", 0, "29.90");
		MyOrderActivity a = orders(1);
		tapText(a, "去支付");
		inDialog("钱包支付");
		// The member's wallet of 200.00 less 29.90 leaves 170.10, shown in the pay dialog next to
		// the price 29.9.
		waitUntil(() -> has(dialog(), "170.10") != null);
		assertNotNull(has(dialog(), "29.9"));
		inDialog("支付");
		waitUntil(() -> has(dialog(), "支付成功") != null);
		assertEquals(1, o.getIntValue("paid"));
		assertEquals("170.10", server.member(2).getString("wallet"));
		// The wallet history gets a negative entry of the amount paid.
		assertEquals("-29.90", last("walletHistory").getString("money"));
		inDialog("关闭");
		waitUntil(() -> has(row(list(a), "SO" + o.get("id")), "已支付") != null);

		// A second unpaid order of 15.00 appears after a header refresh, making two rows.
		JSONObject p = order(2, "new", 0, "15.00");
		((AbPullToRefreshView) a.findViewById(R.id.mAbPullToRefreshView)).headerRefreshing();
		waitUntil(() -> list(a).getCount() == 2);
		row(list(a), "SO" + p.get("id")).findViewById(R.id.pay_btn).performClick();
		inDialog("微信支付");
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		open(WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity());
		row(list(a), "SO" + p.get("id")).findViewById(R.id.pay_btn).performClick();
		inDialog("支付宝支付");
		// The Alipay attempt records payWith. The count of 2 is one pay broadcast from the WeChat
		// result and one from Alipay.
		waitUntil(() -> "alipay".equals(p.getString("payWith")) && payCallBacks() == 2);
		// WeChat pays, and then the pay-back to the server fails: the screens still hear of it.
		WXAPIFactory.payHook = req -> 0;
		// payHook returning 0 makes WeChat report success for this request only; the finally block
		// sets it back to NEVER_PAYS for later tests.
		try {
			row(list(a), "SO" + p.get("id")).findViewById(R.id.pay_btn).performClick();
			inDialog("微信支付");
			waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
			// The server is made unreachable just before the entry screen opens, so the pay-back
			// fails, yet a third pay broadcast must still be sent.
			System.setProperty("app.server", "http://127.0.0.1:1");
			open(WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity());
			waitUntil(() -> payCallBacks() == 3);
		} finally {
			WXAPIFactory.payHook = WXAPIFactory.NEVER_PAYS;
		}
		// No attempt reached the server as a payment, so the order stays unpaid and the wallet
		// stays at 170.10.
		assertEquals(0, p.getIntValue("paid"));
		assertEquals("170.10", server.member(2).getString("wallet"));
	}

	@Test
	@Config(instrumentedPackages = "com.evbevan.www.activity")
	public void afterSalesApplyThenProgress() throws Exception {
		loginAs(2);
		// Photos for the claim are uploaded to the test server's trace-upload path.
		sp.setTraceUrl(server.url() + "/img/trace-upload");
		// Bimp's static lists outlive a test, so they are emptied before the photo count is
		// checked.
		Bimp.max = 0;
		Bimp.bmp.clear();
		Bimp.drr.clear();
		JSONObject cancelled = order(2, "cancelled", 0, "9.90");
		JSONObject pending = order(2, "new", 1, "19.90");
		JSONObject delivered = order(2, "delivered", 1, "29.90");
		JSONArray lines = delivered.getJSONArray("commoditys");
		// The first commodity line is copied with sodid plus one, so the delivered order has two
		// lines. The after-sales mark can then be shown on the first and not the second.
		lines.add(JSONObject.parseObject(lines.getString(0)).fluentPut("sodid", lines.getJSONObject(0).getIntValue("sodid") + 1));
		MyOrderActivity a = orders(3);
		// Cancelled and not-yet-delivered orders only get a toast; only the delivered one starts
		// AfterSalesActivity.
		swipe(a, cancelled);
		assertEquals("订单已取消", lastToast());
		swipe(a, pending);
		assertEquals("送达后可售后", lastToast());
		swipe(a, delivered);
		ActivityController<AfterSalesActivity> c = Robolectric.buildActivity(AfterSalesActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		AfterSalesActivity s = c.get();
		// Two photos are taken. Each grid tap picks 拍照, and a JPEG is written where the camera
		// intent's EXTRA_OUTPUT points. RESULT_OK is returned, and the test waits until Bimp holds
		// n pictures. The sizes are 40x30 and then 60x45.
		for (int i = 0; i < 2; i++) {
			GridView grid = (GridView) s.findViewById(R.id.image_add_grid);
			frame();
			grid.performItemClick(grid.getChildAt(i), i, i);
			inDialog("拍照");
			Intent camera = shadowOf(s).getNextStartedActivity();
			File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			ImageIO.write(new BufferedImage(40 + 20 * i, 30 + 15 * i, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);
			c.pause().resume();
			final int n = i + 1;
			waitUntil(() -> Bimp.bmp.size() == n);
		}
		tapText(s, "少发漏发");
		// Choosing 不需要 is saved as isNow "0", asserted below.
		tapText(s, "不需要");
		((EditText) s.findViewById(R.id.comment_customer)).setText("少了一箱");
		tapText(s, "提交");
		waitUntil(() -> has(dialog(), "提交成功") != null);
		inDialog("关闭");
		assertTrue(s.isFinishing());
		JSONObject saved = last("afterSales");
		assertEquals("少发漏发", saved.getString("reason"));
		assertEquals("0", saved.getString("isNow"));
		// The widths are compared as a set, so the order of the two uploads does not matter.
		assertEquals(2, saved.getJSONArray("imgs").size());
		// The activity's clock is Robolectric's, which stands still: both photos are written in one millisecond.
		assertEquals(new HashSet<Integer>(Arrays.asList(40, 60)), widths(saved.getJSONArray("imgs")));
		c.destroy();

		((AbPullToRefreshView) a.findViewById(R.id.mAbPullToRefreshView)).headerRefreshing();
		// After a header refresh the delivered order's row shows 售后中, and only its first line
		// carries the mark.
		waitUntil(() -> has(row(list(a), "SO" + delivered.get("id")), "售后中") != null);
		SwipeMenuListView items = (SwipeMenuListView) row(list(a), "SO" + delivered.get("id")).findViewById(R.id.item_listview);
		assertNotNull(has(items.getChildAt(0), "售后中"));
		assertNull(has(items.getChildAt(1), "售后中"));
		items.performItemClick(items.getChildAt(0), 0, 0);
		InAfterSalesActivity in = follow(a, InAfterSalesActivity.class);
		waitUntil(() -> texts(in).contains("少了一箱"));
		assertTrue(texts(in).contains("红富士苹果"));
		GridView photos = (GridView) in.findViewById(R.id.image_add_grid);
		frame();
		// Tapping the second photo opens PictureActivity at position 1.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		Intent picture = shadowOf(in).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(1, picture.getIntExtra("position", -1));
	}

	@Test
	public void walletShowsBalanceRetriesAndOpensItsButtons() {
		loginAs(2);
		// With the server unreachable, both the balance and the second figure show their failure
		// texts. The server is then put back, and tapping the first failure text retries.
		System.setProperty("app.server", "http://127.0.0.1:1");
		MoneryActivity w = open(MoneryActivity.class);
		waitUntil(() -> texts(w).contains("获取金额失败，点击重试") && texts(w).contains("获取失败"));
		System.setProperty("app.server", server.url());
		tapText(w, "获取金额失败，点击重试");
		waitUntil(() -> texts(w).contains("200") && texts(w).contains("100"));
		frame();
		Object[][] buttons = { { "充值", SetPayActivity.class }, { "交易明细", MoneryDetailActivity.class },
				{ "钱包介绍", MoneryExplainActivity.class }, { "常见问题", BrowserActivity.class } };
		Intent next = null;
		// Each button must start its own screen. The last one, 常见问题, starts a browser whose Url
		// ends with /about/questions.htm.
		for (Object[] b : buttons) {
			tapText(w, (String) b[0]);
			next = shadowOf(w).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
		}
		assertTrue(((Url) next.getSerializableExtra("url")).getUrl().endsWith("/about/questions.htm"));
	}

	@Test
	public void walletHistoryShowsNothingThenEntries() {
		loginAs(2);
		MoneryDetailActivity h = open(MoneryDetailActivity.class);
		// An empty history shows 暂无数据.
		waitUntil(() -> texts(h).contains("暂无数据"));
		for (int i = 0; i < 11; i++) {
			server.table("walletHistory").add(new JSONObject(true).fluentPut("id", i + 1).fluentPut("miid", 2).fluentPut("type", 2)
					.fluentPut("money", "-1.00").fluentPut("explain", "订单支付 " + i).fluentPut("time", server.now()));
		}
		AbPullToRefreshView pull = (AbPullToRefreshView) h.findViewById(R.id.mAbPullToRefreshView);
		ListView list = (ListView) h.findViewById(R.id.mListView);
		pull.headerRefreshing();
		// Eleven entries of -1.00 fill a first page of ten that includes 订单支付 10, the last one
		// added.
		waitUntil(() -> list.getCount() == 10 && !texts(h).contains("暂无数据"));
		assertNotNull(has(row(list, "订单支付 10"), "-1.00"));
		pull.footerLoading();
		waitUntil(() -> list.getCount() == 11);
		// The row lookup is the check that the eleventh entry, 订单支付 0, arrives with the footer
		// load.
		row(list, "订单支付 0");
	}

	@Test
	public void rechargeThroughProvidersThatNeverPay() {
		loginAs(2);
		// The checkout is opened first so the test can check that a refused recharge does not
		// close it.
		ShopOrderActivity checkout = open(ShopOrderActivity.class);
		SetPayActivity p = open(SetPayActivity.class);
		waitUntil(() -> p.findViewById(R.id.wallet_banner_layout).getVisibility() == View.VISIBLE);
		tapText(p, "微信充值");
		EditText money = (EditText) dialog().findViewById(R.id.input_money);
		// An amount of 0 is rejected with a toast, and typing 12.345 is cut to two decimals,
		// 12.34.
		money.setText("0");
		inDialog("确定");
		assertEquals("请输入充值金额", lastToast());
		money.setText("12.345");
		assertEquals("12.34", money.getText().toString());
		inDialog("确定");
		waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
		open(WXPayEntryActivity.class, shadowOf(p).getNextStartedActivity());
		waitForToast("支付失败，请重试");
		assertFalse(checkout.isFinishing());
		// Toasts are reset so the second wait cannot match the first failure toast.
		ShadowToast.reset();
		tapText(p, "支付宝充值");
		money.setText("5");
		inDialog("确定");
		waitForToast("支付失败，请重试");
		JSONArray applies = server.table("walletApplies");
		// Both attempts are recorded as applies, 12.34 by WeChat and then 5 by Alipay. Their
		// statuses add to 0, the wallet stays at 200.00, and no history entry is written.
		assertEquals("12.34", applies.getJSONObject(0).getString("money"));
		assertEquals("alipay", applies.getJSONObject(1).getString("payment"));
		assertEquals(0, applies.getJSONObject(0).getIntValue("status") + applies.getJSONObject(1).getIntValue("status"));
		assertEquals("200.00", server.member(2).getString("wallet"));
		assertTrue(server.table("walletHistory").isEmpty());
	}

	@Test
	public void walletIntroductionTakesASixDigitPasswordThenOpensTheWallet() {
		loginAs(2);
		MoneryExplainActivity e = open(MoneryExplainActivity.class);
		tapText(e, "立即获取");
		EditText pass = (EditText) dialog().findViewById(R.id.mEdt_num);
		// A three-digit password is refused; six digits are accepted, open the wallet and close
		// the introduction.
		pass.setText("123");
		inDialog("确定");
		assertEquals("请输入密码", lastToast());
		pass.setText("123456");
		inDialog("确定");
		assertEquals("设置成功", lastToast());
		assertEquals(MoneryActivity.class.getName(), started(e));
		assertTrue(e.isFinishing());
	}

	@Test
	public void addressesCreateEditDefaultAndDelete() {
		loginAs(2);
		ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class).setup();
		AddressListActivity l = c.get();
		tapText(l, "新增");
		MemberAddressActivity m = follow(l, MemberAddressActivity.class);
		Object[][] fields = { { "联系人未填写", R.id.contact, "张三" }, { "联系电话未填写", R.id.tel, "13800000002" },
				{ "收货地址未填写", R.id.address, "星海花园3-2-501" } };
		// Each tap of 保存 names the first empty field, in order contact, phone and address, until
		// all three are filled.
		for (Object[] f : fields) {
			tapText(m, "保存");
			assertEquals(f[0], lastToast());
			((EditText) m.findViewById((Integer) f[1])).setText((String) f[2]);
		}
		tapText(m, "保存");
		waitForToast("保存成功");
		assertTrue(m.isFinishing());
		// Two more addresses are added on the server; the resume makes the list reload three rows.
		// The one created in the app is the default.
		address(2, "人民路56号", 0);
		address(2, "黄河路18号", 0);
		c.pause().resume();
		ListView list = (ListView) l.findViewById(R.id.address_list);
		waitUntil(() -> list.getCount() == 3);
		assertNotNull(has(row(list, "星海花园3-2-501"), "默认地址"));

		row(list, "人民路56号").findViewById(R.id.update).performClick();
		MemberAddressActivity edit = follow(l, MemberAddressActivity.class);
		((EditText) edit.findViewById(R.id.address)).setText("人民路58号");
		tapText(edit, "保存");
		waitForToast("修改成功");
		c.pause().resume();
		waitUntil(() -> list.getCount() == 3 && has(list, "人民路58号") != null);
		// A long press on a row offers 删除, which leaves two rows.
		assertTrue(row(list, "黄河路18号").performLongClick());
		inDialog("删除");
		waitForToast("删除成功");
		assertEquals(2, list.getCount());
		assertFalse(l.isFinishing());
		// Picking an address closes the list with result code 300. It also stores the address as
		// the buy address and makes it the default on the server.
		tapText(l, "人民路58号");
		waitUntil(l::isFinishing);
		assertEquals(300, shadowOf(l).getResultCode());
		assertEquals("人民路58号", sp.getBuyAdress());
		assertEquals(1, server.find("addresses", "address", "人民路58号").getIntValue("isDefault"));
	}

	@Test
	public void pickupPointChosenAtCheckout() {
		loginAs(2);
		JSONObject unsent = order(2, "new", 1, "9.90");
		JSONObject sendWith = order(2, "new", 1, "9.90");
		// A checked cart line of product 101 gives the checkout something to submit.
		server.table("carts").add(new JSONObject(true).fluentPut("key", "c1").fluentPut("miid", 2).fluentPut("shopId", 1)
				.fluentPut("cid", 1).fluentPut("csid", 101).fluentPut("mode", 2).fluentPut("num", 1).fluentPut("isChecked", 1)
				.fluentPut("flag", 1).fluentPut("time", server.now()).fluentPut("validTime", 0));
		ActivityController<ShopOrderActivity> c = Robolectric.buildActivity(ShopOrderActivity.class).setup();
		ShopOrderActivity s = c.get();
		waitUntil(() -> texts(s).contains("送货上门"));
		tapText(s, "到店自提");
		tapText(s, "修改");
		Intent pick = shadowOf(s).peekNextStartedActivity();
		AddressSelfListActivity points = follow(s, AddressSelfListActivity.class);
		assertTrue(texts(points).contains("星海便利店门店自提"));
		assertTrue(texts(points).contains("营业时间：凭取件码自提"));
		tapText(points, "人民路小区快递柜");
		assertEquals(400, shadowOf(points).getResultCode());
		// The pickup list answers with code 400 and its intent, which is handed back to the
		// checkout as the result of the 修改 request.
		shadowOf(s).receiveResult(pick, 400, shadowOf(points).getResultIntent());
		// The wallet is raised to 210.00 before the resume, so the balance shown must come from a
		// fresh load.
		server.member(2).put("wallet", "210.00");
		c.pause().resume();
		assertTrue(texts(s).contains("人民路小区快递柜"));
		waitUntil(() -> ((TextView) s.findViewById(R.id.wallet_yue)).getText().toString().contains("210.00"));
		// After this tap on unsent's order number, only sendWith ends up in the new order's
		// withOrders.
		tapText(s, "订单号：SO" + unsent.get("id"));

		tapText(s, "请选择支付方式");
		inDialog("钱包支付");
		tapText(s, "提交订单");
		inDialog("提交");
		waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
		MyOrderActivity a = follow(s, MyOrderActivity.class);
		assertTrue(dialogShows("订单提交成功"));
		// The new wallet-paid order joins the two seeded ones, and its row names the chosen pickup
		// point.
		waitUntil(() -> list(a).getCount() == 3);
		assertNotNull(has(row(list(a), "到店自提（人民路小区快递柜）"), "已支付"));
		assertEquals(Arrays.asList(sendWith.get("id")), last("orders").getJSONArray("withOrders"));
	}

	/** How many pay results the screens were told of. */
	private long payCallBacks() {
		// Counts every pay broadcast sent since the test began, so the numbers grow over a test,
		// as with the 2 and then 3 above.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.dhkj.csg.PAY_CALL_BACK".equals(i.getAction())).count();
	}

	/** The receivers registered by the inner classes of the activity. */
	private long receivers(Class<?> activity) {
		// A receiver whose class is not nested in the activity has another enclosing class, or
		// none, and is not counted.
		return shadowOf(app).getRegisteredReceivers().stream()
				.filter(w -> w.getBroadcastReceiver().getClass().getEnclosingClass() == activity).count();
	}

	/** Swipes the order's first commodity and taps its after-sales item. */
	private void swipe(MyOrderActivity a, JSONObject order) {
		View row = row(list(a), "SO" + order.get("id"));
		// Menu item 0 of the first commodity line is the after-sales entry. Idling lets its toast
		// or started screen land before the caller looks.
		assertTrue(((SwipeMenuListView) row.findViewById(R.id.item_listview)).performMenuItemClick(0, 0));
		idle();
	}
}
