package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-up paths (init/start, polling, cities and communities, the member's communities, cart
 * count, chat hook, logout), the upload endpoints that init/start names, and the web pages
 * (home, commodity, coupon, about, questions, agreement).
 */
class StartApi {

	static void register(final StubServer s) {
		s.on("/app/init/start", r -> {
			JSONObject m = r.member;
			String key;
			if (m != null) {
				if (StubServer.empty(m.getString("key"))) {
					m.put("key", s.newKey());
				}
				key = m.getString("key");
				if (r.p("token") != null) {
					m.put("token", r.p("token"));
				}
			} else {
				key = s.newKey();
			}
			JSONObject user = new JSONObject(true);
			user.put("key", key);
			user.put("userid", m == null ? 0 : m.getIntValue("userid"));
			JSONArray shops = new JSONArray();
			JSONObject shop = r.shop();
			if (shop != null) {
				shops.add(s.shopJson(shop));
			}
			// New neighbours: members of the community who joined after this member's last start.
			JSONArray neighbors = new JSONArray();
			int count = 0;
			long since = m == null ? 0 : m.getLongValue(m.containsKey("startTime") ? "startTime" : "time");
			for (JSONObject o : members(s, r.ciid)) {
				count++;
				if (m != null && o != m && o.getLongValue("time") > since) {
					neighbors.add(s.memberJson(o));
				}
			}
			if (m != null) {
				m.put("startTime", s.now());
			}
			JSONObject urls = new JSONObject(true);
			urls.put("index", url(s.url() + "/web"));
			urls.put("imgUpload", url(s.url() + "/img/upload"));
			urls.put("avatarUpload", url(s.url() + "/img/avatar-upload"));
			urls.put("traceUpload", url(s.url() + "/img/trace-upload"));
			urls.put("audioUpload", url(s.url() + "/audio/upload"));
			urls.put("questions", url(s.url() + "/about/questions.htm"));
			urls.put("aboutus", url(s.url() + "/about/us.htm"));
			urls.put("coupon", url(s.url() + "/web/coupon").fluentPut("label",
					s.db.getJSONObject("pages").getJSONObject("coupon").getString("label")));
			JSONObject data = new JSONObject(true);
			data.put("user", user);
			data.put("shopList", shops);
			data.put("neighborList", neighbors);
			data.put("neighborCount", count);
			data.put("version", s.db.get("version"));
			data.put("urls", urls);
			data.put("orderRemarkList", s.db.getJSONObject("settings").get("orderRemarks"));
			return s.ok(data);
		});

		s.on("/app/polling", r -> {
			JSONObject data = new JSONObject(true);
			int notices = 0, articles = 0;
			JSONArray orders = new JSONArray();
			JSONObject m = r.member;
			if (m != null) {
				long prev = m.getLongValue("pollTime");
				long seen = Math.max(prev, m.getLongValue("feedTime"));
				for (Object o : s.table("notices")) {
					JSONObject n = (JSONObject) o;
					if (n.getIntValue("miid") == r.miid && n.getLongValue("time") > prev) {
						notices++;
					}
				}
				for (Object o : s.table("articles")) {
					JSONObject a = (JSONObject) o;
					if (a.getIntValue("ciid") == r.ciid && a.getIntValue("miid") != r.miid && a.getLongValue("time") > seen) {
						articles++;
					}
				}
				for (Object o : s.table("orders")) {
					JSONObject od = (JSONObject) o;
					if (od.getIntValue("miid") == r.miid && od.getLongValue("changeTime") > prev) {
						orders.add(s.orderView.apply(od));
					}
				}
				m.put("pollTime", s.now());
			}
			JSONObject shop = r.shop();
			data.put("articleCacheCount", String.valueOf(notices));
			data.put("articleNewCount", String.valueOf(articles));
			data.put("shopOrderMotifys", orders);
			data.put("appRefreshTime", shop == null ? "" : String.valueOf(shop.getLongValue("refreshTime")));
			return s.ok(data);
		});

		s.on("/app/common/country", r -> {
			JSONObject data = new JSONObject(true);
			data.put("countrys", s.db.get("countrys"));
			return s.ok(data);
		});

		s.on("/app/community/list", r -> s.ok(communities(s, r.p("citycode", ""), "", 0, Integer.MAX_VALUE)));

		s.on("/app/community/search2", r -> s.ok(communities(s, r.p("citycode", ""), r.p("ciname", ""), r.i("page", 0), 20)));

		s.on("/app/member/communitys", r -> {
			JSONArray list = new JSONArray();
			if (r.member != null) {
				for (Object id : joined(r.member)) {
					JSONObject c = s.community(((Number) id).intValue());
					if (c != null) {
						JSONObject j = s.communityJson(c);
						j.put("isCurrent", c.getIntValue("ciid") == r.member.getIntValue("ciid") ? "1" : "0");
						list.add(j);
					}
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("resultCommunitys", list);
			return s.ok(data);
		});

		s.on("/app/member/update-community", r -> {
			if (r.member == null) {
				return s.fail("0001", "请先登录");
			}
			int ciid = r.i("updateCiid", 0);
			JSONObject c = s.community(ciid);
			if (c == null) {
				return s.fail("0001", "小区不存在");
			}
			JSONArray joined = joined(r.member);
			if (!joined.contains(ciid)) {
				joined.add(ciid);
			}
			if (r.member.getIntValue("ciid") != ciid) {
				r.member.put("ciid", ciid);
				r.member.put("time", s.now());
			}
			return s.ok(s.communityJson(c));
		});

		s.on("/app/member/delete-community", r -> {
			if (r.member == null) {
				return s.fail("0001", "请先登录");
			}
			int ciid = r.i("deleteCiid", 0);
			if (ciid == r.member.getIntValue("ciid")) {
				return s.fail("0001", "不能删除当前所在小区");
			}
			if (!joined(r.member).remove((Object) ciid)) {
				return s.fail("0001", "没有加入该小区");
			}
			return s.ok(null);
		});

		s.on("/app/shopping/cart-count", r -> {
			int count = 0;
			JSONObject shop = r.shop();
			if (r.member != null && shop != null) {
				for (Object o : s.table("carts")) {
					JSONObject line = (JSONObject) o;
					if (line.getIntValue("miid") == r.miid && line.getIntValue("shopId") == shop.getIntValue("id")
							&& line.getIntValue("flag") != 0) {
						count += line.getIntValue("num");
					}
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("count", count);
			return s.ok(data);
		});

		s.on("/app/init/easemob", r -> s.ok(null));

		s.on("/app/user/logout", r -> {
			if (r.member != null) {
				r.member.remove("key");
			}
			return s.ok(null);
		});

		// Uploads named by init/start (and the avatar path the code names). Images only, but audio.
		StubServer.Api image = r -> {
			JSONObject f = r.file("data");
			if (f == null) {
				return s.fail("0001", "没有上传文件");
			}
			if (!f.getBooleanValue("image")) {
				return s.fail("0001", "图片格式错误");
			}
			return s.ok(s.img(f.getIntValue("id")).fluentPut("id", f.get("id")));
		};
		s.on("/img/upload", image);
		s.on("/img/avatar-upload", image);
		s.on("/img/trace-upload", image);
		s.on("/audio/upload", r -> {
			JSONObject f = r.file("data");
			if (f == null) {
				return s.fail("0001", "没有上传文件");
			}
			JSONObject data = new JSONObject(true);
			data.put("id", f.get("id"));
			data.put("url", f.get("url"));
			data.put("time", f.get("time"));
			return s.ok(data);
		});

		pages(s);
	}

	/** The members whose current community is ciid. */
	static List<JSONObject> members(StubServer s, int ciid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : s.table("members")) {
			JSONObject m = (JSONObject) o;
			if (ciid != 0 && m.getIntValue("ciid") == ciid) {
				list.add(m);
			}
		}
		return list;
	}

	/** The member's joined communities (ciids), made when absent. */
	static JSONArray joined(JSONObject m) {
		JSONArray j = m.getJSONArray("communitys");
		if (j == null) {
			j = new JSONArray();
			if (m.getIntValue("ciid") != 0) {
				j.add(m.getIntValue("ciid"));
			}
			m.put("communitys", j);
		}
		return j;
	}

	/** {areas:[{id:"",name:"全部"}, the city's areas], communitys:[the city's matching communities, paged]}. */
	static JSONObject communities(StubServer s, String citycode, String keyword, int page, int size) {
		JSONArray areas = new JSONArray();
		areas.add(new JSONObject(true).fluentPut("id", "").fluentPut("name", "全部"));
		for (Object o : s.table("areas")) {
			JSONObject a = (JSONObject) o;
			if (citycode.equals(a.getString("citycode"))) {
				areas.add(new JSONObject(true).fluentPut("id", a.getString("id")).fluentPut("name", a.getString("name")));
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : s.table("communities")) {
			JSONObject c = (JSONObject) o;
			JSONObject shop = s.shop(c.getIntValue("shopId"));
			if (citycode.equals(c.getString("citycode")) && (c.getString("ciname").contains(keyword)
					|| shop != null && shop.getString("name").contains(keyword))) {
				found.add(c);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = page * size; i >= 0 && i < found.size() && i < (long) (page + 1) * size; i++) {
			list.add(s.communityJson(found.get(i)));
		}
		JSONObject data = new JSONObject(true);
		data.put("areas", areas);
		data.put("communitys", list);
		return data;
	}

	static JSONObject url(String u) {
		return new JSONObject(true).fluentPut("url", u);
	}

	// ------------------------------------------------------------------ pages

	static void pages(final StubServer s) {
		s.page("/web", r -> {
			JSONObject shop = r.shop();
			if (shop == null) {
				return s.html("首页", "<p>请先选择小区</p>");
			}
			StringBuilder b = new StringBuilder();
			b.append("<h2>").append(StubServer.esc(shop.getString("name"))).append("</h2>");
			b.append("<p>地址：").append(StubServer.esc(shop.getString("address"))).append("<br>营业时间：")
					.append(StubServer.esc(shop.getString("openTime"))).append("<br>配送：")
					.append(StubServer.esc(shop.getString("sendTimeMessage"))).append("</p>");
			JSONObject kf = s.member(shop.getIntValue("miid"));
			b.append("<p>").append(link(act("#classify", null), "全部分类")).append(" | ")
					.append(link(act("#super-shop", null), "社区便利店")).append(" | ")
					.append(link(act("#shop-cart", null), "购物车"));
			if (kf != null) {
				JSONObject v = new JSONObject(true);
				v.put("miid", kf.getIntValue("miid"));
				v.put("nickname", kf.getString("nickname"));
				v.put("img", s.memberJson(kf).getString("avatar"));
				b.append(" | ").append(link(act("#easemob-detail", v), "联系客服"));
			}
			b.append("</p>");
			StringBuilder tuan = new StringBuilder(), goods = new StringBuilder();
			for (Object o : s.table("commodities")) {
				JSONObject c = (JSONObject) o;
				if (c.getIntValue("shopId") != shop.getIntValue("id") || c.getIntValue("mode") != 2) {
					continue;
				}
				boolean buy = "buy".equals(c.getString("buyCategory"));
				(buy ? tuan : goods).append(row(s, c, buy ? "立即团购" : "加入购物车"));
			}
			if (tuan.length() > 0) {
				b.append("<h3>团购</h3><ul>").append(tuan).append("</ul>");
			}
			b.append("<h3>推荐商品</h3><ul>").append(goods).append("</ul>");
			return s.html("首页", b.toString());
		});

		s.page("/web/commodity", r -> {
			JSONObject c = s.commodity(r.i("id", 0));
			if (c == null) {
				return new StubServer.Raw(404, "text/plain; charset=utf-8", "no such commodity".getBytes(StandardCharsets.UTF_8));
			}
			StringBuilder b = new StringBuilder();
			b.append("<h2>").append(StubServer.esc(c.getString("name"))).append("</h2>");
			b.append("<img src=\"").append(StubServer.esc(s.abs(c.getJSONObject("img").getString("pic"))))
					.append("\" width=\"200\">");
			b.append("<p>").append(StubServer.esc(c.getString("content"))).append("</p>");
			if (!StubServer.empty(c.getString("tip"))) {
				b.append("<p>").append(StubServer.esc(c.getString("tip"))).append("</p>");
			}
			b.append("<table>");
			for (Object o : c.getJSONArray("spec")) {
				JSONObject sp = (JSONObject) o;
				b.append("<tr><td>").append(StubServer.esc(sp.getString("name"))).append("</td><td>￥")
						.append(StubServer.esc(sp.getString("price"))).append("/").append(StubServer.esc(sp.getString("unit")))
						.append("</td><td>");
				if (!StubServer.empty(sp.getString("originalPrice"))) {
					b.append("<s>￥").append(StubServer.esc(sp.getString("originalPrice"))).append("</s>");
				}
				b.append("</td><td>").append(onSale(c, sp) ? "有货" : "已售罄").append("</td></tr>");
			}
			b.append("</table>");
			if (onSale(c, null)) {
				b.append("<p>").append(link(buy(c), "buy".equals(c.getString("buyCategory")) ? "立即团购" : "加入购物车"))
						.append("</p>");
			}
			// The commodity's introduction as a short video and a voice clip that StubServer.file makes.
			String media = s.abs("/files/seed/commodity-" + c.getIntValue("id"));
			JSONObject audio = new JSONObject(true).fluentPut("img", c.getJSONObject("img").getString("picThumbnail"))
					.fluentPut("url", media + ".wav");
			b.append("<p>").append(link("dhkj-event:media-video" + media + ".mp4", "视频介绍")).append(" | ")
					.append(link("dhkj-event:media-audio" + audio.toJSONString(), "语音介绍")).append("</p>");
			return s.html(c.getString("name"), b.toString());
		});

		s.page("/about/us.htm", r -> {
			JSONObject about = s.db.getJSONObject("pages").getJSONObject("about");
			StringBuilder b = new StringBuilder("<h2>").append(StubServer.esc(about.getString("title"))).append("</h2>");
			for (Object p : about.getJSONArray("paragraphs")) {
				b.append("<p>").append(StubServer.esc(p)).append("</p>");
			}
			b.append("<p>当前版本：").append(StubServer.esc(s.db.getJSONObject("version").getString("version"))).append("</p>");
			b.append("<h3>服务门店</h3><ul>");
			for (Object o : s.table("shops")) {
				JSONObject shop = (JSONObject) o;
				b.append("<li>").append(StubServer.esc(shop.getString("name"))).append("，")
						.append(StubServer.esc(shop.getString("address"))).append("，电话 ")
						.append(StubServer.esc(shop.getString("phone"))).append("</li>");
			}
			b.append("</ul>");
			return s.html(about.getString("title"), b.toString());
		});

		s.page("/web/coupon", r -> {
			JSONObject coupon = s.db.getJSONObject("pages").getJSONObject("coupon");
			StringBuilder b = new StringBuilder("<h2>").append(StubServer.esc(coupon.getString("title"))).append("</h2>");
			for (Object p : coupon.getJSONArray("paragraphs")) {
				b.append("<p>").append(StubServer.esc(p)).append("</p>");
			}
			b.append("<p>").append(link("dhkj-event:on-event", "返回")).append("</p>");
			return s.html(coupon.getString("title"), b.toString());
		});

		s.page("/about/questions.htm", r -> {
			StringBuilder b = new StringBuilder("<h2>常见问题</h2>");
			for (Object o : s.db.getJSONObject("pages").getJSONArray("questions")) {
				JSONObject q = (JSONObject) o;
				b.append("<h4>").append(StubServer.esc(q.getString("q"))).append("</h4><p>")
						.append(StubServer.esc(q.getString("a"))).append("</p>");
			}
			return s.html("常见问题", b.toString());
		});

		s.page("/about/protocol.htm", r -> {
			StringBuilder b = new StringBuilder("<h2>用户协议</h2>");
			for (Object p : s.db.getJSONObject("pages").getJSONArray("agreement")) {
				b.append("<p>").append(StubServer.esc(p)).append("</p>");
			}
			return s.html("用户协议", b.toString());
		});
	}

	/** A list row of the home page: image, name (opens its page), price, and the buy link. */
	static String row(StubServer s, JSONObject c, String buyText) {
		JSONObject sp = defaultSpec(c);
		StringBuilder b = new StringBuilder("<li>");
		b.append("<img src=\"").append(StubServer.esc(s.abs(c.getJSONObject("img").getString("picThumbnail"))))
				.append("\" width=\"60\"> ");
		JSONObject u = new JSONObject(true);
		u.put("title", c.getString("name"));
		u.put("url", c.getString("url"));
		u.put("showTitle", 1);
		u.put("showShare", 1);
		u.put("showCar", 1);
		u.put("showService", 1);
		u.put("shareTitle", c.getString("name"));
		u.put("shareContent", c.getString("content"));
		u.put("sharePic", c.getJSONObject("img").getString("picThumbnail"));
		b.append(link("dhkj-event:open-html" + enc(u), c.getString("name")));
		if (!StubServer.empty(c.getString("label"))) {
			b.append(" [").append(StubServer.esc(c.getString("label"))).append("]");
		}
		b.append(" ￥").append(StubServer.esc(sp.getString("price"))).append("/").append(StubServer.esc(sp.getString("unit")));
		if (!StubServer.empty(sp.getString("originalPrice"))) {
			b.append(" <s>￥").append(StubServer.esc(sp.getString("originalPrice"))).append("</s>");
		}
		b.append(" ").append(onSale(c, null) ? link(buy(c), buyText) : "已售罄").append("</li>");
		return b.toString();
	}

	/** dhkj-event link that hands the commodity to the spec sheet: {"event":"buy","value":{id,mode,shopId,name}}. */
	static String buy(JSONObject c) {
		JSONObject v = new JSONObject(true);
		v.put("id", c.getIntValue("id"));
		v.put("mode", c.getIntValue("mode"));
		v.put("shopId", c.getIntValue("shopId"));
		v.put("name", c.getString("name"));
		return "dhkj-event:" + enc(new JSONObject(true).fluentPut("event", "buy").fluentPut("value", v));
	}

	/** dhkj-event link that opens a screen by its name: {"activity":name,"value":value}. */
	static String act(String name, JSONObject value) {
		JSONObject j = new JSONObject(true).fluentPut("activity", name);
		if (value != null) {
			j.put("value", value);
		}
		return "dhkj-event:open-activity" + enc(j);
	}

	static String link(String href, String text) {
		return "<a href=\"" + StubServer.esc(href) + "\">" + StubServer.esc(text) + "</a>";
	}

	static String enc(JSONObject j) {
		try {
			return URLEncoder.encode(JSON.toJSONString(j), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The spec with isDefault 1, else the first. */
	static JSONObject defaultSpec(JSONObject c) {
		JSONArray specs = c.getJSONArray("spec");
		for (Object o : specs) {
			if (((JSONObject) o).getIntValue("isDefault") == 1) {
				return (JSONObject) o;
			}
		}
		return specs.getJSONObject(0);
	}

	/** On sale with stock: the commodity (and the spec, or any spec when spec is null). */
	static boolean onSale(JSONObject c, JSONObject spec) {
		if (c.getIntValue("isSal") != 1) {
			return false;
		}
		for (Object o : c.getJSONArray("spec")) {
			JSONObject sp = (JSONObject) o;
			if ((spec == null || sp == spec) && sp.getIntValue("isSal") == 1 && sp.getIntValue("stock") > 0) {
				return true;
			}
		}
		return false;
	}
}
