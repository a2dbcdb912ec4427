package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Paths of the community area: the circle feed, articles (detail, save, event sign-up, delete,
 * praise, reply), a member's footprints, the notices of praises and replies, the neighbours and
 * shields. Articles: {id,miid,ciid,articleType,content,time,imgids[],praises[miid],
 * replies[{arid,miid,tomiid,content,time}],apply?}; notices: {id,miid (to whom),fmiid (who),
 * type 1 praise | 2 reply,artid,content,time,handed}; shields: {miid,fmiid,community,message}.
 */
class CommunityApi {

	static final int PAGE = 10;

	static void register(final StubServer s) {
		// The circle feed: the caller's community, newest first, older than lasttime, shielded authors left out.
		s.on("/app/article/list", r -> {
			long before = r.l("lasttime", Long.MAX_VALUE);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : s.table("articles")) {
				JSONObject a = (JSONObject) o;
				if (r.ciid != 0 && a.getIntValue("ciid") == r.ciid && a.getLongValue("time") < before
						&& !"1".equals(shield(s, r.miid, a.getIntValue("miid")).getString("community"))) {
					found.add(a);
				}
			}
			if (before == Long.MAX_VALUE && r.member != null) {
				r.member.put("feedTime", s.now());
			}
			return s.ok(page(s, found, r.miid));
		});

		s.on("/app/article/mine", r -> {
			long before = r.l("time", Long.MAX_VALUE);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : s.table("articles")) {
				JSONObject a = (JSONObject) o;
				if (a.getIntValue("miid") == r.i("fmiid", 0) && a.getLongValue("time") < before) {
					found.add(a);
				}
			}
			return s.ok(page(s, found, r.miid));
		});

		s.on("/app/article/detail", r -> {
			JSONObject a = s.find("articles", "id", r.i("artid", 0));
			if (a == null) {
				return s.fail("0001", "动态不存在");
			}
			JSONObject view = view(s, a, r.miid);
			// Replies newest first (the screen puts a new one on top), older than lasttime when given.
			JSONArray replies = view.getJSONArray("replyList");
			Collections.reverse(replies);
			long before = r.l("lasttime", Long.MAX_VALUE);
			for (int i = replies.size() - 1; i >= 0; i--) {
				if (replies.getJSONObject(i).getLongValue("time") >= before) {
					replies.remove(i);
				}
			}
			return s.ok(view);
		});

		s.on("/app/article/praise", r -> {
			JSONObject a = s.find("articles", "id", r.i("artid", 0));
			if (r.member == null) {
				return s.fail("0002", "请先登录");
			}
			if (a == null) {
				return s.fail("0001", "动态不存在");
			}
			JSONArray praises = a.getJSONArray("praises");
			if (praises.contains(r.miid)) {
				return s.fail("0001", "您已经点过赞了");
			}
			praises.add(r.miid);
			notice(s, a.getIntValue("miid"), r.miid, 1, a, "");
			return s.ok(null);
		});

		s.on("/app/article/reply", r -> {
			JSONObject a = s.find("articles", "id", r.i("artid", 0));
			if (r.member == null) {
				return s.fail("0002", "请先登录");
			}
			if (a == null) {
				return s.fail("0001", "动态不存在");
			}
			if (StubServer.empty(r.p("content"))) {
				return s.fail("0001", "回复内容不能为空");
			}
			int to = s.member(r.i("tomiid", 0)) == null ? 0 : r.i("tomiid", 0);
			JSONObject reply = new JSONObject(true);
			reply.put("arid", s.nextId("reply"));
			reply.put("miid", r.miid);
			reply.put("tomiid", to);
			reply.put("content", r.p("content"));
			reply.put("time", s.now());
			a.getJSONArray("replies").add(reply);
			notice(s, a.getIntValue("miid"), r.miid, 2, a, r.p("content"));
			if (to != a.getIntValue("miid")) {
				notice(s, to, r.miid, 2, a, r.p("content"));
			}
			return s.ok(new JSONObject(true).fluentPut("arid", reply.get("arid")));
		});

		s.on("/app/article/delete", r -> {
			JSONObject a = s.find("articles", "id", r.i("artid", 0));
			if (a == null || r.member == null || a.getIntValue("miid") != r.miid) {
				return s.fail("0001", "只能删除自己的动态");
			}
			s.table("articles").remove(a);
			return s.ok(null);
		});

		s.on("/app/article/save", r -> {
			JSONObject a = save(s, r);
			return a.containsKey("result") ? a : s.ok(new JSONObject(true).fluentPut("articleId", a.get("id")));
		});

		// 活动报名: an article that also keeps the sign-up terms.
		s.on("/app/apply/save", r -> {
			JSONObject a = save(s, r);
			if (a.containsKey("result")) {
				return a;
			}
			JSONObject apply = new JSONObject(true);
			for (String k : new String[] { "type", "typeid", "phone", "limitTime", "limitNum", "cost" }) {
				apply.put(k, r.p(k, ""));
			}
			a.put("apply", apply);
			return s.ok(new JSONObject(true).fluentPut("artId", a.get("id")));
		});

		// The caller's notices not handed out yet, newest first; each is handed once.
		s.on("/app/polling/article-cache", r -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Object o : s.table("notices")) {
				JSONObject n = (JSONObject) o;
				if (r.member != null && n.getIntValue("miid") == r.miid && !n.getBooleanValue("handed")) {
					n.put("handed", true);
					mine.add(0, n);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject n : mine) {
				JSONObject a = s.find("articles", "id", n.getIntValue("artid"));
				JSONObject actor = s.member(n.getIntValue("fmiid"));
				if (a != null && actor != null) {
					JSONObject j = new JSONObject(true);
					j.put("type", n.get("type"));
					j.put("memberInfo", small(s, actor));
					j.put("content", n.get("content"));
					j.put("time", n.get("time"));
					j.put("article", view(s, a, r.miid));
					list.add(j);
				}
			}
			return s.ok(list);
		});

		// The community's members but the caller, latest joined first, older than lasttime, by nickname.
		s.on("/app/member/neighbor", r -> {
			long before = r.l("lasttime", Long.MAX_VALUE);
			String name = r.p("nickname", "");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : StartApi.members(s, r.ciid)) {
				if (m.getIntValue("miid") != r.miid && m.getLongValue("time") < before
						&& m.getString("nickname").contains(name)) {
					found.add(m);
				}
			}
			Collections.sort(found, newestFirst());
			JSONArray list = new JSONArray();
			for (int i = 0; i < found.size() && i < PAGE; i++) {
				list.add(s.memberJson(found.get(i)));
			}
			return s.ok(new JSONObject(true).fluentPut("member", list));
		});

		// The footprints cover (trace = an upload's imgid) on top of the account area's profile update.
		final StubServer.Api update = s.api("/app/member/update");
		s.on("/app/member/update", r -> {
			if (r.member != null && r.p("trace") != null) {
				JSONObject img = s.img(r.i("trace", 0));
				if (img == null) {
					return s.fail("0001", "图片不存在");
				}
				r.member.put("trace", img.getString("pic"));
			}
			return update == null ? s.ok(null) : update.handle(r);
		});

		// Sets the flags that are present ("1" on, "0" off) of the caller's shield of fmiid.
		s.on("/app/common/shield", r -> {
			if (r.member == null || s.member(r.i("fmiid", 0)) == null) {
				return s.fail("0001", "操作失败");
			}
			JSONObject sh = shield(s, r.miid, r.i("fmiid", 0));
			if (!s.table("shields").contains(sh)) {
				s.table("shields").add(sh);
			}
			for (String k : new String[] { "community", "message" }) {
				if (r.p(k) != null) {
					sh.put(k, "1".equals(r.p(k)) ? "1" : "0");
				}
			}
			return s.ok(null);
		});
	}

	/** The caller's shield record of fmiid (a new one with both flags off when there is none). */
	static JSONObject shield(StubServer s, int miid, int fmiid) {
		for (Object o : s.table("shields")) {
			JSONObject sh = (JSONObject) o;
			if (sh.getIntValue("miid") == miid && sh.getIntValue("fmiid") == fmiid) {
				return sh;
			}
		}
		return new JSONObject(true).fluentPut("miid", miid).fluentPut("fmiid", fmiid).fluentPut("community", "0")
				.fluentPut("message", "0");
	}

	/** A new article of the caller from content and imgids, or the failure answer. */
	static JSONObject save(StubServer s, Req r) {
		if (r.member == null) {
			return s.fail("0002", "请先登录");
		}
		JSONArray imgids = new JSONArray();
		for (String id : r.p("imgids", "").split(",")) {
			if (!StubServer.empty(id) && s.img(Integer.parseInt(id.trim())) != null) {
				imgids.add(Integer.parseInt(id.trim()));
			}
		}
		if (imgids.isEmpty() && StubServer.empty(r.p("content"))) {
			return s.fail("0001", "发布内容不能为空");
		}
		JSONObject a = new JSONObject(true);
		a.put("id", s.nextId("article"));
		a.put("miid", r.miid);
		a.put("ciid", r.ciid);
		a.put("articleType", 1);
		a.put("content", r.p("content", ""));
		a.put("time", s.now());
		a.put("imgids", imgids);
		a.put("praises", new JSONArray());
		a.put("replies", new JSONArray());
		s.table("articles").add(a);
		return a;
	}

	/** A notice for miid of what fmiid did to the article; none for one's own doing or nobody. */
	static void notice(StubServer s, int miid, int fmiid, int type, JSONObject a, String content) {
		if (miid == 0 || miid == fmiid) {
			return;
		}
		JSONObject n = new JSONObject(true);
		n.put("id", s.nextId("notice"));
		n.put("miid", miid);
		n.put("fmiid", fmiid);
		n.put("type", type);
		n.put("artid", a.getIntValue("id"));
		n.put("content", content);
		n.put("time", s.now());
		n.put("handed", false);
		s.table("notices").add(n);
	}

	/** The first page of the articles, newest first, as the app's Article. */
	static JSONArray page(StubServer s, List<JSONObject> found, int viewer) {
		Collections.sort(found, newestFirst());
		JSONArray list = new JSONArray();
		for (int i = 0; i < found.size() && i < PAGE; i++) {
			list.add(view(s, found.get(i), viewer));
		}
		return list;
	}

	static Comparator<JSONObject> newestFirst() {
		return new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("time"), a.getLongValue("time"));
			}
		};
	}

	/** An article as the app reads it (Article), isPraise for the viewer; counts as strings. */
	static JSONObject view(StubServer s, JSONObject a, int viewer) {
		JSONObject j = new JSONObject(true);
		j.put("articleType", a.getIntValue("articleType"));
		JSONObject author = s.member(a.getIntValue("miid"));
		j.put("info", author == null ? new JSONObject(true).fluentPut("miid", a.get("miid")).fluentPut("img", new JSONObject())
				: s.memberJson(author));
		JSONArray praises = a.getJSONArray("praises");
		JSONArray replies = a.getJSONArray("replies");
		JSONObject detail = new JSONObject(true);
		detail.put("id", a.getIntValue("id"));
		detail.put("time", a.getLongValue("time"));
		detail.put("content", a.getString("content"));
		detail.put("praiseNum", String.valueOf(praises.size()));
		detail.put("replyNum", String.valueOf(replies.size()));
		j.put("detail", detail);
		JSONArray imgs = new JSONArray();
		for (Object id : a.getJSONArray("imgids")) {
			JSONObject img = s.img(((Number) id).intValue());
			if (img != null) {
				imgs.add(img);
			}
		}
		j.put("imgList", imgs);
		j.put("isPraise", praises.contains(viewer) ? 1 : 0);
		JSONArray praiseList = new JSONArray();
		for (Object m : praises) {
			JSONObject who = s.member(((Number) m).intValue());
			if (who != null) {
				praiseList.add(new JSONObject(true).fluentPut("memberInfo", small(s, who)));
			}
		}
		j.put("praiseList", praiseList);
		JSONArray replyList = new JSONArray();
		for (Object o : replies) {
			JSONObject rp = (JSONObject) o;
			JSONObject who = s.member(rp.getIntValue("miid"));
			if (who == null) {
				continue;
			}
			JSONObject to = s.member(rp.getIntValue("tomiid"));
			JSONObject v = new JSONObject(true);
			v.put("arid", rp.get("arid"));
			v.put("time", rp.getLongValue("time"));
			v.put("content", rp.getString("content"));
			v.put("memberInfo", small(s, who));
			v.put("replyMemberInfo", to == null ? null : small(s, to));
			replyList.add(v);
		}
		j.put("replyList", replyList);
		return j;
	}

	/** A member as the small MemberInfo of praises, replies and notices: miid, nickname, avatar, img. */
	static JSONObject small(StubServer s, JSONObject m) {
		JSONObject mi = s.memberJson(m);
		JSONObject j = new JSONObject(true);
		for (String k : new String[] { "miid", "nickname", "avatar", "img" }) {
			j.put(k, mi.get(k));
		}
		return j;
	}
}
