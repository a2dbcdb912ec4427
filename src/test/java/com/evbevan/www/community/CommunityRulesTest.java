/*
 * Tests the neighbour circle's rules: polled notices feeding the circle count, shielded authors
 * leaving the feed, praising only once, the praise row on a post's detail screen, the contact
 * comparator, and paging of notice history. Each test logs in as one member and drives the app's
 * screens under Robolectric. It acts as other members through callAs, which sends signed requests
 * to the test server. It then checks both what the screens show and what the server stored.
 */
package com.evbevan.www.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.activity.ArticleDetialActivity;
import com.evbevan.www.activity.MainActivity;
import com.evbevan.www.activity.NoticeActivity;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.service.CometService;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.widget.contacts.PinyinComparator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The rules the community jobs rest on. */
public class CommunityRulesTest extends CommunitySteps {

	@Test
	public void pollingAddsOnlyNewNoticesToTheCircleCount() throws Exception {
		loginAs(2);
		// Member 1's praise on article 1 is the one notice member 2 should see counted after the
		// first poll.
		callAs(1, "/app/article/praise", "artid", "1");
		Robolectric.buildService(CometService.class).create();
		waitUntil(() -> sp.getCircleNum() == 1);
		// The poll time is kept so the wait below proves a second poll really ran before the count
		// is checked again.
		long polled = server.member(2).getLongValue("pollTime");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitUntil(() -> server.member(2).getLongValue("pollTime") > polled);
		idle();
		// The second poll brought nothing new, so the count stays 1: a notice already counted is
		// not added a second time.
		assertEquals(1, sp.getCircleNum());
		callAs(3, "/app/article/reply", "artid", "1", "content", "好");
		callAs(4, "/app/article/reply", "artid", "1", "content", "我也去");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Replies from members 3 and 4, picked up by the next poll, take the count from 1 to 3.
		waitUntil(() -> sp.getCircleNum() == 3);
	}

	@Test
	public void shieldedAuthorIsLeftOutOfTheFeed() throws Exception {
		loginAs(2);
		callAs(2, "/app/common/shield", "fmiid", "3", "community", "1");
		callAs(2, "/app/common/shield", "fmiid", "1", "message", "1");
		MainActivity main = circle();
		// Member 3's own list at the end has three posts. The community shield on member 3 drops
		// the one with 橘猫, and the message-only shield on member 1 drops none, leaving two rows.
		assertEquals(2, feed().getCount());
		assertFalse(texts(main).toString().contains("橘猫"));
		// Shields act only for the member who set them, so member 3 still gets all three posts.
		assertTrue(callAs(3, "/app/article/list", "lasttime", "").getJSONArray("data").size() == 3);
	}

	@Test
	public void aPostIsPraisedOnlyOnce() throws Exception {
		loginAs(3);
		MainActivity main = circle();
		row(feed(), "跳蚤市场").findViewById(R.id.sde_praise_btn).performClick();
		waitForToast("您已经点过赞了!");
		// A repeat praise of article 1 is refused with result 0001.
		assertEquals("0001", callAs(3, "/app/article/praise", "artid", "1").getString("result"));
		// This praise goes through the server, so the app's row still shows article 3 as
		// unpraised. The tap is then refused, and the praise list holds member 3 only once.
		callAs(3, "/app/article/praise", "artid", "3");
		row(feed(), "草莓").findViewById(R.id.sde_praise_btn).performClick();
		waitForToast("点赞失败,请稍后重试!");
		assertEquals("[2,3]", server.find("articles", "id", 3).getJSONArray("praises").toString());
	}

	@Test
	public void praisingAPostWithNoPraiseShowsTheRowWithThePraiser() {
		loginAs(2);
		ArticleDetialActivity a = open(ArticleDetialActivity.class, new Intent(app, ArticleDetialActivity.class).putExtra("artId", "2"));
		waitUntil(() -> texts(a).contains("谁家的橘猫在5号楼下，很亲人，快来领回家。"));
		// While the post has no praise the likes row is hidden; one praise shows it with count 1
		// and one face in the grid.
		assertFalse(a.findViewById(R.id.ll_likes).isShown());
		tapText(a, "赞");
		waitUntil(() -> a.findViewById(R.id.ll_likes).isShown());
		assertEquals("1", ((TextView) a.findViewById(R.id.adhl_praise_num)).getText().toString());
		assertEquals(1, ((GridView) a.findViewById(R.id.all_person_like)).getAdapter().getCount());
	}

	@Test
	public void neighboursWithTheSameSortKeyAreEqual() {
		PinyinComparator pinyin = new PinyinComparator();
		// Equal keys must compare as 0 for symbol keys as well as letters.
		for (String key : new String[] { "@", "#", "z" }) {
			MemberInfo a = new MemberInfo();
			MemberInfo b = new MemberInfo();
			a.setSortFirst(key);
			b.setSortFirst(key);
			assertEquals(0, pinyin.compare(a, b));
		}
	}

	@Test
	public void noticeHistoryPagesTenAtATime() throws Exception {
		loginAs(2);
		for (int i = 0; i < 12; i++) {
			callAs(3, "/app/article/reply", "artid", "1", "content", "第" + i + "条");
		}
		Intent intent = new Intent(app, NoticeActivity.class).putExtra("isTrace", true);
		ListView first = (ListView) open(NoticeActivity.class, intent).findViewById(R.id.mListView);
		// The first opening lists 13 rows; opening again with the same intent lists 11, with the
		// newest reply at position 0.
		waitUntil(() -> first.getCount() == 13);
		NoticeActivity again = open(NoticeActivity.class, intent);
		ListView list = (ListView) again.findViewById(R.id.mListView);
		waitUntil(() -> list.getCount() == 11);
		assertEquals(0, list.getPositionForView(row(list, "第11条")));
		AbPullToRefreshView pull = (AbPullToRefreshView) again.findViewById(R.id.mAbPullToRefreshView);
		pull.footerLoading();
		assertEquals(13, list.getCount());
		pull.footerLoading();
		// The second footer load finds no further page and says so in a toast.
		assertEquals("没有更多了", lastToast());
	}
}
