/*
 * Walks through the account screens as a user would, against the server started in setUpApp. Each
 * test seeds state through the server's tables or the shared preferences, opens a screen, types
 * and taps, then uses follow to move to whichever activity that screen started. Results are
 * checked on both sides: in the server's member records and tables, and in the app's preferences,
 * local services and chat manager. Server replies arrive off the main thread, so every step that
 * needs one goes through waitUntil or waitForToast rather than a plain assertion.
 */
package com.evbevan.www.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.evbevan.www.R;
import com.evbevan.www.activity.*;
import com.evbevan.www.bean.Img;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.post.HttpAppStart;
import com.evbevan.www.service.MemberInfoService;
import com.evbevan.www.service.NoticeIsService;
import com.evbevan.www.service.RemarkService;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.widget.BrowserView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The account jobs of issue 6, as a user goes through them. */
public class AccountJobsTest extends AccountSteps {

	@Test
	public void logInFromTheMyTab() {
		chooseCommunity(1);
		// Seeds a remark by member 2 for member 3. After login, RemarkService is expected to hold
		// it, which shows the login reply carries remarks into the local store.
		server.table("remarks").add(new JSONObject().fluentPut("miid", 2).fluentPut("fmiid", 3).fluentPut("name", "李老师"));
		MainActivity main = open(MainActivity.class);
		// getNextStartedActivity removes the intent it returns. Reading it here means the follow
		// below sees only the intent started by the login button, not the one started by the cart
		// tab.
		tapText(main, "购物车");
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tapText(main, "登录/注册");
		LoginActivity login = follow(main, LoginActivity.class);
		// A seven-digit number fails the local phone check, so the toast is read at once with no
		// wait.
		type(login, R.id.login_user, "1380000");
		tap(login, R.id.login_submit);
		assertEquals("请输入正确的手机号", lastToast());
		// Member 2 already has this phone, so submitting leads to the password screen rather than
		// to registration.
		type(login, R.id.login_user, "13800000002");
		tap(login, R.id.login_submit);
		started(login);
		LoginPassActivity pass = follow(login, LoginPassActivity.class);
		tap(pass, R.id.login_submit);
		assertEquals("请输入登录密码", lastToast());
		type(pass, R.id.login_pass, "654321");
		tap(pass, R.id.login_submit);
		// Only the server can reject a wrong password, so this step waits for the toast instead of
		// reading it directly.
		waitForToast("账号或密码不正确");
		type(pass, R.id.login_pass, "123456");
		tap(pass, R.id.login_submit);
		started(pass);
		// By the time the next screen starts, the login reply has been stored: the member id, the
		// fresh key the server issued, the balance and the remarks.
		assertEquals(2, sp.getMiid());
		assertEquals(server.member(2).getString("key"), sp.getAuthKey());
		assertEquals("200.00", sp.getMyMoney());
		assertEquals("李老师", RemarkService.getInstance(app).select(3).getRemarkName());
		assertTrue(login.isFinishing() && pass.isFinishing());
		StartActivity start = follow(pass, StartActivity.class);
		// Advances the main looper's clock three seconds so that StartActivity's delayed step runs
		// and starts MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(texts(follow(start, MainActivity.class)).contains("我的"));
	}

	@Test
	public void registerANewPhone() throws Exception {
		chooseCommunity(1);
		sp.setCityCode("210200");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_user, "13900000001");
		tap(login, R.id.login_submit);
		started(login);
		// A phone the server doesn't know goes straight to registration, without showing the
		// AbDialog fragment.
		assertNull(login.getSupportFragmentManager().findFragmentByTag("AbDialog"));
		RegisterFirstActivity reg = follow(login, RegisterFirstActivity.class);
		// The registration screen asks for an SMS code as soon as it opens. The button then shows
		// a countdown that ends in the resend text.
		waitForToast("验证码已发送");
		assertTrue(((TextView) reg.findViewById(R.id.senf_verify1)).getText().toString().endsWith("s'后重新发送"));
		tap(reg, R.id.select_community);
		CommunitySelectActivity pick = follow(reg, CommunitySelectActivity.class);
		waitUntil(() -> texts(pick).contains("黄河路便利店"));
		tapText(pick, "黄河路便利店");
		// Coming back from the list hands the picked community to the registration screen, which
		// shows its name.
		back(reg, pick);
		assertTrue(texts(reg).contains("黄河路便利店"));
		tap(reg, R.id.rt_avatar_layout);
		pickPhoto(reg);
		// The upload table reaches eight rows once the photo is sent. Row 7, the last one, is
		// later expected as the member's image.
		waitUntil(() -> server.table("uploads").size() == 8);
		// The required fields are checked locally and in a fixed order: code, then password, then
		// nickname. Each missing one gives its own toast at once.
		tap(reg, R.id.complete);
		assertEquals("请输入短信收到的验证码", lastToast());
		type(reg, R.id.verify_code2, "000000");
		tap(reg, R.id.complete);
		assertEquals("请设置登录密码", lastToast());
		type(reg, R.id.set_pass2, "abc123");
		tap(reg, R.id.complete);
		assertEquals("请给自己起个昵称", lastToast());
		type(reg, R.id.rt_nickname, "小王");
		tap(reg, R.id.complete);
		// The code 000000 passes the local checks but is refused by the server.
		waitForToast("验证码不正确");
		type(reg, R.id.verify_code2, server.smsCode("13900000001"));
		tap(reg, R.id.complete);
		started(reg);
		JSONObject m = server.member(sp.getMiid());
		assertEquals("13900000001", m.getString("phone"));
		assertEquals("abc123", m.getString("password"));
		assertEquals("小王", m.getString("nickname"));
		// The community picked from the list (ciid 3) is the one saved, not the one from
		// chooseCommunity(1).
		assertEquals(3, m.getIntValue("ciid"));
		assertEquals(server.table("uploads").getJSONObject(7).get("id"), m.getJSONObject("img").get("imgid"));
		assertEquals(m.getString("key"), sp.getAuthKey());
		assertEquals(StartActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetAForgottenPassword() {
		LoginPassActivity pass = passScreen("13800000003");
		tapText(pass, "忘记密码？");
		GetPassActivity get = follow(pass, GetPassActivity.class);
		// The password screen passes the phone number on, and the reset screen shows it as filled
		// in.
		assertEquals("13800000003", ((TextView) get.findViewById(R.id.get_tel_f)).getText().toString());
		tap(get, R.id.get_senf_verify);
		waitForToast("验证码已发送");
		type(get, R.id.get_code, server.smsCode("13800000003"));
		type(get, R.id.get_set_pass, "newpass");
		tap(get, R.id.com_get);
		// The success toast is checked after returning to the password screen. The server must
		// then hold the new password, and logging in with it must succeed.
		back(pass, get);
		assertEquals("找回成功", lastToast());
		assertEquals("newpass", server.member(3).getString("password"));
		type(pass, R.id.login_pass, "newpass");
		tap(pass, R.id.login_submit);
		started(pass);
		assertEquals(3, sp.getMiid());
	}

	@Test
	public void theMyTab() throws Exception {
		loginAs(2);
		sp.setNickname("张三");
		sp.setMyMoney("200.00");
		sp.setNeighborCount(3);
		sp.setOrderPoint(true);
		chatAs("2");
		MainActivity main = open(MainActivity.class);
		tapText(main, "我的");
		assertTrue(texts(main).containsAll(Arrays.asList("张三", "星海花园", "￥200.00", "3位邻居")));
		// Before getDetail runs, the coupon entry is hidden and the neighbour dot is off. Only the
		// order dot shows, because of setOrderPoint(true).
		assertFalse(main.findViewById(R.id.my_coupon).isShown());
		assertTrue(main.findViewById(R.id.my_order_dot).isShown());
		assertFalse(main.findViewById(R.id.my_neighbor_dot).isShown());
		new HttpAppStart(main).getDetail();
		// The server reports 4 neighbours against the stored 3, and the coupon URL arrives with
		// the reply. The dot and the coupon entry appear only after that reply.
		waitUntil(() -> main.findViewById(R.id.my_neighbor_dot).isShown());
		assertTrue(texts(main).containsAll(Arrays.asList("4位邻居", "领取优惠券")));
		// A chat message from member 5 raises the unread count. The badge must show the same
		// number as the chat manager.
		messageFrom("5", "2");
		assertTrue(EMChatManager.getInstance().getUnreadMsgsCount() > 0);
		String unread = EMChatManager.getInstance().getUnreadMsgsCount() + "";
		assertEquals(unread, ((TextView) main.findViewById(R.id.my_message_num)).getText().toString());
		sp.setNickname("老张");
		// Switching tabs away and back makes the tab read the nickname from the preferences again.
		tapText(main, "首页");
		tapText(main, "我的");
		assertTrue(texts(main).contains("老张"));
		// Each row pairs a label with the activity it must start. Each tap's intent is taken off
		// the queue before the next tap, so a row checks only its own screen.
		Object[][] rows = { { "个人信息", InfoActivity.class }, { "我的订单", MyOrderActivity.class },
				{ "我的邻居", AddressBbookActivity.class }, { "我的钱包", MoneryActivity.class },
				{ "我的消息", MessageActivity.class }, { "小区信息", InfoCommunityActivity.class },
				{ "设置", SettingActivity.class }, { "我的足迹", TraceActivity.class }, { "领取优惠券", BrowserActivity.class } };
		Intent next = null;
		for (Object[] row : rows) {
			tapText(main, (String) row[0]);
			next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			if (row[1] == TraceActivity.class) {
				assertEquals("老张", ((MemberInfo) next.getSerializableExtra("memberInfo")).getNickname());
			}
		}
		// The coupon row comes last, so next still holds its intent. The URL in that intent must
		// be the one getDetail stored.
		assertEquals(sp.getCouponUrl(), ((Url) next.getSerializableExtra("url")).getUrl());
		BrowserActivity coupon = open(BrowserActivity.class, next);
		WebView web = ((BrowserView) coupon.findViewById(R.id.browser_browser)).getWebView();
		// Fetches the page the web view loaded and extracts the dhkj-event link labelled 返回.
		// Handing that link to the web view client must finish the activity.
		openLink(web, link(shadowOf(web).getLastLoadedUrl(), "返回"));
		assertTrue(coupon.isFinishing());
	}

	@Test
	public void editTheProfile() throws Exception {
		loginAs(2);
		sp.setNickname("张三");
		sp.setSex("男");
		server.table("addresses").add(new JSONObject().fluentPut("id", 1).fluentPut("miid", 2).fluentPut("contact", "张三")
				.fluentPut("tel", "13800000002").fluentPut("address", "星海花园3号楼").fluentPut("isDefault", 1));
		InfoActivity info = open(InfoActivity.class);
		waitUntil(() -> texts(info).contains("星海花园3号楼"));
		// The default address row shows contact and phone together. Fields not yet filled show
		// 未填写.
		assertTrue(texts(info).containsAll(Arrays.asList("张三 13800000002", "未填写")));
		tapText(info, "星海花园3号楼");
		assertEquals(AddressListActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		tap(info, R.id.rl_sex);
		// Picking a sex in the dialog saves it to the server right away, with no further button.
		inDialog("女");
		waitForToast("修改成功");
		assertEquals("女", server.member(2).getString("sex"));
		tap(info, R.id.rl_job);
		InfoIndustryActivity job = follow(info, InfoIndustryActivity.class);
		// An empty job is refused locally before any request is sent.
		type(job, R.id.tv_job, "");
		tapText(job, "完成");
		assertEquals("请填写职业", lastToast());
		type(job, R.id.tv_job, "律师");
		tapText(job, "完成");
		back(info, job);
		tap(info, R.id.rl_nickname);
		InfoNicknameActivity nick = follow(info, InfoNicknameActivity.class);
		type(nick, R.id.tv_nickname, "老张");
		tapText(nick, "完成");
		back(info, nick);
		assertTrue(texts(info).containsAll(Arrays.asList("女", "律师", "老张")));
		tap(info, R.id.rl_avatar);
		pickPhoto(info);
		// Waiting until the avatar matches the server also gives the earlier job and nickname
		// requests time to land before they are checked.
		waitUntil(() -> sp.getAvatar().equals(server.member(2).getString("avatar")));
		assertEquals("律师", server.member(2).getString("job"));
		assertEquals("老张", server.member(2).getString("nickname"));
		InfoCommunityActivity home = open(InfoCommunityActivity.class);
		tapText(home, "完成");
		// Building is checked first. With building and room filled, the next complaint is the
		// missing unit.
		assertEquals("楼号不能为空", lastToast());
		type(home, R.id.info_buliding, "7");
		type(home, R.id.info_room, "301");
		tapText(home, "完成");
		assertEquals("请填写单元号", lastToast());
		type(home, R.id.info_unit, "2");
		tapText(home, "完成");
		waitUntil(() -> home.isFinishing());
		assertEquals("7-2-301", server.member(2).getString("building") + "-" + server.member(2).getString("unit") + "-"
				+ server.member(2).getString("room"));
		// Replacing the key on the server makes the key stored in the app stale, so its next
		// request gets the re-login toast.
		server.member(2).put("key", server.newKey()); // the member logs in on another phone
		tap(info, R.id.rl_avatar);
		pickPhoto(info);
		waitForToast("请重新登录");
		// The re-login toast has already been shown once, so the wait counts toasts instead of
		// looking for the text.
		int shown = ShadowToast.shownToastCount();
		tap(info, R.id.rl_sex);
		inDialog("男");
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("请重新登录", lastToast());
		// The server refused the change, so the stored sex stays 女.
		assertEquals("女", sp.getSex());
	}

	@Test
	public void settingsFeedbackPagesCacheAndLogout() throws Exception {
		loginAs(2);
		new HttpAppStart(app).getDetail();
		// getDetail supplies the about and FAQ URLs that the settings rows open, so the test waits
		// for both.
		waitUntil(() -> !sp.getAboutUrl().isEmpty() && !sp.getQuestionUrl().isEmpty());
		File cached = new File(AbImageUtil.ZHONG_KAI + "/cache/a.jpg");
		cached.getParentFile().mkdirs();
		// A file of 2048 bytes is the only cache content. 2048 / 1024 gives the 2.00KB the
		// settings screen must show.
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2048]);
		out.close();
		chatAs("2");
		SettingActivity set = open(SettingActivity.class);
		tapText(set, "建议反馈");
		SuggestActivity suggest = follow(set, SuggestActivity.class);
		tap(suggest, R.id.opinion_submit);
		assertEquals("请填写您的宝贵建议反馈", lastToast());
		type(suggest, R.id.comment_customer, "希望增加夜间配送");
		tap(suggest, R.id.opinion_submit);
		// Feedback is sent only after the confirm dialog. The thank-you text then appears in a
		// second dialog.
		inDialog("确认");
		waitUntil(() -> dialogShows("感谢您的宝贵建议，我们会尽快处理。"));
		inDialog("关闭");
		assertTrue(suggest.isFinishing());
		assertEquals("希望增加夜间配送", server.table("feedback").getJSONObject(0).getString("content"));
		for (String page : new String[] { "关于我们", "常见问题" }) {
			tapText(set, page);
			Url url = (Url) shadowOf(set).getNextStartedActivity().getSerializableExtra("url");
			assertEquals(page, url.getTitle());
			// Each page row starts a browser with its own title and a URL ending in that page's
			// path.
			assertTrue(url.getUrl().endsWith(page.equals("关于我们") ? "/about/us.htm" : "/about/questions.htm"));
		}
		TextView size = (TextView) set.findViewById(R.id.cache_size);
		assertEquals("2.00KB", size.getText().toString());
		tapText(set, "清除缓存");
		inDialog("确认");
		assertEquals("清除文件缓存成功", lastToast());
		assertFalse(cached.exists());
		// After clearing, the size label is empty rather than showing 0.
		assertEquals("", size.getText().toString());
		tapText(set, "退出登录");
		inDialog("确认");
		// Logging out clears the key on the server and the member id in the app. The chosen
		// community (1) is kept, chat is disconnected, and MainActivity is started.
		waitUntil(() -> server.member(2).getString("key") == null);
		assertEquals(0, sp.getMiid());
		assertEquals(1, sp.getCiid());
		assertFalse(EMChatManager.getInstance().isConnected());
		assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNeighboursCard() {
		loginAs(2);
		PersonalInfoActivity card = card(3);
		assertTrue(texts(card).containsAll(Arrays.asList("李四", "教师")));
		// Opening the card stores the shown neighbour in MemberInfoService, giving a count of one.
		assertEquals(1, MemberInfoService.getInstance(app).count().intValue());
		assertEquals(2, ((ViewGroup) card.findViewById(R.id.layout_artlist)).getChildCount());
		View avatar = card.findViewById(R.id.img_avatar);
		// A down and an up at the same point, 10 ms apart, make a tap. It must start the picture
		// screen with the member's image list.
		avatar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		avatar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		Intent picture = shadowOf(card).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		List<Img> imgs = (List<Img>) picture.getSerializableExtra("imgs");
		assertEquals(server.member(3).getJSONObject("img").getString("picThumbnail"), imgs.get(0).getPicThumbnail());
		// The tap started only one screen.
		assertNull(shadowOf(card).getNextStartedActivity());
		tapText(card, "个人足迹");
		assertEquals(3, ((MemberInfo) shadowOf(card).getNextStartedActivity().getSerializableExtra("memberInfo"))
				.getMiid().intValue());
		tapText(card, "发消息");
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("李四", ((MemberInfo) chat.getSerializableExtra("memberInfo")).getNickname());
	}

	@Test
	public void neighbourSettingsShieldClearAndRemark() throws Exception {
		loginAs(2);
		chatAs("2");
		// Member 3 is taken off the blacklist so that the first message counts in the
		// conversation.
		EMContactManager.getInstance().deleteUserFromBlackList("3");
		messageFrom("3", "2");
		int before = EMChatManager.getInstance().getConversation("3").getAllMessages().size();
		PersonalInfoActivity card = card(3);
		tapText(card, "设置");
		PersonalSettingActivity set = follow(card, PersonalSettingActivity.class);
		// Turning on both switches writes one message record and one article record for member 3
		// to NoticeIsService.
		tap(set, R.id.sb_city);
		tap(set, R.id.sb_message);
		waitUntil(() -> NoticeIsService.getInstance(app).selectMsg(3).size() == 1
				&& NoticeIsService.getInstance(app).selectArticle(3).size() == 1);
		messageFrom("3", "2");
		// With messages from member 3 shielded, a new one must not grow the conversation.
		assertEquals(before, EMChatManager.getInstance().getConversation("3").getAllMessages().size());
		tapText(set, "清空聊天记录");
		inDialog("确认");
		assertEquals("清空聊天记录成功", lastToast());
		assertTrue(EMChatManager.getInstance().getConversation("3").getAllMessages().isEmpty());
		tapText(set, "设置备注名");
		PersonalRemarkActivity remark = follow(set, PersonalRemarkActivity.class);
		assertTrue(texts(remark).contains("昵称：李四"));
		type(remark, R.id.et_remark, "李老师");
		tapText(remark, "完成");
		waitForToast("备注成功");
		assertEquals("李老师", server.table("remarks").getJSONObject(0).getString("name"));
		PersonalInfoActivity again = card(3);
		assertTrue(texts(again).containsAll(Arrays.asList("李老师", "昵称：李四")));
		// Reopening the card shows the remark in place of the nickname, and shows the p_plain and
		// p_stop_meg_me views.
		assertTrue(again.findViewById(R.id.p_plain).isShown() && again.findViewById(R.id.p_stop_meg_me).isShown());
	}

	@Test
	public void shareAPage() {
		Url url = new Url();
		url.setTitle("关于我们");
		url.setUrl(server.url() + "/about/us.htm");
		url.setShowTitle(1);
		url.setShowShare(1);
		url.setShareTitle("邻里社区");
		url.setShareContent("社区购物与交流");
		url.setSharePic(server.url() + "/files/seed/share.png");
		BrowserActivity page = open(BrowserActivity.class, new Intent(app, BrowserActivity.class).putExtra("url", url));
		tapText(page, "分享");
		OnekeyShare share = OnekeyShare.lastShown;
		assertEquals("邻里社区", share.getTitle());
		assertEquals("社区购物与交流", share.getText());
		assertEquals(server.url() + "/files/seed/share.png", share.getImageUrl());
		// The shared link is the page URL with cls=friend appended as a query.
		assertEquals(server.url() + "/about/us.htm?cls=friend", share.getUrl());
	}
}
