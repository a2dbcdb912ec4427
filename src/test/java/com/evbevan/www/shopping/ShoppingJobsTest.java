/*
 * Robolectric tests that walk the shopping flows a user takes: the home web page, categories,
 * search, the buy sheet, the cart, checkout, buy-now, the payment choices, the convenience store
 * and the in-app browser. Each test seeds members, cart lines and addresses in the server's tables
 * through the ShoppingSteps helpers. It then drives the screens by taps and by links opened in the
 * web views. It checks both what the screens show and what the server stored. The two private
 * helpers read a grid item's name and a text view's text, for the order and total checks.
 */
package com.evbevan.www.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.activity.BrowserActivity;
import com.evbevan.www.activity.GroupShopActivity;
import com.evbevan.www.activity.MainActivity;
import com.evbevan.www.activity.MyOrderActivity;
import com.evbevan.www.activity.SearchActivity;
import com.evbevan.www.activity.ShopCartActivity;
import com.evbevan.www.activity.ShopOrderActivity;
import com.evbevan.www.activity.SuperShopActivity;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.fragment.IndexFragment;
import com.evbevan.www.util.VideoActivity;
import com.evbevan.www.widget.pinned.SectionedBaseAdapter;
import com.evbevan.www.wxapi.WXPayEntryActivity;

import org.junit.Test;

import java.time.Duration;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The shopping jobs of issue 4, as a user goes through them. */
public class ShoppingJobsTest extends ShoppingSteps {

	/**
	 * Reads the Commodity at position i of the grid's adapter, so sort order can be checked by the
	 * first item's name.
	 */
	private static String name(GridView grid, int i) {
		return ((Commodity) grid.getAdapter().getItem(i)).getName();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homePageReloadsAndItsLinksOpenTheBuySheetAPageAndTheCategories() throws Exception {
		loginAs(2);
		MainActivity m = open(MainActivity.class);
		WebView web = IndexFragment.bv.getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL carries the signed-in member and chosen community as miid=2 and ciid=1.
		assertTrue(url, url.startsWith("https://app.store.example/web?v=1.0.0") && url.contains("&miid=2&ciid=1&"));
		m.findViewById(R.id.right_btn).performClick();
		assertTrue(shadowOf(web).wasClearCacheCalled());
		// The broadcast only reaches the receiver once the looper runs, hence the idle before
		// counting reloads.
		app.sendBroadcast(new Intent("com.dhkj.csg.INDEX_REFRESH"));
		idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// The add-to-cart link opens the buy sheet; confirming it unchanged adds the default spec
		// 101.
		openLink(web, link(url, "加入购物车"));
		buy(null, 0);
		waitForToast("已添加到购物车");
		assertEquals(101, server.table("carts").getJSONObject(0).getIntValue("csid"));
		openLink(web, link(url, "红富士苹果"));
		// A product link starts the browser screen with a Url extra holding the page address.
		Url page = (Url) shadowOf(m).getNextStartedActivity().getSerializableExtra("url");
		assertEquals("http://app.store.example/web/commodity?id=1", page.getUrl());
		openLink(web, link(url, "全部分类"));
		// The all-categories link switches to tab 1 instead of opening a page.
		assertEquals(1, m.mTabHost.getCurrentTab());
	}

	@Test
	public void categoriesListTheMenusGoodsSortedByTheTappedTabBothWays() {
		// Commodity 3 has no spec list when the categories load; the grid must still hold four
		// items.
		server.commodity(3).remove("spec");
		chooseCommunity(1);
		MainActivity m = open(MainActivity.class);
		m.mTabHost.setCurrentTab(1);
		waitText(m, "红富士苹果");
		GridView grid = (GridView) m.findViewById(R.id.fruit_classify);
		assertEquals(4, grid.getCount());
		// Tapping the price tab twice flips the order: one item leads after the first tap, another
		// after the second.
		tapText(m, "价格");
		waitUntil(() -> name(grid, 0).equals("海南香蕉"));
		tapText(m, "价格");
		waitUntil(() -> name(grid, 0).equals("大连樱桃"));
		tapText(m, "便利百货");
		waitText(m, "乐事薯片");
		assertTrue(texts(m).containsAll(java.util.Arrays.asList("休闲零食", "酒水饮料", "奥利奥饼干")));
		// The reload flag makes the categories load again when the tab is re-entered; the second
		// menu must still work afterwards.
		sp.setReflashClassify(true);
		m.mTabHost.setCurrentTab(0);
		m.mTabHost.setCurrentTab(1);
		waitText(m, "红富士苹果");
		tapText(m, "便利百货");
		waitText(m, "乐事薯片");
	}

	@Test
	public void searchShowsResultsRecommendationsHistoryAndTheCartBadge() {
		loginAs(2);
		// Two boxes of spec 101 in the cart make the badge read "2".
		cartLine(1, 101, 2);
		SearchActivity a = openSearch();
		waitUntil(() -> "2".equals(text(a, R.id.main_notice_num)));
		search(a, "苹果", "红富士苹果");
		assertTrue(shown(a, R.id.main_notice_num) != null);
		assertEquals(1, ((ListView) a.findViewById(R.id.mListView)).getCount());
		// A search with no match shows a notice and recommended goods instead of results.
		search(a, "榴莲", "没有找到相关商品，为您推荐以下商品");
		assertTrue(texts(a).contains("赣南脐橙"));
		((EditText) a.findViewById(R.id.serach_text)).setText("");
		// With the field emptied, the history list comes back with the newest search first.
		ListView history = (ListView) a.findViewById(R.id.history_listView);
		waitUntil(() -> history.getCount() == 2 && shown(a, R.id.clear_all_history) != null);
		assertEquals("榴莲", ((java.util.Map<?, ?>) history.getAdapter().getItem(0)).get("content"));
		tapText(a, "清空历史记录");
		waitForToast("清空成功");
		assertTrue(server.table("searchHistory").isEmpty());
	}

	@Test
	public void buySheetAddsTheChosenSpecAndQuantityOrOpensBuyNow() {
		loginAs(2);
		SearchActivity a = search(openSearch(), "苹果", "红富士苹果");
		tapText(a, "购买");
		// Picking the second spec and pressing "+" once stores spec 102 with quantity 2.
		buy("10斤装", 1);
		waitForToast("已添加到购物车");
		JSONObject line = server.table("carts").getJSONObject(0);
		assertEquals(102, line.getIntValue("csid"));
		assertEquals(2, line.getIntValue("num"));
		waitUntil(() -> "2".equals(text(a, R.id.main_notice_num)));
		search(a, "草莓", "东港草莓");
		tapText(a, "购买");
		buy(null, 0);
		// For this commodity the sheet's OK opens buy-now with the chosen Commodity rather than
		// adding to the cart.
		Commodity c = (Commodity) shadowOf(a).getNextStartedActivity().getSerializableExtra("commodity");
		assertEquals(801, c.getSpecId().intValue());
		assertEquals(1, c.getBuyNum().intValue());
		// Adds 22 copies of the second spec (ids 911 to 932), then clears every default flag, so
		// the sheet opens with nothing chosen.
		JSONArray rice = server.commodity(9).getJSONArray("spec");
		for (int i = 1; i <= 22; i++) {
			rice.add(((JSONObject) rice.getJSONObject(1).clone()).fluentPut("id", 910 + i).fluentPut("name", i + "kg袋"));
		}
		for (Object spec : rice) {
			((JSONObject) spec).put("isDefault", 0);
		}
		search(a, "大米", "五常大米");
		tapText(a, "购买");
		buy(null, 0);
		// Confirming with no spec chosen toasts and starts no screen.
		assertEquals("请选择规格", lastToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		buy("5kg", 0);
		c = (Commodity) shadowOf(a).getNextStartedActivity().getSerializableExtra("commodity");
		assertEquals(902, c.getSpecId().intValue());
	}

	@Test
	public void cartEditsReloadTheTotalAndItEmptiesToTheGoShoppingView() {
		loginAs(2);
		JSONObject apple = cartLine(1, 101, 2);
		cartLine(2, 201, 1);
		server.table("cartBoxes").add(new JSONObject().fluentPut("key", "b1").fluentPut("miid", 2).fluentPut("shopId", 1)
				.fluentPut("cid", 12).fluentPut("csid", 1202).fluentPut("num", 1).fluentPut("type", "storage"));
		MainActivity m = open(MainActivity.class);
		m.mTabHost.setCurrentTab(3);
		// At 29.90 a box, two apples make 59.80, and spec 201 adds 19.90, giving 79.70; the
		// storage box is not in this total.
		waitText(m, "￥79.70");
		tapText(m, "+");
		// Three apples make 89.70, and 89.70 plus 19.90 gives 109.60.
		waitText(m, "￥109.60");
		assertEquals(3, apple.getIntValue("num"));
		TextView badge = (TextView) m.mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.new_notice_num);
		// The tab badge counts 3 apples and 1 of spec 201, giving 4.
		waitUntil(() -> "4".equals(badge.getText().toString()));
		tapText(m, "去结算");
		assertEquals(ShopOrderActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		m.findViewById(R.id.a_plus_sign).performClick();
		inDialog("确认");
		waitUntil(() -> server.table("cartBoxes").isEmpty());
		tapText(m, "删除");
		// Deleting the apple line leaves only the 19.90 line.
		waitText(m, "￥19.90");
		// Lowering the last line below 1 asks first, and confirming empties the cart.
		tapText(m, "-");
		inDialog("确认");
		waitText(m, "购物车还是空的");
		tapText(m, "去逛逛");
		assertEquals(1, m.mTabHost.getCurrentTab());
	}

	@Test
	public void checkoutByWalletMakesAPaidOrderOfTheTickedLinesAndOpensMyOrders() {
		loginAs(2);
		address(2);
		cartLine(1, 101, 2);
		// Member 2 starts with 200.00, so paying 59.80 leaves 140.20.
		ShopOrderActivity o = checkout("￥59.80", "钱包支付");
		waitUntil(o::isFinishing);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
		JSONObject order = lastOrder();
		assertEquals(1, order.getIntValue("paid"));
		assertEquals("59.80", order.getString("sum"));
		assertEquals("张三", order.getJSONObject("sendMode").getString("contact"));
		assertEquals("140.20", server.member(2).getString("wallet"));
		assertEquals("-59.80", server.table("walletHistory").getJSONObject(0).getString("money"));
		assertTrue(server.table("carts").isEmpty());
		// Stock of spec 101 reads 48 after the two-box order.
		assertEquals(48, server.commodity(1).getJSONArray("spec").getJSONObject(0).getIntValue("stock"));
	}

	@Test
	public void buyNowPricesTheQuantityAsksBeforeGivingUpAndPaysByWallet() {
		loginAs(2);
		address(2);
		SearchActivity s = search(openSearch(), "草莓", "东港草莓");
		tapText(s, "购买");
		buy(null, 0);
		GroupShopActivity g = follow(s, GroupShopActivity.class);
		waitUntil(() -> text(g, R.id.all_money).startsWith("总计：￥39.90"));
		assertEquals("东港草莓", text(g, R.id.title));
		g.findViewById(R.id.num_add).performClick();
		waitUntil(() -> text(g, R.id.all_money).startsWith("总计：￥79.80"));
		g.findViewById(R.id.num_remove).performClick();
		g.findViewById(R.id.num_remove).performClick();
		waitUntil(() -> text(g, R.id.all_money).startsWith("总计：￥39.90"));
		// After the quantity changes, no loading dialog is left showing.
		assertFalse(dialogShows("请稍后..."));
		// A remove at the lowest quantity brings up a dialog; 取消 keeps the order screen open.
		g.findViewById(R.id.num_remove).performClick();
		inDialog("取消");
		g.findViewById(R.id.send_time_layout).performClick();
		dialogWith(R.id.cad_ok).findViewById(R.id.cad_ok).performClick();
		g.findViewById(R.id.wallet_layout).performClick();
		inDialog("钱包支付");
		tapText(g, "提交订单");
		inDialog("提交");
		waitUntil(g::isFinishing);
		JSONObject order = lastOrder();
		// Buy-now orders are stored with type 3; 200.00 less 39.90 leaves 160.10.
		assertEquals(3, order.getIntValue("type"));
		assertEquals(1, order.getIntValue("paid"));
		assertEquals("160.10", server.member(2).getString("wallet"));
	}

	@Test
	public void wechatAndAlipayNeverPaySoTheOrdersStayUnpaidAndMyOrdersOpens() {
		loginAs(2);
		address(2);
		cartLine(1, 101, 2);
		ShopOrderActivity o = checkout("￥59.80", "微信支付");
		waitUntil(() -> shadowOf(o).peekNextStartedActivity() != null);
		follow(o, WXPayEntryActivity.class);
		waitUntil(o::isFinishing);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
		// The WeChat route never pays, so the order stays unpaid while its pay code and pay type
		// "2" are kept in prefs.
		assertEquals(0, lastOrder().getIntValue("paid"));
		assertEquals(lastOrder().getString("payCode"), sp.getPayCode());
		assertEquals("2", sp.getPayType());
		// The first checkout took the line out of the cart, so the line is added again for the
		// second one.
		cartLine(1, 101, 2);
		ShopOrderActivity o2 = checkout("￥59.80", "支付宝支付");
		waitUntil(o2::isFinishing);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(o2).getNextStartedActivity().getComponent().getClassName());
		assertEquals("alipay", sp.getPayment());
		assertEquals(0, lastOrder().getIntValue("paid"));
		// Neither route touches the wallet.
		assertEquals("200.00", server.member(2).getString("wallet"));
	}

	@Test
	public void convenienceStoreListsSectionsScrollsToOneAndAddsToTheCart() throws Exception {
		loginAs(2);
		MainActivity m = open(MainActivity.class);
		WebView web = IndexFragment.bv.getWebView();
		openLink(web, link(shadowOf(web).getLastLoadedUrl(), "社区便利店"));
		SuperShopActivity s = follow(m, SuperShopActivity.class);
		waitText(s, "乐事薯片");
		ListView left = (ListView) s.findViewById(R.id.left_listview);
		assertEquals(java.util.Arrays.asList("休闲零食", "酒水饮料", "日用百货"), java.util.Arrays.asList(
				left.getItemAtPosition(0), left.getItemAtPosition(1), left.getItemAtPosition(2)));
		tapText(s, "购买");
		buy(null, 0);
		waitForToast("已添加到购物车");
		// The first section's default item is commodity 10.
		assertEquals(10, server.table("carts").getJSONObject(0).getIntValue("cid"));
		tapText(s, "酒水饮料");
		// Tapping a section scrolls the right list; frame lets that scroll run before the first
		// visible section is read.
		frame();
		ListView right = (ListView) s.findViewById(R.id.right_listview);
		assertEquals(1, ((SectionedBaseAdapter) right.getAdapter()).getSectionForPosition(right.getFirstVisiblePosition()));
		s.findViewById(R.id.car_layout).performClick();
		assertEquals(ShopCartActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void browserShowsThePageWithCartShareSearchServiceBuyLinksAndRetry() throws Exception {
		loginAs(2);
		cartLine(1, 101, 2);
		// The service link opens a chat with member 1, as checked at the end of the test.
		sp.setShopKFMiid("1");
		Url u = new Url();
		u.setTitle("红富士苹果");
		u.setUrl("http://app.store.example/web/commodity?id=1");
		u.setShareTitle("红富士苹果");
		u.setShowShare(1);
		u.setShowSearch(1);
		u.setShowCar(1);
		u.setShowService(1);
		BrowserActivity b = open(BrowserActivity.class, new Intent(app, BrowserActivity.class).putExtra("url", u));
		assertTrue(texts(b).contains("红富士苹果"));
		waitUntil(() -> "2".equals(text(b, R.id.main_notice_num)));
		WebView web = ((com.evbevan.www.widget.BrowserView) b.findViewById(R.id.browser_browser)).getWebView();
		openLink(web, link(shadowOf(web).getLastLoadedUrl(), "加入购物车"));
		buy(null, 0);
		// The sheet's default quantity of 1 takes the badge from 2 to 3.
		waitUntil(() -> "3".equals(text(b, R.id.main_notice_num)));
		openLink(web, link(shadowOf(web).getLastLoadedUrl(), "视频介绍"));
		VideoActivity video = follow(b, VideoActivity.class);
		assertEquals(server.url() + "/files/seed/commodity-1.mp4",
				shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
		openLink(web, link(shadowOf(web).getLastLoadedUrl(), "语音介绍"));
		View audio = shadowOf(app).getLatestPopupWindow().getContentView();
		waitUntil(() -> "3s`".equals(((TextView) audio.findViewById(R.id.audio_length)).getText().toString()));
		audio.findViewById(R.id.audio_layout).performClick();
		assertTrue(((AnimationDrawable) ((ImageView) audio.findViewById(R.id.recommend_voice_pop_img)).getDrawable()).isRunning());
		// Idling 4 seconds outlasts the 3-second clip, so the next tap must start the animation
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		audio.findViewById(R.id.audio_layout).performClick();
		assertTrue(((AnimationDrawable) ((ImageView) audio.findViewById(R.id.recommend_voice_pop_img)).getDrawable()).isRunning());
		tapText(b, "分享");
		assertEquals("红富士苹果", OnekeyShare.lastShown.getTitle());
		tapText(b, "搜索");
		assertEquals(SearchActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		tapText(b, "客服");
		MemberInfo kf = (MemberInfo) shadowOf(b).getNextStartedActivity().getSerializableExtra("memberInfo");
		assertEquals(1, kf.getMiid().intValue());
		// Simulates a failed load of a second page; the retry text must reload that failing URL
		// and hide the refresh button.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://app.store.example/web/commodity?id=2");
		tapText(b, "页面加载失败，点击刷新");
		assertEquals("http://app.store.example/web/commodity?id=2", shadowOf(web).getLastLoadedUrl());
		assertNull(shown(b, R.id.btn_refresh));
	}
}
