/*
 * Robolectric tests of the rules the shopping flows rest on: cart totals and ticking, key handling
 * and rotation, stock limits, a short wallet, delivery checks, paging and failed loads. State is
 * seeded in the server's tables before each screen opens. Every check waits for the asynchronous
 * answer before asserting on the screen, a toast or a table. The fruit() helper switches to the
 * categories tab and waits until its first item shows.
 */
package com.evbevan.www.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.activity.MainActivity;
import com.evbevan.www.activity.MyOrderActivity;
import com.evbevan.www.activity.SearchActivity;
import com.evbevan.www.activity.ShopCartActivity;
import com.evbevan.www.activity.ShopOrderActivity;
import com.evbevan.www.fragment.ClassifyFruitFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.Collections;

import stubserver.StubServer;

/** The rules the shopping jobs rest on: totals, stock, wallet, delivery, paging, failed loads. */
public class ShoppingRulesTest extends ShoppingSteps {

	private GridView fruit(MainActivity m) {
		m.mTabHost.setCurrentTab(1);
		waitText(m, "红富士苹果");
		return (GridView) m.findViewById(R.id.fruit_classify);
	}

	/**
	 * 59.80 for two apples plus 19.90 gives 79.70; unticking the second line leaves 59.80.
	 */
	@Test
	public void cartTotalCountsTheTickedLinesAndSelectAllTicksOrClearsThemAll() {
		loginAs(2);
		cartLine(1, 101, 2);
		cartLine(2, 201, 1);
		ShopCartActivity a = open(ShopCartActivity.class);
		waitText(a, "￥79.70");
		((ViewGroup) a.findViewById(R.id.shop_car_list)).getChildAt(1).findViewById(R.id.send_check).performClick();
		waitText(a, "￥59.80");
		assertFalse(((android.widget.CheckBox) a.findViewById(R.id.all_check)).isChecked());
		tapText(a, "全选");
		waitText(a, "￥79.70");
		// A second select-all tap unticks every line, so the total drops to 0.00 and settling is
		// refused.
		tapText(a, "全选");
		waitText(a, "￥0.00");
		tapText(a, "去结算");
		assertEquals("请选择要结算的商品", lastToast());
	}

	@Test
	public void cartScreenLeavesOtherKeysToTheSystemAndShowsOneCartAfterRotation() {
		loginAs(2);
		cartLine(1, 101, 2);
		ActivityController<ShopCartActivity> c = Robolectric.buildActivity(ShopCartActivity.class).setup();
		waitText(c.get(), "￥59.80");
		// Returning false leaves keys the screen doesn't handle, such as volume, to the system.
		assertFalse(c.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		c.recreate();
		waitText(c.get(), "￥59.80");
		// After recreation the total appears once, not once per screen instance.
		assertEquals(1, Collections.frequency(texts(c.get()), "￥59.80"));
	}

	@Test
	public void stockRefusesAddingOrRaisingALinePastIt() {
		loginAs(2);
		JSONObject line = cartLine(1, 102, 19);
		SearchActivity s = search(openSearch(), "苹果", "红富士苹果");
		tapText(s, "购买");
		// The chosen spec with "+" once adds 2 to the 19 already in the cart, which would pass the
		// stock of 20.
		buy("10斤装", 1);
		waitForToast("库存不足，仅剩20箱");
		assertEquals(19, line.getIntValue("num"));
		ShopCartActivity a = open(ShopCartActivity.class);
		// 19 boxes at 55.00 give 1045.00; one more gives 1100.00, and a further "+" is refused.
		waitText(a, "￥1045.00");
		tapText(a, "+");
		waitText(a, "￥1100.00");
		tapText(a, "+");
		waitForToast("库存不足，仅剩20箱");
		assertEquals(20, line.getIntValue("num"));
	}

	@Test
	public void walletShortOfMoneyLeavesTheOrderUnpaidAndTheBalanceAsItWas() {
		loginAs(3);
		address(3);
		cartLine(1, 101, 2);
		ShopOrderActivity o = checkout("￥59.80", "钱包支付");
		waitUntil(o::isFinishing);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, lastOrder().getIntValue("paid"));
		// Member 3 holds 50.00, less than the 59.80 total, so nothing is charged or logged.
		assertEquals("50.00", server.member(3).getString("wallet"));
		assertTrue(server.table("walletHistory").isEmpty());
	}

	@Test
	public void doorDeliveryIsRefusedWithoutAContactThenWithoutATime() {
		loginAs(3);
		cartLine(1, 101, 2);
		ShopCartActivity cart = open(ShopCartActivity.class);
		waitText(cart, "￥59.80");
		tapText(cart, "去结算");
		ShopOrderActivity o = follow(cart, ShopOrderActivity.class);
		waitText(o, "联系人：未填写");
		tapText(o, "提交订单");
		assertEquals("收货信息未填写完整", lastToast());
		sp.setBuyContact("李四");
		sp.setBuyPhone("13800000003");
		sp.setBuyAdress("星海花园5-1-302");
		// 修改 starts the address screen; feeding back result code 300 makes the order screen reread
		// the contact saved in prefs.
		tapText(o, "修改");
		shadowOf(o).receiveResult(shadowOf(o).getNextStartedActivity(), 300, null);
		tapText(o, "提交订单");
		assertEquals("请选择送达时间", lastToast());
		assertTrue(server.table("orders").isEmpty());
	}

	@Test
	public void pagingPastTheEndSaysNoMoreAndPullDownStartsAgain() {
		for (int i = 0; i < 7; i++) {
			JSONObject c = (JSONObject) server.commodity(3).clone();
			c.put("id", 60 + i);
			server.table("commodities").add(c);
		}
		chooseCommunity(1);
		MainActivity m = open(MainActivity.class);
		GridView grid = fruit(m);
		ClassifyFruitFragment f = (ClassifyFruitFragment) m.getSupportFragmentManager().findFragmentByTag("0");
		assertEquals(10, grid.getCount());
		f.onFooterLoad(null);
		waitUntil(() -> grid.getCount() == 11);
		f.onFooterLoad(null);
		waitForToast("没有更多了");
		f.onHeaderRefresh(null);
		waitUntil(() -> grid.getCount() == 10);
		// With every fruit item gone, reloading by sales must toast and leave the grid empty.
		server.table("commodities").removeIf(c -> "fruit".equals(((JSONObject) c).getString("category")));
		tapText(m, "销量");
		waitForToast("暂无商品");
		assertEquals(0, grid.getCount());
	}

	@Test
	public void aFailedLoadShowsTheRetryViewAndRetryLoadsAgain() throws Exception {
		chooseCommunity(1);
		MainActivity m = open(MainActivity.class);
		fruit(m);
		ClassifyFruitFragment f = (ClassifyFruitFragment) m.getSupportFragmentManager().findFragmentByTag("0");
		// The port is kept so the server can restart at the same address the app already uses.
		int port = URI.create(server.url()).getPort();
		server.stop();
		f.onHeaderRefresh(null);
		waitText(m, "加载失败，点击重试");
		assertTrue(shown(m, R.id.fruit_classify) == null);
		server = StubServer.start(port);
		tapText(m, "加载失败，点击重试");
		waitText(m, "红富士苹果");
		assertTrue(shown(m, R.id.resh_layout) == null);
	}
}
