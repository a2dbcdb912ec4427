package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the orders area: the member's orders (list, cancel, delete, delivery change, paying by
 * wallet or through the billing stand-ins), after-sales, the wallet (index, history, recharge)
 * and the delivery addresses. Tables:
 * <ul>
 * <li>orders (made by ShoppingApi's checkout): {id, miid, ciid, shopId, type (3 buy now, else
 * cart), code, time, changeTime, sum, sendCost, coinNum, coinSum, paid (0/1), payment, payCode,
 * payWith (provider of the last orders/pay), state ("new", "delivered", "done", "cancelled"),
 * sendMode {name, contact, tel, address, id}, sendTime {type, time, label}, note, cancelRemark,
 * commoditys [{sodid, id, mode, shopId, specId, name, spec, price, unit, buyNum,
 * img {pic, picThumbnail}, url, afterSalesStatus}]}</li>
 * <li>walletHistory {id, miid, type (1 top-up, 2 payment, 3 refund), money ("+10.00"), explain, time}</li>
 * <li>walletApplies {id, miid, code, money, mode, payment, status (0 waiting, 1 credited), time}</li>
 * <li>afterSales {id, miid, soid, sodid, mode, isNow, reason, imgs [upload ids], content, status, time}</li>
 * <li>addresses {id, miid, contact, tel, address, isDefault (0/1), time}</li>
 * <li>members: wallet ("200.00"), coin</li>
 * </ul>
 */
class OrdersApi {

	static final int PAGE = 10;

	static void register(final StubServer s) {
		s.orderView = o -> view(s, o);

		on(s, "/app/orders/index", r -> {
			long last = r.l("lasttime", 0);
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Object o : s.table("orders")) {
				JSONObject od = (JSONObject) o;
				if (od.getIntValue("miid") == r.miid && (last == 0 || od.getLongValue("time") < last)) {
					mine.add(od);
				}
			}
			mine.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
			JSONArray orders = new JSONArray();
			for (int i = 0; i < mine.size() && i < PAGE; i++) {
				orders.add(view(s, mine.get(i)));
			}
			JSONArray buttons = new JSONArray();
			String[][] labels = { { "cancel", "取消订单" }, { "delete", "删除订单" }, { "editSendTime", "修改配送时间" },
					{ "editSendMode", "修改配送方式" }, { "waitPay", "去支付" }, { "havePay", "已支付" }, { "notPay", "未支付" } };
			for (String[] b : labels) {
				buttons.add(new JSONObject(true).fluentPut("name", b[0]).fluentPut("label", b[1]));
			}
			JSONObject data = new JSONObject(true);
			data.put("wallet", fmt(wallet(r.member)));
			data.put("buttons", buttons);
			data.put("cancelRemarks", s.db.getJSONObject("settings").get("cancelRemarks"));
			data.put("orders", orders);
			return s.ok(data);
		});

		on(s, "/app/order/cancel", r -> {
			JSONObject o = order(s, r);
			if (o == null) {
				return no(s, "订单不存在");
			}
			if ("cancelled".equals(o.getString("state"))) {
				return no(s, "订单已取消，不能重复取消");
			}
			if (!"new".equals(o.getString("state"))) {
				return no(s, "订单已送达，不能取消");
			}
			if (o.getIntValue("paid") == 1) {
				BigDecimal sum = money(o.get("sum"));
				setWallet(r.member, wallet(r.member).add(sum));
				history(s, r.miid, 3, sum, "订单退款 " + o.getString("code"));
			}
			o.put("state", "cancelled");
			o.put("cancelRemark", r.p("remark", ""));
			o.put("changeTime", s.now());
			return s.ok("订单已取消");
		});

		on(s, "/app/order/delete", r -> {
			JSONObject o = order(s, r);
			if (o == null) {
				return no(s, "订单不存在");
			}
			if (!"cancelled".equals(o.getString("state")) && !"done".equals(o.getString("state"))) {
				return no(s, "订单未完成，不能删除");
			}
			s.table("orders").remove(o);
			return s.ok("删除成功");
		});

		on(s, "/app/order/update", r -> {
			JSONObject o = order(s, r);
			JSONObject d = JSON.parseObject(r.p("data", "{}"));
			if (o == null) {
				return no(s, "订单不存在");
			}
			if (!"new".equals(o.getString("state"))) {
				return no(s, "订单已不能修改");
			}
			JSONObject mode = d.getJSONObject("sendMode") == null ? new JSONObject() : d.getJSONObject("sendMode");
			JSONObject time = d.getJSONObject("sendTime") == null ? new JSONObject() : d.getJSONObject("sendTime");
			JSONObject sm = new JSONObject(true).fluentPut("name", mode.getString("name"));
			JSONObject st = new JSONObject(true).fluentPut("type", "").fluentPut("label", "").fluentPut("time", "");
			if ("送货上门".equals(mode.getString("name"))) {
				for (String k : new String[] { "contact", "tel", "address" }) {
					if (StubServer.empty(mode.get(k))) {
						return no(s, "收货信息未填写完整");
					}
					sm.put(k, mode.getString(k));
				}
				if (StubServer.empty(time.get("time"))) {
					return no(s, "请选择送达时间");
				}
				sm.put("id", 0);
				JSONObject was = o.getJSONObject("sendTime");
				if (was != null && time.getString("time").equals(was.getString("time"))) {
					st = was;
				} else {
					st.put("type", time.getString("type"));
					st.put("label", ShoppingApi.dayLabel(s, time.getLongValue("time")) + " " + time.getString("label"));
					st.put("time", time.getString("time"));
				}
			} else {
				JSONObject point = pickup(s, o.getIntValue("shopId"), mode.getIntValue("id"));
				if (!"到店自提".equals(mode.getString("name")) || point == null) {
					return no(s, "请设置自提地址");
				}
				sm.put("contact", point.getString("name"));
				sm.put("tel", point.getString("tel"));
				sm.put("address", point.getString("address"));
				sm.put("id", point.getIntValue("id"));
			}
			o.put("sendMode", sm);
			o.put("sendTime", st);
			o.put("note", d.getString("note") == null ? "" : d.getString("note"));
			o.put("changeTime", s.now());
			return s.ok("修改成功");
		});

		on(s, "/app/orders/pay-before", r -> {
			JSONObject o = order(s, r);
			String why = unpayable(o);
			if (why != null) {
				return no(s, why);
			}
			BigDecimal pay = money(o.get("sum")), have = wallet(r.member);
			JSONObject data = new JSONObject(true);
			data.put("pay", fmt(pay));
			data.put("wallet", fmt(have));
			data.put("balance", fmt(have.subtract(pay)));
			data.put("allowPay", have.compareTo(pay) >= 0 ? "1" : "0");
			return s.ok(data);
		});

		on(s, "/app/wallet/pay-out", r -> {
			JSONObject o = order(s, r);
			String why = unpayable(o);
			if (why != null) {
				return s.fail("0002", why);
			}
			BigDecimal pay = money(o.get("sum")), have = wallet(r.member);
			if (have.compareTo(pay) < 0) {
				return s.fail("0001", "钱包余额不足");
			}
			setWallet(r.member, have.subtract(pay));
			history(s, r.miid, 2, pay.negate(), "订单支付 " + o.getString("code"));
			o.put("paid", 1);
			o.put("payment", "wallet");
			o.put("changeTime", s.now());
			return s.ok(null);
		});

		on(s, "/app/orders/pay", r -> {
			JSONObject o = order(s, r);
			String why = unpayable(o);
			String payment = r.p("payment", "");
			if (why != null) {
				return no(s, why);
			}
			if (!"wechat".equals(payment) && !"alipay".equals(payment)) {
				return no(s, "不支持的支付方式");
			}
			String code = "OP" + s.nextId("orderPay");
			o.put("payCode", code);
			o.put("payWith", payment);
			JSONObject data = new JSONObject(true);
			data.put("code", code);
			data.put("payment", payment);
			data.put("params", payParams(payment, code, money(o.get("sum")), "订单 " + o.getString("code")));
			return s.ok(data);
		});

		on(s, "/app/orders/after-sales-save", r -> {
			JSONObject o = order(s, r);
			JSONObject c = o == null ? null : line(o, r.i("sodid", 0));
			JSONObject d = JSON.parseObject(r.p("data", "{}"));
			if (c == null) {
				return no(s, "商品不存在");
			}
			if ("cancelled".equals(o.getString("state"))) {
				return no(s, "订单已取消");
			}
			if ("new".equals(o.getString("state"))) {
				return no(s, "送达后可售后");
			}
			if (!"0".equals(c.getString("afterSalesStatus"))) {
				return no(s, "该商品已申请售后");
			}
			if (StubServer.empty(d.getString("content"))) {
				return no(s, "请填写售后描述");
			}
			JSONArray imgs = new JSONArray();
			for (Object id : d.getJSONArray("imgs") == null ? new JSONArray() : d.getJSONArray("imgs")) {
				JSONObject u = s.find("uploads", "id", id);
				if (u == null || u.getIntValue("miid") != r.miid) {
					return no(s, "图片不存在");
				}
				imgs.add(u.getIntValue("id"));
			}
			JSONObject a = new JSONObject(true);
			a.put("id", s.nextId("afterSale"));
			a.put("miid", r.miid);
			a.put("soid", o.getIntValue("id"));
			a.put("sodid", c.getIntValue("sodid"));
			a.put("mode", r.i("mode", 0));
			a.put("isNow", d.getString("isNow"));
			a.put("reason", d.getString("reason"));
			a.put("imgs", imgs);
			a.put("content", d.getString("content"));
			a.put("status", "1");
			a.put("time", s.now());
			s.table("afterSales").add(a);
			c.put("afterSalesStatus", "1");
			o.put("changeTime", s.now());
			return s.ok(null).fluentPut("msg", "售后申请已提交，客服会尽快与您联系");
		});

		on(s, "/app/orders/after-sales-result", r -> {
			JSONObject o = order(s, r);
			JSONObject c = o == null ? null : line(o, r.i("sodid", 0));
			JSONObject a = null;
			for (Object x : s.table("afterSales")) {
				JSONObject j = (JSONObject) x;
				if (c != null && j.getIntValue("soid") == o.getIntValue("id") && j.getIntValue("sodid") == c.getIntValue("sodid")) {
					a = j;
				}
			}
			if (a == null) {
				return no(s, "没有售后记录");
			}
			JSONObject spec = new JSONObject(true).fluentPut("name", c.getString("spec")).fluentPut("img", c.get("img"));
			JSONObject comodity = new JSONObject(true);
			comodity.put("name", c.getString("name"));
			comodity.put("spec", new JSONArray().fluentAdd(spec));
			JSONArray imgs = new JSONArray();
			for (Object id : a.getJSONArray("imgs")) {
				imgs.add(s.img(((Number) id).intValue()));
			}
			JSONObject data = new JSONObject(true);
			data.put("comodity", comodity);
			data.put("result", "售后原因：" + StubServer.esc(a.getString("reason")) + "<br>"
					+ ("1".equals(a.getString("isNow")) ? "需要再次配送" : "无需再次配送") + "<br><font color=\"#21AA5A\">"
					+ ("2".equals(a.getString("status")) ? "已处理完成" : "处理中，客服会尽快与您联系") + "</font>");
			data.put("content", a.getString("content"));
			data.put("imgs", imgs);
			return s.ok(data);
		});

		wallet(s);
		addresses(s);
	}

	// ------------------------------------------------------------------ wallet

	static void wallet(final StubServer s) {
		on(s, "/app/wallet/index", r -> {
			JSONArray buttons = new JSONArray();
			buttons.add(button(s, "activity", "充值", "#wallet-recharge", "wallet-recharge"));
			buttons.add(button(s, "activity", "交易明细", "#wallet-history", "wallet-history"));
			buttons.add(button(s, "activity", "钱包介绍", "#wallet-explain", "wallet-explain"));
			buttons.add(button(s, "web", "常见问题", s.url() + "/about/questions.htm", "wallet-questions"));
			JSONObject data = new JSONObject(true);
			data.put("wallet", fmt(wallet(r.member)));
			data.put("coin", r.member.getIntValue("coin"));
			data.put("banner", s.db.getJSONObject("settings").get("walletBanner"));
			data.put("buttons", buttons);
			return s.ok(data);
		});

		on(s, "/app/wallet/history", r -> {
			long last = r.l("lasttime", 0);
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Object o : s.table("walletHistory")) {
				JSONObject h = (JSONObject) o;
				if (h.getIntValue("miid") == r.miid && (last == 0 || h.getLongValue("time") < last)) {
					mine.add(h);
				}
			}
			mine.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
			return s.ok(new JSONArray(new ArrayList<Object>(mine.subList(0, Math.min(PAGE, mine.size())))));
		});

		on(s, "/app/wallet/create-new", r -> {
			BigDecimal m;
			try {
				m = new BigDecimal(r.p("money", "").trim());
			} catch (NumberFormatException e) {
				return s.fail("0001", "请输入充值金额");
			}
			if (m.scale() > 2 || m.compareTo(new BigDecimal("0.01")) < 0) {
				return s.fail("0001", "充值金额最少0.01元，最多两位小数");
			}
			String payment = "1".equals(r.p("mode")) ? "wechat" : "2".equals(r.p("mode")) ? "alipay" : null;
			if (payment == null) {
				return s.fail("0001", "不支持的支付方式");
			}
			JSONObject a = new JSONObject(true);
			a.put("id", s.nextId("walletApply"));
			a.put("miid", r.miid);
			a.put("code", "WR" + a.getIntValue("id"));
			a.put("money", fmt(m));
			a.put("mode", r.i("mode", 0));
			a.put("payment", payment);
			a.put("status", 0);
			a.put("time", s.now());
			s.table("walletApplies").add(a);
			JSONObject apply = new JSONObject(true);
			apply.put("id", a.get("id"));
			apply.put("type", 1);
			apply.put("money", "+" + fmt(m));
			apply.put("explain", "钱包充值");
			apply.put("time", a.get("time"));
			JSONObject data = new JSONObject(true);
			data.put("walletApply", apply);
			data.put("code", a.getString("code"));
			data.put("params", payParams(payment, a.getString("code"), m, "钱包充值"));
			return s.ok(data);
		});

		// Called by the app only once the billing SDK reported the recharge paid; credits it once.
		on(s, "/app/wallet/pay-back", r -> {
			JSONObject a = s.find("walletApplies", "code", r.p("code", ""));
			if (a == null || a.getIntValue("miid") != r.miid) {
				return s.fail("0001", "充值记录不存在");
			}
			if (a.getIntValue("status") == 1) {
				return s.fail("0002", "充值已到账");
			}
			BigDecimal m = money(a.get("money"));
			a.put("status", 1);
			setWallet(r.member, wallet(r.member).add(m));
			history(s, r.miid, 1, m, ("wechat".equals(a.getString("payment")) ? "微信" : "支付宝") + "充值");
			return s.ok(null);
		});
	}

	static JSONObject button(StubServer s, String type, String title, String url, String icon) {
		JSONObject b = new JSONObject(true);
		b.put("type", type);
		b.put("title", title);
		b.put("img", s.url() + "/files/seed/" + icon + ".png");
		b.put("url", url);
		b.put("showTitle", 1);
		b.put("showShare", 0);
		b.put("shareTitle", title);
		b.put("shareContent", "");
		b.put("sharePic", "");
		return b;
	}

	// ------------------------------------------------------------------ addresses

	static void addresses(final StubServer s) {
		on(s, "/app/order-related/addresses", r -> {
			JSONArray list = new JSONArray();
			for (Object o : s.table("addresses")) {
				if (((JSONObject) o).getIntValue("miid") == r.miid) {
					list.add(o);
				}
			}
			return s.ok(list);
		});

		on(s, "/app/order-related/address-default", r -> {
			JSONObject a = address(s, r, r.i("maid", 0));
			if (a == null) {
				return s.fail("0001", "地址不存在");
			}
			for (Object o : s.table("addresses")) {
				JSONObject j = (JSONObject) o;
				if (j.getIntValue("miid") == r.miid) {
					j.put("isDefault", j == a ? 1 : 0);
				}
			}
			return s.ok(null);
		});

		on(s, "/app/order-related/address-delete", r -> {
			JSONObject a = address(s, r, r.i("maid", 0));
			if (a == null) {
				return s.fail("0001", "地址不存在");
			}
			s.table("addresses").remove(a);
			if (a.getIntValue("isDefault") == 1) {
				for (Object o : s.table("addresses")) {
					if (((JSONObject) o).getIntValue("miid") == r.miid) {
						((JSONObject) o).put("isDefault", 1);
						break;
					}
				}
			}
			return s.ok(null);
		});

		StubServer.Api save = r -> {
			JSONObject d = JSON.parseObject(r.p("data", "{}"));
			boolean create = r.path.endsWith("create");
			JSONObject a = create ? new JSONObject(true) : address(s, r, d.getIntValue("id"));
			if (a == null) {
				return s.fail("0001", "地址不存在");
			}
			for (String k : new String[] { "contact", "tel", "address" }) {
				if (StubServer.empty(d.getString(k))) {
					return s.fail("0001", "请填写完整的收货信息");
				}
			}
			if (create) {
				boolean first = address(s, r, -1) == null;
				a.put("id", s.nextId("address"));
				a.put("miid", r.miid);
				a.put("isDefault", first ? 1 : 0);
				a.put("time", s.now());
				s.table("addresses").add(a);
			}
			a.put("contact", d.getString("contact").trim());
			a.put("tel", d.getString("tel").trim());
			a.put("address", d.getString("address").trim());
			return s.ok(null);
		};
		on(s, "/app/order-related/address-create", save);
		on(s, "/app/order-related/address-update", save);
	}

	/** The member's address with that id (any of them when id is -1), or null. */
	static JSONObject address(StubServer s, Req r, int id) {
		for (Object o : s.table("addresses")) {
			JSONObject a = (JSONObject) o;
			if (a.getIntValue("miid") == r.miid && (id == -1 || a.getIntValue("id") == id)) {
				return a;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ orders

	/** An order record as the app's Orders. */
	static JSONObject view(StubServer s, JSONObject o) {
		String state = o.getString("state");
		boolean paid = o.getIntValue("paid") == 1, cancelled = "cancelled".equals(state);
		JSONObject v = new JSONObject(true);
		v.put("id", o.getIntValue("id"));
		v.put("type", o.getIntValue("type"));
		v.put("typeExplain", o.getIntValue("type") == 3 ? "团购订单" : "购物订单");
		v.put("code", o.getString("code"));
		v.put("time", String.valueOf(o.getLongValue("time")));
		v.put("sum", "实付：<font color=\"#E53935\">￥" + fmt(money(o.get("sum"))) + "</font>");
		v.put("sendCost", "￥" + fmt(money(o.get("sendCost"))));
		v.put("lost", "");
		v.put("coinNum", String.valueOf(o.getIntValue("coinNum")));
		v.put("coinSum", "￥" + fmt(money(o.get("coinSum"))));
		JSONArray radios = new JSONArray();
		String[] names = cancelled ? new String[] { "已下单", "已取消" } : new String[] { "已下单", "已支付", "已送达", "已完成" };
		for (int i = 0; i < names.length; i++) {
			radios.add(new JSONObject(true).fluentPut("id", i + 1).fluentPut("name", names[i]));
		}
		v.put("statusRadios", radios);
		v.put("statusRadioId", cancelled ? 2 : "done".equals(state) ? 4 : "delivered".equals(state) ? 3 : paid ? 2 : 1);
		v.put("statusButtonKey", cancelled ? "onCancel" : "done".equals(state) ? "onEnd" : "onGoing");
		JSONArray show = new JSONArray();
		show.add(paid ? "havePay" : "new".equals(state) ? "waitPay" : "notPay");
		if ("new".equals(state)) {
			show.add("cancel");
			show.add("editSendTime");
			show.add("editSendMode");
		}
		if ("delivered".equals(state) || "done".equals(state)) {
			show.add("commodityAfterSales");
		}
		if (cancelled || "done".equals(state)) {
			show.add("delete");
		}
		v.put("showButtons", show);
		v.put("statusButtons", new JSONArray());
		JSONObject mode = o.getJSONObject("sendMode") == null ? new JSONObject() : o.getJSONObject("sendMode");
		JSONObject time = o.getJSONObject("sendTime") == null ? new JSONObject() : o.getJSONObject("sendTime");
		JSONObject sm = new JSONObject(true);
		for (String k : new String[] { "name", "contact", "tel", "address" }) {
			sm.put(k, mode.getString(k) == null ? "" : mode.getString(k));
		}
		JSONObject st = new JSONObject(true);
		for (String k : new String[] { "type", "label", "time" }) {
			st.put(k, time.getString(k) == null ? "" : time.getString(k));
		}
		v.put("sendMode", sm);
		v.put("sendTime", st);
		v.put("explain", StubServer.empty(st.getString("label")) ? "" : "送达时间：" + st.getString("label"));
		v.put("sendModeRemark", sm.getString("name").contains("自提") ? "到店自提（" + sm.getString("contact") + "） "
				: sm.getString("name") + " ");
		v.put("note", o.getString("note") == null ? "" : o.getString("note"));
		v.put("autoPayTime", "");
		v.put("arrangeTime", "");
		JSONArray lines = new JSONArray();
		for (Object x : o.getJSONArray("commoditys") == null ? new JSONArray() : o.getJSONArray("commoditys")) {
			JSONObject c = (JSONObject) x;
			JSONObject l = new JSONObject(true);
			for (String k : new String[] { "sodid", "id", "mode", "shopId", "specId", "buyNum", "name", "img", "url" }) {
				l.put(k, c.get(k));
			}
			l.put("explain", (StubServer.empty(c.getString("spec")) ? "" : StubServer.esc(c.getString("spec")) + "<br>")
					+ "￥" + StubServer.esc(c.getString("price")) + " × " + c.getIntValue("buyNum"));
			l.put("afterSalesStatus", c.getString("afterSalesStatus") == null ? "0" : c.getString("afterSalesStatus"));
			l.put("afterSaleReasons", s.db.getJSONObject("settings").get("afterSaleReasons"));
			lines.add(l);
		}
		v.put("commoditys", lines);
		return v;
	}

	/** The caller's order named by the soid param, or null. */
	static JSONObject order(StubServer s, Req r) {
		JSONObject o = s.find("orders", "id", r.i("soid", 0));
		return o != null && o.getIntValue("miid") == r.miid ? o : null;
	}

	/** Why the order can't be paid now, or null. */
	static String unpayable(JSONObject o) {
		if (o == null) {
			return "订单不存在";
		}
		if ("cancelled".equals(o.getString("state"))) {
			return "订单已取消";
		}
		return o.getIntValue("paid") == 1 ? "订单已支付" : null;
	}

	static JSONObject line(JSONObject o, int sodid) {
		for (Object x : o.getJSONArray("commoditys")) {
			if (((JSONObject) x).getIntValue("sodid") == sodid) {
				return (JSONObject) x;
			}
		}
		return null;
	}

	static JSONObject pickup(StubServer s, int shopId, int id) {
		JSONObject shop = s.shop(shopId);
		for (Object o : shop == null ? new JSONArray() : shop.getJSONArray("pickups")) {
			if (((JSONObject) o).getIntValue("id") == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** What the billing SDK is handed: WeChat's PayReq fields, or Alipay's signed order text. */
	static Object payParams(String payment, String code, BigDecimal m, String subject) {
		String nonce = StubServer.md5(code + m).substring(0, 16);
		if ("wechat".equals(payment)) {
			JSONObject p = new JSONObject(true);
			p.put("appid", "wx-stand-in");
			p.put("partnerid", "1000000001");
			p.put("prepayid", "wx" + code);
			p.put("package", "Sign=WXPay");
			p.put("noncestr", nonce);
			p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			p.put("money", fmt(m));
			// The sign here is the uppercased MD5 of this object's JSON text, and that text
			// includes a money field. WeChat Pay's APP sign is built differently: it takes the
			// PayReq fields as key=value pairs, sorts them by key, joins them with &, appends the
			// merchant key and then takes the uppercased MD5. It also has no money field.
			p.put("sign", StubServer.md5(p.toJSONString()).toUpperCase());
			return p;
		}
		String info = "partner=\"2088000000000001\"&out_trade_no=\"" + code + "\"&subject=\"" + subject
				+ "\"&total_fee=\"" + fmt(m) + "\"";
		return info + "&sign=\"" + StubServer.md5(info + nonce) + "\"&sign_type=\"MD5\"";
	}

	// ------------------------------------------------------------------ money

	/** Adds an entry to the member's wallet history (money signed: + in, - out). */
	static void history(StubServer s, int miid, int type, BigDecimal m, String explain) {
		JSONObject h = new JSONObject(true);
		h.put("id", s.nextId("walletHistory"));
		h.put("miid", miid);
		h.put("type", type);
		h.put("money", (m.signum() < 0 ? "" : "+") + fmt(m));
		h.put("explain", explain);
		h.put("time", s.now());
		s.table("walletHistory").add(h);
	}

	static BigDecimal money(Object o) {
		return StubServer.empty(o) ? BigDecimal.ZERO : new BigDecimal(String.valueOf(o).trim());
	}

	static String fmt(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static BigDecimal wallet(JSONObject m) {
		return money(m.get("wallet"));
	}

	static void setWallet(JSONObject m, BigDecimal v) {
		m.put("wallet", fmt(v));
	}

	/** A failure whose data is the message too (the order screens toast data). */
	static JSONObject no(StubServer s, String msg) {
		return s.fail("0001", msg).fluentPut("data", msg);
	}

	/** Registers a path that needs a signed-in member. */
	static void on(final StubServer s, String path, final StubServer.Api api) {
		s.on(path, r -> r.member == null ? no(s, "请先登录") : api.handle(r));
	}
}
