package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Paths of the account area (check-phone, SMS codes, register, login, password, profile, neighbour
 * card, remark names, feedback). SMS codes: db.sms[phone] {code,time} (StubServer.sendSms), good
 * for CODE_LIFE ms, one per phone per SEND_GAP ms, used up by the request that accepts them.
 * Remarks: {miid,fmiid,name}; feedback: {id,miid,content,time}. Shields are CommunityApi's.
 */
class AccountApi {

	static final long SEND_GAP = 30 * 1000L;
	static final long CODE_LIFE = 10 * 60 * 1000L;

	static void register(final StubServer s) {
		s.on("/app/register/check-phone", r -> {
			if (StubServer.empty(r.p("phone"))) {
				return s.fail("1111", "手机号不能为空");
			}
			JSONObject m = s.find("members", "phone", r.p("phone"));
			if (m == null) {
				return s.ok(null);
			}
			JSONObject a = s.fail("0001", "已注册");
			a.put("data", s.memberJson(m));
			return a;
		});

		s.on("/app/common/valid-code-send", r -> {
			String phone = r.p("phone");
			if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
				return s.fail("1111", "手机号码错误");
			}
			JSONObject sms = s.db.getJSONObject("sms");
			JSONObject last = sms == null ? null : sms.getJSONObject(phone);
			// Example: after a code sent at time 100000, a request at 129999 is 29999 ms later,
			// under SEND_GAP, so it is refused; one at 130000 sends a new code.
			if (last != null && s.now() - last.getLongValue("time") < SEND_GAP) {
				return s.fail("0001", "发送验证码频率太高");
			}
			s.sendSms(phone);
			return s.ok(null);
		});

		s.on("/app/register/save", r -> {
			String phone = r.p("phone");
			if (!codeGood(s, phone, r.p("code"))) {
				return s.fail("0002", "验证码不正确");
			}
			if (s.find("members", "phone", phone) != null) {
				return s.fail("0001", "该手机号已注册");
			}
			JSONObject c = s.community(r.i("ciid", 0));
			if (c == null) {
				return s.fail("0003", "请选择小区");
			}
			useCode(s, phone);
			int miid = s.nextId("member");
			JSONObject m = new JSONObject(true);
			m.put("miid", miid);
			m.put("userid", 10000 + miid);
			m.put("phone", phone);
			m.put("password", r.p("password"));
			m.put("nickname", r.p("nickname"));
			for (String k : new String[] { "sex", "job", "hobby", "building", "unit", "room", "trace", "avatar" }) {
				m.put(k, "");
			}
			m.put("ciid", c.getIntValue("ciid"));
			m.put("communitys", new JSONArray().fluentAdd(c.getIntValue("ciid")));
			m.put("time", s.now());
			m.put("service", 0);
			m.put("status", 0);
			m.put("code", "M" + (10000 + miid));
			m.put("wallet", "0.00");
			m.put("coin", 0);
			JSONObject img = s.img(r.i("imgid", 0));
			if (img != null) {
				m.put("img", img);
				m.put("avatar", img.getString("picThumbnail"));
			}
			for (String k : new String[] { "region", "area", "longitude", "latitude", "token" }) {
				m.put(k, r.p(k));
			}
			s.table("members").add(m);
			return s.ok(init(s, m));
		});

		s.on("/app/user/login31", r -> {
			JSONObject m = s.find("members", "phone", r.p("phone"));
			if (m == null || !m.getString("password").equals(r.p("password"))) {
				return s.fail("0001", "账号或密码不正确");
			}
			if (m.getIntValue("status") == 1) {
				return s.fail("0002", "用户禁止登录");
			}
			for (String k : new String[] { "area", "longitude", "latitude", "token" }) {
				m.put(k, r.p(k));
			}
			return s.ok(init(s, m));
		});

		s.on("/app/register/find-password", r -> {
			JSONObject m = s.find("members", "phone", r.p("phone"));
			if (m == null) {
				return s.fail("0002", "该手机号未注册");
			}
			if (!codeGood(s, r.p("phone"), r.p("code"))) {
				return s.fail("0001", "验证码不符或超时");
			}
			if (StubServer.empty(r.p("password"))) {
				return s.fail("0003", "请设置新密码");
			}
			useCode(s, r.p("phone"));
			m.put("password", r.p("password"));
			return s.ok(null);
		});

		s.on("/app/member/update", r -> {
			if (r.member == null) {
				return s.fail("1111", "请先登录");
			}
			for (String k : new String[] { "sex", "job", "nickname", "building", "unit", "room" }) {
				if (r.p(k) != null) {
					r.member.put(k, r.p(k));
				}
			}
			if (r.p("avatar") != null) {
				JSONObject img = s.img(r.i("avatar", 0));
				if (img == null) {
					return s.fail("0001", "头像不存在");
				}
				r.member.put("img", img);
				r.member.put("avatar", img.getString("picThumbnail"));
			}
			return s.ok(s.memberJson(r.member));
		});

		s.on("/app/member/detail", r -> {
			JSONObject f = s.member(r.i("fmiid", 0));
			if (f == null) {
				return s.fail("0001", "该用户不存在");
			}
			JSONObject shield = CommunityApi.shield(s, r.miid, f.getIntValue("miid"));
			List<JSONObject> articles = new ArrayList<JSONObject>();
			for (Object o : s.table("articles")) {
				if (((JSONObject) o).getIntValue("miid") == f.getIntValue("miid")) {
					articles.add((JSONObject) o);
				}
			}
			Collections.sort(articles, (a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
			JSONArray imgs = new JSONArray();
			for (JSONObject a : articles) {
				for (Object id : a.getJSONArray("imgids")) {
					JSONObject img = s.img(((Number) id).intValue());
					if (img != null) {
						imgs.add(img);
					}
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("info", s.memberJson(f));
			data.put("shield", new JSONObject(true).fluentPut("community", shield.getString("community"))
					.fluentPut("message", shield.getString("message")));
			data.put("imgList", imgs);
			return s.ok(data);
		});

		// Sets (or, with an empty name, removes) the caller's remark name for fmiid.
		s.on("/app/member/remark", r -> {
			if (r.member == null || s.member(r.i("fmiid", 0)) == null) {
				return s.fail("0001", "操作失败");
			}
			JSONObject rem = null;
			for (Object o : s.table("remarks")) {
				JSONObject j = (JSONObject) o;
				// There is no break, so if duplicate rows exist, the last match is the one that
				// gets edited or removed.
				if (j.getIntValue("miid") == r.miid && j.getIntValue("fmiid") == r.i("fmiid", 0)) {
					rem = j;
				}
			}
			if (StubServer.empty(r.p("name"))) {
				s.table("remarks").remove(rem);
			} else if (rem == null) {
				s.table("remarks").add(new JSONObject(true).fluentPut("miid", r.miid).fluentPut("fmiid", r.i("fmiid", 0))
						.fluentPut("name", r.p("name").trim()));
			} else {
				rem.put("name", r.p("name").trim());
			}
			return s.ok(null);
		});

		s.on("/app/feedback/save", r -> {
			JSONObject d = StubServer.empty(r.p("data")) ? null : JSON.parseObject(r.p("data"));
			if (d == null || StubServer.empty(d.getString("content"))) {
				return s.fail("0001", "请填写反馈内容");
			}
			JSONObject f = new JSONObject(true);
			f.put("id", s.nextId("feedback"));
			f.put("miid", r.miid);
			f.put("content", d.getString("content"));
			f.put("time", s.now());
			s.table("feedback").add(f);
			JSONObject a = s.ok(null);
			a.put("msg", "感谢您的宝贵建议，我们会尽快处理。");
			return a;
		});
	}

	/** The last code sent to the phone, unexpired, equals code. */
	static boolean codeGood(StubServer s, String phone, String code) {
		JSONObject sms = s.db.getJSONObject("sms");
		JSONObject rec = sms == null || phone == null ? null : sms.getJSONObject(phone);
		// The age limit is inclusive: a code sent exactly 600000 ms earlier still passes, and one
		// sent 600001 ms earlier fails.
		return rec != null && rec.getString("code").equals(code) && s.now() - rec.getLongValue("time") <= CODE_LIFE;
	}

	static void useCode(StubServer s, String phone) {
		s.db.getJSONObject("sms").remove(phone);
	}

	/**
	 * The session a login or registration opens (bean Init): a new key, the member, the shop of
	 * the community, the default address, the caller's remark names and shields.
	 */
	static JSONObject init(StubServer s, JSONObject m) {
		int miid = m.getIntValue("miid");
		m.put("key", s.newKey());
		JSONObject info = s.memberJson(m);
		info.put("wallet", m.getString("wallet"));
		info.put("phone", m.getString("phone"));
		JSONObject c = s.community(m.getIntValue("ciid"));
		JSONObject shop = c == null ? null : s.shop(c.getIntValue("shopId"));
		JSONObject address = new JSONObject(true);
		for (Object o : s.table("addresses")) {
			JSONObject a = (JSONObject) o;
			// If several rows for the member are marked default, each overwrites the fields, so
			// the last one in the table wins.
			if (a.getIntValue("miid") == miid && a.getIntValue("isDefault") == 1) {
				address.put("address", a.getString("address"));
				address.put("contact", a.getString("contact"));
				address.put("tel", a.getString("tel"));
			}
		}
		JSONObject remarks = new JSONObject(true);
		for (Object o : s.table("remarks")) {
			JSONObject j = (JSONObject) o;
			if (j.getIntValue("miid") == miid) {
				remarks.put(j.getString("fmiid"), j.getString("name"));
			}
		}
		JSONObject shields = new JSONObject(true);
		for (Object o : s.table("shields")) {
			JSONObject j = (JSONObject) o;
			if (j.getIntValue("miid") == miid) {
				shields.put(j.getString("fmiid"), new JSONObject(true).fluentPut("community", j.getString("community"))
						.fluentPut("message", j.getString("message")));
			}
		}
		JSONObject data = new JSONObject(true);
		data.put("info", info);
		data.put("shop", shop == null ? new JSONObject(true).fluentPut("name", "").fluentPut("address", "")
				.fluentPut("sendTimeMessage", "").fluentPut("openTime", "").fluentPut("phone", "")
				.fluentPut("community", "") : s.shopJson(shop));
		data.put("version", s.db.get("version"));
		data.put("user", new JSONObject(true).fluentPut("key", m.getString("key")).fluentPut("userid",
				m.getIntValue("userid")));
		data.put("memberAddress", address);
		data.put("remarkMap", remarks);
		data.put("shieldMap", shields);
		data.put("orderRemarkList", s.db.getJSONObject("settings").get("orderRemarks"));
		return data;
	}
}
