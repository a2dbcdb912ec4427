/*
 * Drives each neighbourhood-circle job end to end through real activities against the test server:
 * the feed and publishing, praises and replies, photo picking, footprints, notices, neighbours,
 * chat and the picture viewer. Data is seeded with post, callAs and loginAs from CommunitySteps.
 * The tests act through views with tapText, row, choose and confirm, then check both the screen
 * and the server's tables through server.find and server.member. Started activities are read with
 * getNextStartedActivity, and their results are fed back by hand with receiveResult. Several tests
 * make one request fail by swapping the member's key on the server, then restore the key and
 * retry.
 */
package com.evbevan.www.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evbevan.www.R;
import com.evbevan.www.activity.AddressBbookActivity;
import com.evbevan.www.activity.AddressBbookSearchActivity;
import com.evbevan.www.activity.ArticleDetialActivity;
import com.evbevan.www.activity.ArticleSaveActivity;
import com.evbevan.www.activity.ChatActivity;
import com.evbevan.www.activity.LoginActivity;
import com.evbevan.www.activity.MainActivity;
import com.evbevan.www.activity.MessageActivity;
import com.evbevan.www.activity.NoticeActivity;
import com.evbevan.www.activity.PersonalInfoActivity;
import com.evbevan.www.activity.PersonalSettingActivity;
import com.evbevan.www.activity.PictureActivity;
import com.evbevan.www.activity.SystemnoDetailActivity;
import com.evbevan.www.activity.TraceActivity;
import com.evbevan.www.bean.Img;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.fragment.NeighborCircleFragment;
import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.service.NoticeIsService;
import com.evbevan.www.util.CropImageUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.widget.album.AlbumActivity;
import com.evbevan.www.widget.album.Bimp;
import com.evbevan.www.widget.album.ImageGridActivity;
import com.evbevan.www.widget.album.PhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The community jobs, one each, as a user does them. */
public class CommunityJobsTest extends CommunitySteps {

	/**
	 * Bodies of the seeded articles. The tests treat MARKET as article 1 (by member 2), CAT as
	 * article 2 and STRAWBERRY as article 3 (by member 1), and look up their rows by these texts.
	 */
	private static final String STRAWBERRY = "本周东港草莓团购开始啦，首页下单，次日送达。";
	private static final String CAT = "谁家的橘猫在5号楼下，很亲人，快来领回家。";
	private static final String MARKET = "周六上午小区广场有跳蚤市场，欢迎大家来摆摊！";

	@Test
	public void circleTabShowsFeedPagesAndPublishes() throws Exception {
		// Ten extra posts by member 3, with times one millisecond apart. Together with the 3
		// seeded articles they make 13. So the first page holds 10, one footer load brings the
		// count to 13, and a second load finds nothing.
		for (int i = 0; i < 10; i++) {
			post(3, "旧帖" + i, 1600000000000L + i);
		}
		chooseCommunity(1);
		MainActivity main = circle();
		assertEquals(0, feed().getPositionForView(row(feed(), STRAWBERRY)));
		tapText(main, "发布");
		// Publishing while logged out starts the login screen instead of the editor.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		loginAs(2);
		// The flag is set before the login result is handed back. The wait below expects the
		// screen to reload the feed, which the server marks with feedTime, and to clear the flag.
		sp.setCircleArticle(true);
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		waitUntil(() -> server.member(2).containsKey("feedTime") && !sp.getCircleArticle());
		assertEquals(10, feed().getCount());
		AbPullToRefreshView pull = (AbPullToRefreshView) NeighborCircleFragment.instance.getView().findViewById(R.id.mAbPullToRefreshView);
		pull.footerLoading();
		waitUntil(() -> feed().getCount() == 13);
		pull.footerLoading();
		waitForToast("没有更多了");

		// A circle count of 2 plus this broadcast shows a banner carrying the count. Tapping it
		// opens the notices screen.
		sp.setCircleNum(2);
		main.sendBroadcast(new Intent("com.dhkj.csg.ARTICLE_NOTICE"));
		idle();
		tapText(main, "2条新消息");
		assertEquals(NoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		tapText(main, "发布");
		ArticleSaveActivity save = follow(main, ArticleSaveActivity.class);
		((EditText) save.findViewById(R.id.save_article_text)).setText("新邻居你好");
		// The member's issued key is swapped for a fresh one, so the next publish is rejected with
		// the log-in-again toast. Restoring the key lets the retry pass.
		String key = server.member(2).getString("key");
		server.member(2).put("key", server.newKey());
		tapText(save, "发布");
		waitForToast("发布失败,请重新登录");
		server.member(2).put("key", key);
		tapText(save, "发布");
		waitUntil(save::isFinishing);
		// The editor's result is handed back with result code 1001, the code
		// publishWithPhotoAsEventSignUp checks the editor sets. The new post must then sit at the
		// top of the feed.
		shadowOf(main).receiveResult(new Intent(main, ArticleSaveActivity.class), 1001, shadowOf(save).getResultIntent());
		assertEquals(0, feed().getPositionForView(row(feed(), "新邻居你好")));
		JSONArray articles = server.table("articles");
		assertEquals("新邻居你好", articles.getJSONObject(articles.size() - 1).getString("content"));
	}

	@Test
	public void feedPraisesRepliesDeletesShieldsCopies() throws Exception {
		loginAs(2);
		sp.setNickname("张三");
		// Eight lines joined by <br> make a post long enough to be folded. Its row shows the
		// expand control, and tapping it swaps in the collapse control.
		post(5, "一<br>二<br>三<br>四<br>五<br>六<br>七<br>八", 1800000000000L);
		MainActivity main = circle();
		has(row(feed(), "八"), "全文").performClick();
		assertTrue(has(row(feed(), "八"), "收起") != null);
		row(feed(), CAT).findViewById(R.id.sde_praise_btn).performClick();
		waitUntil(() -> server.find("articles", "id", 2).getJSONArray("praises").contains(2));
		// A second praise of the same article is refused with a toast.
		row(feed(), CAT).findViewById(R.id.sde_praise_btn).performClick();
		waitForToast("您已经点过赞了!");

		// Opening the reply box hides the main bottom bar. After the reply is sent the box hides
		// again.
		row(feed(), CAT).findViewById(R.id.sde_reply_btn).performClick();
		assertEquals(View.VISIBLE, NeighborCircleFragment.replyLayout.getVisibility());
		assertEquals(View.GONE, main.bottom.getVisibility());
		NeighborCircleFragment.instance.replyContent.setText("好可爱");
		// Opening the face panel and tapping face 0 appends that face's tag. The feed row then
		// shows the nickname, a colon and the text with the tag.
		NeighborCircleFragment.instance.btnFace.performClick();
		frame();
		tapFace(NeighborCircleFragment.instance.getView(), 0);
		tapText(main, "发送");
		waitUntil(() -> has(row(feed(), CAT), "张三: 好可爱[表情1]") != null);
		assertEquals("好可爱[表情1]", server.find("articles", "id", 2).getJSONArray("replies").getJSONObject(0).getString("content"));
		assertEquals(View.GONE, NeighborCircleFragment.replyLayout.getVisibility());

		// Tapping an existing reply line answers its author. The hint names them, and the saved
		// reply's tomiid is 3, the author of that line.
		row(feed(), MARKET).findViewById(R.id.reply_click).performClick();
		assertEquals("回复 李四", NeighborCircleFragment.instance.replyContent.getHint().toString());
		NeighborCircleFragment.instance.replyContent.setText("几点开始？");
		tapText(main, "发送");
		waitUntil(() -> server.find("articles", "id", 1).getJSONArray("replies").size() == 2);
		assertEquals(3, server.find("articles", "id", 1).getJSONArray("replies").getJSONObject(1).getIntValue("tomiid"));

		GridView photos = (GridView) row(feed(), CAT).findViewById(R.id.gridView);
		// Tapping the cat post's second photo opens the viewer at position 1. Tapping the
		// strawberry avatar opens member 1's card.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		Intent picture = shadowOf(main).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(1, picture.getIntExtra("position", 0));
		View strawberry = row(feed(), STRAWBERRY);
		strawberry.findViewById(R.id.dlj_article_avatar).performClick();
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(1, card.getIntExtra("miid", 0));

		// Article 1 belongs to the logged-in member, so its long-press menu offers copy and
		// delete. Copy puts the full body on the clipboard.
		row(feed(), MARKET).findViewById(R.id.all_content).performLongClick();
		choose("复制");
		assertEquals(MARKET, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		row(feed(), MARKET).findViewById(R.id.all_content).performLongClick();
		choose("删除");
		confirm();
		waitForToast("删除成功");
		assertNull(server.find("articles", "id", 1));

		// Shielding the cat post's author stores a shield for member 3 in community 1 and keeps
		// one local row for that member's articles.
		row(feed(), CAT).findViewById(R.id.all_content).performLongClick();
		choose("屏蔽Ta");
		confirm();
		waitForToast("屏蔽成功");
		assertEquals("1", server.find("shields", "fmiid", 3).getString("community"));
		assertEquals(1, NoticeIsService.getInstance(app).selectArticle(3).size());
	}

	@Test
	public void articleDetailPraisesAndReplies() throws Exception {
		loginAs(3);
		// The article id travels as a String extra.
		ArticleDetialActivity a = open(ArticleDetialActivity.class, new Intent(app, ArticleDetialActivity.class).putExtra("artId", "3"));
		waitUntil(() -> texts(a).contains(STRAWBERRY));
		tapText(a, "赞");
		waitUntil(() -> server.find("articles", "id", 3).getJSONArray("praises").contains(3));
		// The count reads 2 and the liker grid holds 2 after member 3 praises, so the seed already
		// holds one praise.
		waitUntil(() -> "2".equals(((TextView) a.findViewById(R.id.adhl_praise_num)).getText().toString()));
		assertEquals(2, ((GridView) a.findViewById(R.id.all_person_like)).getAdapter().getCount());

		EditText reply = (EditText) a.findViewById(R.id.reply_content);
		tapText(a, "表情");
		frame();
		frame();
		// Face deletion: the text is "5]" with the cursor after it, and the slot at index
		// BaseApplication.NUM acts as delete. A lone ']' that closes no tag goes as one character,
		// leaving "5". The next delete empties the box, face 1 adds its tag, and the text put in
		// front gives the saved content.
		reply.setText("5]");
		reply.setSelection(2);
		tapFace(a.getWindow().getDecorView(), BaseApplication.NUM);
		assertEquals("5", reply.getText().toString());
		tapFace(a.getWindow().getDecorView(), BaseApplication.NUM);
		tapFace(a.getWindow().getDecorView(), 1);
		reply.getText().insert(0, "同买");
		tapText(a, "发送");
		waitUntil(() -> server.find("articles", "id", 3).getJSONArray("replies").size() == 2);
		assertEquals("同买[表情2]", server.find("articles", "id", 3).getJSONArray("replies").getJSONObject(1).getString("content"));

		// Replying to the seeded reply line sets tomiid 2 on the saved reply.
		row((ListView) a.findViewById(R.id.mListView), "已下单").findViewById(R.id.reply_layout).performClick();
		assertEquals("回复 张三", reply.getHint().toString());
		reply.setText("我也下单了");
		tapText(a, "发送");
		waitUntil(() -> server.find("articles", "id", 3).getJSONArray("replies").size() == 3);
		assertEquals(2, server.find("articles", "id", 3).getJSONArray("replies").getJSONObject(2).getIntValue("tomiid"));

		// A reply holding an HTML link shows as a row with the link's text when the detail is
		// opened again.
		callAs(4, "/app/article/reply", "artid", "3", "content", "<a href=\"https://shop.example/berry\">团购链接</a>");
		ArticleDetialActivity again = open(ArticleDetialActivity.class, new Intent(app, ArticleDetialActivity.class).putExtra("artId", "3"));
		waitUntil(() -> texts(again).contains(STRAWBERRY));
		row((ListView) again.findViewById(R.id.mListView), "团购链接");
		// The author deletes the article while this screen is open. The next reply fails with a
		// toast and keeps the typed text. Opening the detail again toasts and finishes the screen.
		callAs(1, "/app/article/delete", "artid", "3");
		reply.setText("几点到货？");
		tapText(a, "发送");
		waitForToast("回复失败,动态不存在");
		assertEquals("几点到货？", reply.getText().toString());
		ArticleDetialActivity gone = open(ArticleDetialActivity.class, new Intent(app, ArticleDetialActivity.class).putExtra("artId", "3"));
		waitForToast("动态不存在");
		assertTrue(gone.isFinishing());
	}

	@Test
	public void publishWithPhotoAsEventSignUp() throws Exception {
		loginAs(2);
		sp.setImgUrl(server.url() + "/img/upload");
		// Built through a controller so that pause and resume can be driven. The tests resume the
		// screen to have newly picked photos loaded.
		ActivityController<ArticleSaveActivity> c = Robolectric.buildActivity(ArticleSaveActivity.class).setup();
		ArticleSaveActivity a = c.get();
		tapText(a, "发布");
		assertEquals("发布内容不能为空", lastToast());
		// Each pass takes one camera shot through the grid slot after the last photo. Before
		// resume the photo isn't loaded, so publishing is refused with the loading toast. After
		// resume Bimp.bmp and the counter reach n, shown as n/4.
		for (int i = 0; i < 2; i++) {
			GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
			frame();
			grid.performItemClick(grid.getChildAt(i), i, i);
			choose("拍照");
			Intent camera = shadowOf(a).getNextStartedActivity();
			photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
			tapText(a, "发布");
			assertEquals("图片加载中,请稍后发布", lastToast());
			c.pause().resume();
			final int n = i + 1;
			waitUntil(() -> Bimp.bmp.size() == n && ((TextView) a.findViewById(R.id.img_num)).getText().toString().equals(n + "/4"));
		}
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Deleting in the preview removes the path from Bimp.drr. The editor's counter shows 1/4
		// only after the editor is resumed.
		PhotoActivity preview = follow(a, PhotoActivity.class);
		tapText(preview, "删除");
		assertEquals(1, Bimp.drr.size());
		c.pause().resume();
		waitUntil(() -> ((TextView) a.findViewById(R.id.img_num)).getText().toString().equals("1/4"));

		((EditText) a.findViewById(R.id.save_article_text)).setText("周日一起爬山");
		// Marks the post as an event sign-up. The saved article gets an apply object whose
		// limitNum is 20人, though the test never types a limit.
		tapText(a, "作为活动报名发布");
		String key = server.member(2).getString("key");
		server.member(2).put("key", server.newKey());
		tapText(a, "发布");
		// On the rejected key this screen toasts a server error and must not leave its progress
		// dialog open.
		waitForToast("服务器异常");
		assertNull(a.getSupportFragmentManager().findFragmentByTag("AbDialog"));
		server.member(2).put("key", key);
		tapText(a, "发布");
		waitUntil(a::isFinishing);
		assertEquals(1001, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		// The result carries isApply and the new article's id, and the id is used to fetch the
		// saved row.
		assertTrue(result.getBooleanExtra("isApply", false));
		JSONObject saved = server.find("articles", "id", result.getStringExtra("artid"));
		assertEquals("周日一起爬山", saved.getString("content"));
		assertEquals(1, saved.getJSONArray("imgids").size());
		assertEquals("20人", saved.getJSONObject("apply").getString("limitNum"));
	}

	@Test
	@Config(instrumentedPackages = "com.evbevan.www.activity")
	public void publishWithAlbumPhotos() throws Exception {
		loginAs(2);
		sp.setImgUrl(server.url() + "/img/upload");
		// Six album photos with distinct widths, so later checks can tell by width which ones were
		// shown and uploaded.
		albumPhotos(40, 30, 60, 20, 80, 10);
		ActivityController<ArticleSaveActivity> c = Robolectric.buildActivity(ArticleSaveActivity.class).setup();
		ArticleSaveActivity a = c.get();
		GridView photos = (GridView) a.findViewById(R.id.noScrollgridview);
		frame();
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		choose("相册");
		AlbumActivity album = follow(a, AlbumActivity.class);
		frame();
		assertTrue(texts(album).contains("3张"));
		tapText(album, "Camera");
		ImageGridActivity pick = follow(album, ImageGridActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.image_grid);
		frame();
		// Picking three grid items marks three as selected. Finishing closes both the picker and
		// the album screen.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		frame();
		assertEquals(3, Collections.frequency(texts(pick), "已选"));
		tapText(pick, "完成");
		assertTrue(pick.isFinishing() && album.isFinishing());
		c.pause().resume();
		waitUntil(() -> ((TextView) a.findViewById(R.id.img_num)).getText().toString().equals("3/4"));
		frame();
		ImageView first = (ImageView) photos.getChildAt(0).findViewById(R.id.item_grida_image);
		// The editor's first thumbnail has width 40, the first photo picked.
		assertEquals(40, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

		photos.performItemClick(photos.getChildAt(0), 0, 0);
		PhotoActivity preview = follow(a, PhotoActivity.class);
		assertEquals("1/3", ((TextView) preview.findViewById(R.id.photo_num)).getText().toString());
		// Deleting in the preview moves its counter from 1/3 to 1/2. After resume the editor shows
		// 2/4.
		tapText(preview, "删除");
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.photo_num)).getText().toString());
		c.pause().resume();
		waitUntil(() -> ((TextView) a.findViewById(R.id.img_num)).getText().toString().equals("2/4"));
		tapText(a, "发布");
		waitUntil(a::isFinishing);
		JSONObject saved = server.find("articles", "id", shadowOf(a).getResultIntent().getStringExtra("artid"));
		// The activity's clock is Robolectric's, which stands still: both photos are written in one millisecond.
		assertEquals(new HashSet<Integer>(Arrays.asList(60, 80)), widths(saved.getJSONArray("imgids")));
	}

	@Test
	public void footprintsPageDeleteAndCover() throws Exception {
		loginAs(2);
		sp.setTraceUrl(server.url() + "/img/trace-upload");
		// Ten posts by member 2 on top of the seeded article 1. The list first counts 11, and one
		// footer load brings it to 12, including the oldest post.
		for (int i = 0; i < 10; i++) {
			post(2, "足迹" + i, 1600000000000L + i);
		}
		MemberInfo self = new MemberInfo();
		self.setMiid(2);
		self.setNickname("张三");
		TraceActivity t = open(TraceActivity.class, new Intent(app, TraceActivity.class).putExtra("memberInfo", self));
		ListView list = (ListView) t.findViewById(R.id.mListView);
		waitUntil(() -> list.getCount() == 11);
		((AbPullToRefreshView) t.findViewById(R.id.mAbPullToRefreshView)).footerLoading();
		waitUntil(() -> list.getCount() == 12);
		row(list, "足迹0");

		View first = row(list, MARKET);
		// A long press must open the menu without starting the detail screen.
		longPress(list, first);
		assertNull(shadowOf(t).getNextStartedActivity());
		choose("删除");
		confirm();
		waitForToast("删除成功");
		assertNull(server.find("articles", "id", 1));

		// The header background picks and crops a cover. The cropped file is written where
		// CropImageUtil.cropImageUri points. The uploaded name must then match on the server and
		// in preferences.
		t.findViewById(R.id.trace_header_bg).performClick();
		choose("从手机中选择");
		Intent pick = shadowOf(t).getNextStartedActivity();
		File picked = new File(t.getCacheDir(), "picked.jpg");
		photo(picked.getPath());
		shadowOf(t).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(t).getNextStartedActivity();
		photo(CropImageUtil.cropImageUri.getPath());
		shadowOf(t).receiveResult(crop, Activity.RESULT_OK, null);
		waitForToast("保存成功");
		assertEquals(server.member(2).getString("trace"), sp.getMyBg());
		assertFalse(sp.getMyBg().isEmpty());
		// Pointing the upload at a path the server lacks gives a 404 toast, and the upload dialog
		// must close.
		sp.setTraceUrl(server.url() + "/img/gone");
		shadowOf(t).receiveResult(crop, Activity.RESULT_OK, null);
		waitForToast("服务器错误(404)");
		assertFalse(dialogShows("上传中..."));

		MemberInfo other = new MemberInfo();
		other.setMiid(5);
		other.setNickname("赵六");
		// Member 5 has no posts, so the empty notice shows.
		TraceActivity empty = open(TraceActivity.class, new Intent(app, TraceActivity.class).putExtra("memberInfo", other));
		waitUntil(() -> empty.findViewById(R.id.trace_no_data_notice).getVisibility() == View.VISIBLE);
	}

	@Test
	public void noticesShowOpenAndClear() throws Exception {
		loginAs(2);
		// Two notices for member 2 come from a praise by member 1 and a reply by member 3. With
		// the footer row for earlier messages the adapter counts 3.
		callAs(1, "/app/article/praise", "artid", "1");
		callAs(3, "/app/article/reply", "artid", "1", "content", "我去");
		sp.setCircleNum(2);
		NoticeActivity n = open(NoticeActivity.class);
		ListView list = (ListView) n.findViewById(R.id.mListView);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// Opening the notices resets the unread circle count to 0.
		assertEquals(0, sp.getCircleNum());
		assertTrue(has(row(list, "我去"), "李四") != null);
		assertTrue(has(row(list, "赞了你的动态"), "星海便利店客服") != null);
		View praise = row(list, "赞了你的动态");
		list.performItemClick(praise, list.getPositionForView(praise), 0);
		Intent detail = shadowOf(n).getNextStartedActivity();
		assertEquals("1", detail.getStringExtra("artId"));
		// A real touch two pixels into the footer row goes through the list's own hit handling. No
		// screen may start from it.
		int y = row(list, "查看更早的消息").getTop() + 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, y, 0));
		frame();
		assertNull(shadowOf(n).getNextStartedActivity());
		tapText(n, "清空");
		confirm();
		waitForToast("成功清空");
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
		// With isTrace set and no notices left, the empty marker shows.
		NoticeActivity again = open(NoticeActivity.class, new Intent(app, NoticeActivity.class).putExtra("isTrace", true));
		waitUntil(() -> again.findViewById(R.id.no_notice_point).getVisibility() == View.VISIBLE);
	}

	@Test
	public void neighboursListSearchAndServiceCard() {
		loginAs(2);
		// The new-neighbour flag is cleared once the list loads. The list holds 3 rows with member
		// 5's row first.
		sp.setNewNeighbor("1");
		sp.setShopKFMiid("1");
		sp.setShopKFName("星海便利店客服");
		sp.setShopTel("0411-80000001");
		AddressBbookActivity a = open(AddressBbookActivity.class);
		ListView list = (ListView) a.findViewById(R.id.mListView);
		waitUntil(() -> list.getCount() == 3);
		assertEquals(0, list.getPositionForView(row(list, "赵六")));
		assertEquals("", sp.getNewNeighbor());

		tapText(a, "搜索邻居");
		AddressBbookSearchActivity s = follow(a, AddressBbookSearchActivity.class);
		((EditText) s.findViewById(R.id.serach_text)).setText("不存在");
		// A query that matches nobody toasts. A partial name finds exactly one neighbour.
		tapText(s, "搜索");
		waitForToast("未搜索到邻居");
		((EditText) s.findViewById(R.id.serach_text)).setText("客服");
		tapText(s, "搜索");
		ListView found = (ListView) s.findViewById(R.id.mListView);
		waitUntil(() -> found.getCount() == 1);

		View kf = row(list, "星海便利店客服");
		list.performItemClick(kf, list.getPositionForView(kf), 0);
		SystemnoDetailActivity card = follow(a, SystemnoDetailActivity.class);
		// The hotline asks for confirmation, then starts a dial intent carrying the stored shop
		// number.
		tapText(card, "客服电话");
		confirm();
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0411-80000001", dial.getDataString());
		tapText(card, "咨询");
		ChatActivity chat = follow(card, ChatActivity.class);
		assertEquals("1", chat.getToChatUsername());
	}

	@Test
	public void messagesListOpenAndDelete() {
		loginAs(5);
		chatLogin("5");
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("在吗[表情1]"));
		m.setReceipt("5");
		// The message is delivered as if member 3 sent it to member 5, so the list shows one
		// conversation with 1 unread.
		EMChatManager.getInstance().sendMessageFrom("3", m);
		idle();
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
		MessageActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.list);
		View row = row(list, "在吗");
		assertEquals("1", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
		list.performItemClick(row, 0, 0);
		ChatActivity chat = follow(a, ChatActivity.class);
		assertEquals("3", chat.getToChatUsername());
		assertTrue(texts(chat).contains("在吗[表情1]"));
		// Opening the chat marks its messages read, bringing the manager's unread count to 0.
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());

		// Deleting from the long-press menu also removes the conversation from the chat manager.
		longPress(list, row(list, "在吗"));
		choose("删除");
		assertEquals(0, list.getCount());
		assertNull(EMChatManager.getInstance().getAllConversations().get("3"));

		EMMessage hi = EMMessage.createSendMessage(EMMessage.Type.TXT);
		hi.addBody(new TextMessageBody("新年好"));
		hi.setReceipt("5");
		EMChatManager.getInstance().sendMessageFrom("4", hi);
		idle();
		row(list, "新年好");
		// Clearing history from member 4's settings removes that conversation. The message list
		// shows this only after it is resumed.
		PersonalSettingActivity settings = open(PersonalSettingActivity.class, new Intent(app, PersonalSettingActivity.class).putExtra("miid", 4));
		tapText(settings, "清空聊天记录");
		confirm();
		c.pause().resume();
		assertEquals(0, list.getCount());
	}

	@Test
	public void chatSendsAndCountsOtherConversations() {
		loginAs(5);
		chatLogin("5");
		MainActivity main = open(MainActivity.class);
		MemberInfo peer = new MemberInfo();
		peer.setMiid(3);
		peer.setNickname("李四");
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("memberInfo", peer)).setup();
		ChatActivity chat = c.get();
		// ChatActivity keeps a static reference to the open instance, which is cleared again after
		// destroy.
		assertEquals(chat, ChatActivity.activityInstance);
		((EditText) chat.findViewById(R.id.chat_content)).setText("你好");
		tapText(chat, "表情");
		frame();
		tapFace(chat.getWindow().getDecorView(), 0);
		tapText(chat, "发送");
		frame();
		assertTrue(texts(chat).contains("你好[表情1]"));
		List<EMMessage> sent = EMChatManager.getInstance().getConversation("3").getAllMessages();
		assertEquals("你好[表情1]", ((TextMessageBody) sent.get(0).getBody()).getMessage());

		EMMessage reply = EMMessage.createSendMessage(EMMessage.Type.TXT);
		reply.addBody(new TextMessageBody("收到"));
		reply.setReceipt("5");
		// The reply from the open peer shows in this chat. Member 4's message does not, and
		// instead sets the badge on the main screen's tab 4 to 1.
		EMChatManager.getInstance().sendMessageFrom("3", reply);
		idle();
		EMMessage other = EMMessage.createSendMessage(EMMessage.Type.TXT);
		other.addBody(new TextMessageBody("王五来了"));
		other.setReceipt("5");
		EMChatManager.getInstance().sendMessageFrom("4", other);
		idle();
		frame();
		assertTrue(texts(chat).contains("收到"));
		assertFalse(texts(chat).contains("王五来了"));
		TextView badge = (TextView) main.mTabHost.getTabWidget().getChildAt(4).findViewById(R.id.new_notice_num);
		assertEquals("1", badge.getText().toString());
		c.pause().destroy();
		assertNull(ChatActivity.activityInstance);
	}

	@Test
	public void pictureViewerSwipesAndSaves() {
		// Two image records from the server, opened at position 1, so the counter starts at 2/2.
		List<Img> imgs = new ArrayList<Img>(JSONArray.parseArray(
				"[" + server.img(11) + "," + server.img(12) + "]", Img.class));
		PictureActivity p = open(PictureActivity.class, new Intent(app, PictureActivity.class)
				.putExtra("imgs", (Serializable) imgs).putExtra("position", 1));
		assertEquals("2/2", ((TextView) p.findViewById(R.id.picture_num)).getText().toString());
		((ViewPager) p.findViewById(R.id.street_viewpager)).setCurrentItem(0);
		idle();
		assertEquals("1/2", ((TextView) p.findViewById(R.id.picture_num)).getText().toString());
		int before = count(new File(AbImageUtil.downImagePath()));
		// Each poll runs a frame and clicks download again until the saved toast appears. Exactly
		// one new file must then be in the download folder.
		waitUntil(() -> {
			frame();
			p.findViewById(R.id.picture_download).performClick();
			return "已保存到相册".equals(lastToast());
		});
		assertEquals(before + 1, count(new File(AbImageUtil.downImagePath())));
	}

	private static int count(File dir) {
		// dir.list returns null when the folder is missing or can't be read, and that counts as 0.
		String[] names = dir.list();
		return names == null ? 0 : names.length;
	}
}
