/*
 * Binds each shopping path to a handler on the given server; every handler reads the request's
 * params, caller and shop, and reads or changes the server's in-memory tables in place (cart
 * lines, boxes, search history, orders, and the commodity, spec and member records themselves).
 * Commodity lists come from the caller's shop through shopCommodities and are cut into pages of
 * PAGE by page. A purchase (cart-save or buy-save) first passes each wanted spec through refuse,
 * then order checks the delivery and payment choices before item lowers stock and raises sales,
 * and only then deducts the member's coins. Cart-save removes the checked lines only when order
 * answers "0000". An order stays unpaid until pay-back finds it by payCode; with wallet payment
 * that step also lowers the wallet and writes history.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Paths of the shopping area: category menu and lists, search and its history, commodity,
 * cart (list, add, edit, select-all, count is StartApi's), checkout (confirm, check, save,
 * buy-save, pay-back) and the convenience store.
 *
 * Tables it writes:
 * - carts {key, miid, shopId, cid, csid (spec id), mode, num, isChecked 0/1, flag 1 valid/0 expired, time,
 *   validTime}
 * - cartBoxes {key, miid, shopId, cid, csid, num, type "storage"|"coupon"} (granted by the shop; shown in
 *   the cart's strip, removed through cart-edit)
 * - searchHistory {miid, content, time}
 * - orders, in OrdersApi's shape, plus withOrders [ids of paid undelivered orders sent together]
 * - walletHistory (through OrdersApi.history), members' wallet and coin, specs' stock, commodities' sales.
 */
class ShoppingApi {

	static final int PAGE = 10;

	static void register(final StubServer s) {
		s.on("/app/classify/menu", r -> s.ok(new JSONObject(true).fluentPut("menus", s.db.get("menus"))));

		// The menus' apis: a category's commodities of the caller's shop, sorted ("order") or
		// filtered by a field ("name"), a page at a time.
		StubServer.Api classify = r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			final String field = r.p("paramName", "");
			for (JSONObject c : shopCommodities(s, r)) {
				if (c.getString("category").equals(r.p("category")) && (!"name".equals(r.p("type"))
						|| String.valueOf(c.get(field)).equals(r.p("paramValue")))) {
					list.add(c);
				}
			}
			if ("order".equals(r.p("type")) && !field.isEmpty()) {
				final int dir = r.i("paramValue", 1) < 0 ? -1 : 1;
				Collections.sort(list, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return dir * a.getBigDecimal(field).compareTo(b.getBigDecimal(field));
					}
				});
			}
			JSONObject data = new JSONObject(true);
			data.put("commoditys", page(list, r.i("page", 0)));
			JSONObject a = s.ok(data);
			if (data.getJSONArray("commoditys").isEmpty()) {
				a.put("msg", "暂无商品");
			}
			return a;
		};
		s.on("/app/classify/commoditys", classify);
		s.on("/app/classify/store", classify);

		s.on("/app/tuan/search", r -> {
			String name = r.p("name", "").trim();
			List<JSONObject> found = new ArrayList<JSONObject>(), recomm = new ArrayList<JSONObject>();
			for (JSONObject c : shopCommodities(s, r)) {
				if (!name.isEmpty() && c.getString("name").toLowerCase().contains(name.toLowerCase())) {
					found.add(c);
				}
				if (StartApi.onSale(c, null)) {
					recomm.add(c);
				}
			}
			int page = r.i("page", 0);
			if (page == 0 && r.member != null && !name.isEmpty()) {
				history(s, r.miid).removeIf(h -> name.equals(h.getString("content")));
				s.table("searchHistory").add(new JSONObject(true).fluentPut("miid", r.miid).fluentPut("content", name)
						.fluentPut("time", s.now()));
			}
			JSONObject data = new JSONObject(true);
			data.put("list", page(found, page));
			data.put("recomm", page == 0 && found.isEmpty() ? page(recomm, 0) : new JSONArray());
			return s.ok(data);
		});

		s.on("/app/tuan/search-history", r -> {
			JSONArray list = new JSONArray();
			List<JSONObject> mine = history(s, r.miid);
			for (int i = mine.size() - 1; i >= 0; i--) {
				list.add(new JSONObject(true).fluentPut("content", mine.get(i).getString("content")));
			}
			return s.ok(new JSONObject(true).fluentPut("historyList", list));
		});

		s.on("/app/tuan/search-history-clean", r -> {
			s.table("searchHistory").removeAll(history(s, r.miid));
			return s.ok(null);
		});

		s.on("/app/shopping/commodity", r -> {
			JSONObject c = s.commodity(r.i("id", 0));
			if (c == null) {
				return s.fail("0001", "商品不存在");
			}
			if (c.getIntValue("isSal") != 1) {
				return s.fail("0001", "商品已下架");
			}
			return s.ok(c);
		});

		s.on("/app/shopping/cart", r -> cart(s, r));

		s.on("/app/shopping/cart-add", r -> {
			if (r.member == null) {
				return s.fail("0001", "请先登录");
			}
			JSONObject c = s.commodity(r.i("cid", 0));
			JSONObject spec = c == null ? null : spec(c, r.i("specId", 0));
			if (spec == null) {
				return s.fail("0001", "请选择规格");
			}
			if ("buy".equals(c.getString("buyCategory"))) {
				return s.fail("0001", "团购商品请直接购买");
			}
			JSONObject line = null;
			for (JSONObject l : lines(s, r.miid, c.getIntValue("shopId"))) {
				if (l.getIntValue("csid") == spec.getIntValue("id") && l.getIntValue("flag") != 0) {
					line = l;
				}
			}
			int num = r.i("num", 1) + (line == null ? 0 : line.getIntValue("num"));
			String refused = refuse(c, spec, num);
			if (refused != null) {
				return s.fail("0001", refused);
			}
			if (line == null) {
				line = new JSONObject(true).fluentPut("key", "c" + s.nextId("cart")).fluentPut("miid", r.miid)
						.fluentPut("shopId", c.getIntValue("shopId")).fluentPut("cid", c.getIntValue("id"))
						.fluentPut("csid", spec.getIntValue("id")).fluentPut("mode", c.getIntValue("mode")).fluentPut("isChecked", 1)
						.fluentPut("flag", 1).fluentPut("time", s.now()).fluentPut("validTime", 0);
				s.table("carts").add(line);
			}
			line.put("num", num);
			return s.ok(null);
		});

		s.on("/app/shopping/cart-edit", r -> {
			JSONObject line = mine(s, "carts", r);
			JSONObject box = mine(s, "cartBoxes", r);
			if (line == null && box == null) {
				return s.fail("0001", "该商品已不在购物车中");
			}
			int num = r.i("num", 0);
			if ("1".equals(r.p("delete")) || num <= 0) {
				s.table(line != null ? "carts" : "cartBoxes").remove(line != null ? line : box);
				return s.ok(null);
			}
			if (line == null) {
				return s.ok(null);
			}
			if ("0".equals(r.p("flag"))) {
				line.put("flag", 0);
				return s.ok(null);
			}
			if (num != line.getIntValue("num")) {
				JSONObject c = s.commodity(line.getIntValue("cid"));
				String refused = refuse(c, spec(c, line.getIntValue("csid")), num);
				if (refused != null) {
					return s.fail("0001", refused);
				}
				line.put("num", num);
			}
			if (r.p("checked") != null) {
				line.put("isChecked", r.i("checked", 0) == 1 ? 1 : 0);
			}
			return s.ok(null);
		});

		s.on("/app/shopping/cart-all-checked", r -> {
			JSONObject shop = r.shop();
			for (JSONObject l : lines(s, r.miid, shop == null ? 0 : shop.getIntValue("id"))) {
				l.put("isChecked", r.i("checked", 0) == 1 ? 1 : 0);
			}
			return s.ok(null);
		});

		s.on("/app/shopping/cart-confirm", r -> {
			if (r.member == null) {
				return s.fail("0001", "请先登录");
			}
			JSONObject shop = r.shop();
			if (shop == null) {
				return s.fail("0001", "请先选择小区");
			}
			BigDecimal goods;
			JSONArray notSends = new JSONArray();
			if (r.p("commodity") != null) {
				JSONObject want = JSON.parseObject(r.p("commodity"));
				JSONObject c = s.commodity(want.getIntValue("id"));
				JSONObject spec = c == null ? null : spec(c, want.getIntValue("specId"));
				if (spec == null) {
					return s.fail("0001", "商品不存在");
				}
				goods = spec.getBigDecimal("price").multiply(new BigDecimal(Math.max(1, want.getIntValue("buyNum"))));
			} else {
				goods = BigDecimal.ZERO;
				for (JSONObject l : checked(s, r.miid, shop)) {
					goods = goods.add(linePrice(s, l));
				}
				for (Object o : s.table("orders")) {
					JSONObject od = (JSONObject) o;
					if (od.getIntValue("miid") == r.miid && od.getIntValue("shopId") == shop.getIntValue("id") && notSent(od)) {
						notSends.add(s.orderView.apply(od));
					}
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("wallet", r.member.getString("wallet"));
			int coins = coinsFor(s, r.member, goods);
			data.put("coinText", coins > 0 ? "使用" + coins + "金币，抵扣￥" + OrdersApi.fmt(coinMoney(s, coins)) : "暂无可用金币");
			data.put("notCoinText", "不使用金币");
			JSONArray modes = new JSONArray();
			JSONObject door = new JSONObject(true).fluentPut("type", "door").fluentPut("name", "送货上门").fluentPut("id", 0);
			JSONObject address = defaultAddress(s, r.miid);
			door.put("contact", address == null ? "" : address.getString("contact"));
			door.put("tel", address == null ? "" : address.getString("tel"));
			door.put("address", address == null ? "" : address.getString("address"));
			modes.add(door);
			modes.add(new JSONObject(true).fluentPut("type", "self").fluentPut("name", "到店自提").fluentPut("id", 0));
			data.put("sendMode", modes);
			data.put("packageDelivers", shop.get("pickups"));
			data.put("sendTimes", sendTimes(s, shop));
			data.put("notSends", notSends);
			return s.ok(data);
		});

		s.on("/app/shopping/cart-check", r -> {
			JSONObject c = s.commodity(r.i("cid", 0));
			JSONObject spec = c == null ? null : spec(c, r.i("specId", 0));
			if (spec == null) {
				return s.fail("0001", "商品不存在");
			}
			int num = r.i("num", 0);
			String refused = num < 1 ? "数量至少为1" : refuse(c, spec, num);
			if (refused != null) {
				return s.fail("0001", refused);
			}
			return s.ok(new JSONObject(true).fluentPut("sum", OrdersApi.fmt(spec.getBigDecimal("price").multiply(new BigDecimal(num)))));
		});

		s.on("/app/shopping/cart-save", r -> {
			if (r.member == null || r.shop() == null) {
				return s.fail("0001", "请先登录");
			}
			List<JSONObject> lines = checked(s, r.miid, r.shop());
			if (lines.isEmpty()) {
				return s.fail("0001", "请选择要结算的商品");
			}
			List<Object[]> wants = new ArrayList<Object[]>();
			for (JSONObject l : lines) {
				JSONObject c = s.commodity(l.getIntValue("cid"));
				JSONObject spec = spec(c, l.getIntValue("csid"));
				String refused = refuse(c, spec, l.getIntValue("num"));
				if (refused != null) {
					return s.fail("0001", c.getString("name") + "：" + refused);
				}
				wants.add(new Object[] { c, spec, l.getIntValue("num") });
			}
			JSONObject made = order(s, r, 1, wants);
			if ("0000".equals(made.getString("result"))) {
				s.table("carts").removeAll(lines);
			}
			return made;
		});

		s.on("/app/shopping/buy-save", r -> {
			if (r.member == null || r.shop() == null) {
				return s.fail("0001", "请先登录");
			}
			JSONObject want = JSON.parseObject(r.p("commodity", "{}"));
			JSONObject c = s.commodity(want.getIntValue("id"));
			JSONObject spec = c == null ? null : spec(c, want.getIntValue("specId"));
			if (spec == null) {
				return s.fail("0001", "商品不存在");
			}
			int num = want.getIntValue("buyNum");
			String refused = num < 1 ? "数量至少为1" : refuse(c, spec, num);
			if (refused != null) {
				return s.fail("0001", refused);
			}
			List<Object[]> wants = new ArrayList<Object[]>();
			wants.add(new Object[] { c, spec, num });
			return order(s, r, 3, wants);
		});

		s.on("/app/shopping/pay-back", r -> {
			JSONObject od = null;
			for (Object o : s.table("orders")) {
				JSONObject x = (JSONObject) o;
				if (x.getIntValue("miid") == r.miid && !StubServer.empty(r.p("code")) && r.p("code").equals(x.getString("payCode"))) {
					od = x;
				}
			}
			if (od == null) {
				return s.fail("0001", "订单不存在");
			}
			String why = OrdersApi.unpayable(od);
			if (why != null) {
				return s.fail("0001", why);
			}
			String payment = r.p("payment", "");
			if ("wallet".equals(payment)) {
				BigDecimal have = OrdersApi.wallet(r.member), pay = od.getBigDecimal("sum");
				if (have.compareTo(pay) < 0) {
					return s.fail("0001", "钱包余额不足");
				}
				OrdersApi.setWallet(r.member, have.subtract(pay));
				OrdersApi.history(s, r.miid, 2, pay.negate(), "订单支付 " + od.getString("code"));
			} else if (!"wechat".equals(payment) && !"alipay".equals(payment)) {
				return s.fail("0001", "不支持的支付方式");
			}
			// WeChat and Alipay call this only after their SDK reported the payment made.
			od.put("paid", 1);
			od.put("payment", payment);
			od.put("changeTime", s.now());
			return s.ok(null);
		});

		s.on("/app/shop/index", r -> {
			JSONObject shop = r.shop();
			if (shop == null) {
				return s.fail("0001", "请先选择小区");
			}
			JSONObject sections = new JSONObject(true);
			for (Object o : shop.getJSONArray("sections")) {
				JSONObject sec = (JSONObject) o;
				JSONArray list = new JSONArray();
				for (Object id : sec.getJSONArray("cids")) {
					JSONObject c = s.commodity(((Number) id).intValue());
					if (c != null && StartApi.onSale(c, null)) {
						list.add(c);
					}
				}
				sections.put(sec.getString("key"), new JSONObject(true).fluentPut("name", sec.getString("name"))
						.fluentPut("commodityList", list));
			}
			JSONObject data = new JSONObject(true);
			data.put("shopInfo", s.shopJson(shop));
			JSONObject kf = s.member(shop.getIntValue("miid"));
			data.put("memberInfo", kf == null ? null : s.memberJson(kf));
			data.put("saleCommodityList", sections);
			return s.ok(data);
		});
	}

	// ------------------------------------------------------------------ catalog

	/** The commodities of the caller's shop, in seed order. */
	static List<JSONObject> shopCommodities(StubServer s, Req r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject shop = r.shop();
		for (Object o : s.table("commodities")) {
			JSONObject c = (JSONObject) o;
			if (shop != null && c.getIntValue("shopId") == shop.getIntValue("id")) {
				list.add(c);
			}
		}
		return list;
	}

	static JSONArray page(List<JSONObject> list, int page) {
		JSONArray a = new JSONArray();
		for (int i = page * PAGE; i >= 0 && i < list.size() && i < (page + 1) * PAGE; i++) {
			a.add(list.get(i));
		}
		return a;
	}

	static JSONObject spec(JSONObject c, int id) {
		for (Object o : c.getJSONArray("spec")) {
			if (((JSONObject) o).getIntValue("id") == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Why num of that spec cannot be bought, or null. */
	static String refuse(JSONObject c, JSONObject spec, int num) {
		if (spec == null || !StartApi.onSale(c, spec)) {
			return "该商品已售罄";
		}
		if (num > spec.getIntValue("stock")) {
			return "库存不足，仅剩" + spec.getIntValue("stock") + spec.getString("buyUnit");
		}
		return null;
	}

	static List<JSONObject> history(StubServer s, int miid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : s.table("searchHistory")) {
			if (miid != 0 && ((JSONObject) o).getIntValue("miid") == miid) {
				list.add((JSONObject) o);
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ cart

	/** The member's cart lines at a shop. */
	static List<JSONObject> lines(StubServer s, int miid, int shopId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : s.table("carts")) {
			JSONObject l = (JSONObject) o;
			if (miid != 0 && l.getIntValue("miid") == miid && l.getIntValue("shopId") == shopId) {
				list.add(l);
			}
		}
		return list;
	}

	/** A line counts when it is valid, its spec still sells, and it is ticked. */
	static List<JSONObject> checked(StubServer s, int miid, JSONObject shop) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject l : lines(s, miid, shop.getIntValue("id"))) {
			if (l.getIntValue("isChecked") == 1 && valid(s, l)) {
				list.add(l);
			}
		}
		return list;
	}

	static boolean valid(StubServer s, JSONObject l) {
		JSONObject c = s.commodity(l.getIntValue("cid"));
		return l.getIntValue("flag") != 0 && c != null && StartApi.onSale(c, spec(c, l.getIntValue("csid")));
	}

	static BigDecimal linePrice(StubServer s, JSONObject l) {
		JSONObject c = s.commodity(l.getIntValue("cid"));
		return spec(c, l.getIntValue("csid")).getBigDecimal("price").multiply(new BigDecimal(l.getIntValue("num")));
	}

	/** The record of the caller's table whose key is the key param, or null. */
	static JSONObject mine(StubServer s, String table, Req r) {
		JSONObject l = s.find(table, "key", r.p("key"));
		return l != null && l.getIntValue("miid") == r.miid && r.miid != 0 ? l : null;
	}

	/** ShopCart {info, commoditys, coupons, haveCoupons, submit, storageBoxs}. */
	static JSONObject cart(StubServer s, Req r) {
		JSONObject shop = r.shop();
		int shopId = shop == null ? 0 : shop.getIntValue("id");
		JSONArray lines = new JSONArray(), coupons = new JSONArray(), boxes = new JSONArray();
		BigDecimal sum = BigDecimal.ZERO;
		int count = 0;
		for (JSONObject l : lines(s, r.miid, shopId)) {
			JSONObject c = s.commodity(l.getIntValue("cid"));
			JSONObject j = line(s, l, c);
			j.put("isOver", StartApi.onSale(c, spec(c, l.getIntValue("csid"))) ? 0 : 1);
			if (l.getIntValue("isChecked") == 1 && valid(s, l)) {
				sum = sum.add(linePrice(s, l));
				count += l.getIntValue("num");
			}
			lines.add(j);
		}
		for (Object o : s.table("cartBoxes")) {
			JSONObject b = (JSONObject) o;
			if (r.miid != 0 && b.getIntValue("miid") == r.miid && b.getIntValue("shopId") == shopId) {
				JSONObject j = line(s, b, s.commodity(b.getIntValue("cid")));
				("coupon".equals(b.getString("type")) ? coupons : boxes).add(j);
			}
		}
		JSONObject info = new JSONObject(true);
		info.put("haveStorageBoxs", boxes.isEmpty() ? 0 : 1);
		info.put("sum", OrdersApi.fmt(sum));
		info.put("cue", shop == null ? "" : shop.getString("name") + "：" + shop.getString("sendTimeMessage"));
		info.put("haveCouponsText", "可用优惠" + coupons.size() + "张");
		info.put("txt", "");
		JSONObject data = new JSONObject(true);
		data.put("info", info);
		data.put("commoditys", lines);
		data.put("coupons", coupons);
		data.put("haveCoupons", coupons.isEmpty() ? 0 : 1);
		data.put("submit", new JSONObject(true).fluentPut("allow", count > 0 ? 1 : 0)
				.fluentPut("text", count > 0 ? "去结算" : "请选择要结算的商品"));
		data.put("storageBoxs", boxes);
		return s.ok(data);
	}

	/** A cart line or box as Commodityes; its commodity lists the line's spec first. */
	static JSONObject line(StubServer s, JSONObject l, JSONObject c) {
		JSONObject spec = spec(c, l.getIntValue("csid"));
		JSONObject com = (JSONObject) c.clone();
		JSONArray specs = new JSONArray();
		specs.add(spec);
		for (Object o : c.getJSONArray("spec")) {
			if (o != spec) {
				specs.add(o);
			}
		}
		com.put("spec", specs);
		JSONObject j = new JSONObject(true);
		for (String k : new String[] { "key", "csid", "cid", "shopId", "num", "isChecked", "flag", "time", "validTime" }) {
			j.put(k, l.get(k) == null ? 0 : l.get(k));
		}
		j.put("mode", c.getIntValue("mode"));
		j.put("isOver", 0);
		j.put("surplus", spec.getIntValue("stock"));
		j.put("price", spec.getString("price"));
		j.put("explain", spec.getIntValue("stock") < 5 && spec.getIntValue("stock") > 0 ? "仅剩" + spec.getIntValue("stock")
				+ spec.getString("buyUnit") : "");
		j.put("commodity", com);
		return j;
	}

	// ------------------------------------------------------------------ checkout

	static JSONObject defaultAddress(StubServer s, int miid) {
		JSONObject any = null;
		for (Object o : s.table("addresses")) {
			JSONObject a = (JSONObject) o;
			if (a.getIntValue("miid") == miid) {
				if (a.getIntValue("isDefault") == 1) {
					return a;
				}
				any = any == null ? a : any;
			}
		}
		return any;
	}

	/** Today's slots still to come, and tomorrow's, from the shop's sendTimes ("09:00-11:00"). */
	static JSONArray sendTimes(StubServer s, JSONObject shop) {
		JSONArray days = new JSONArray();
		long now = s.now();
		for (int d = 0; d < 2; d++) {
			JSONArray times = new JSONArray();
			for (Object o : shop.getJSONArray("sendTimes")) {
				String slot = String.valueOf(o);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(now);
				cal.add(Calendar.DAY_OF_MONTH, d);
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(slot.substring(0, 2)));
				cal.set(Calendar.MINUTE, Integer.parseInt(slot.substring(3, 5)));
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				if (cal.getTimeInMillis() > now) {
					times.add(new JSONObject(true).fluentPut("label", slot).fluentPut("time", String.valueOf(cal.getTimeInMillis()))
							.fluentPut("type", "timer"));
				}
			}
			if (!times.isEmpty()) {
				days.add(new JSONObject(true).fluentPut("label", d == 0 ? "今天" : "明天").fluentPut("times", times));
			}
		}
		return days;
	}

	static int coinsFor(StubServer s, JSONObject member, BigDecimal goods) {
		int rate = s.db.getJSONObject("settings").getIntValue("coinRate");
		return Math.min(member.getIntValue("coin"), goods.multiply(new BigDecimal(rate)).intValue());
	}

	static BigDecimal coinMoney(StubServer s, int coins) {
		return new BigDecimal(coins).divide(new BigDecimal(s.db.getJSONObject("settings").getIntValue("coinRate")), 2,
				RoundingMode.DOWN);
	}

	/** One commodity of an order, taken from stock. */
	static JSONObject item(StubServer s, JSONObject c, JSONObject spec, int num) {
		JSONObject i = new JSONObject(true);
		i.put("sodid", s.nextId("orderItem"));
		i.put("id", c.getIntValue("id"));
		i.put("specId", spec.getIntValue("id"));
		i.put("mode", c.getIntValue("mode"));
		i.put("shopId", c.getIntValue("shopId"));
		i.put("name", c.getString("name"));
		i.put("spec", spec.getString("name"));
		i.put("price", spec.getString("price"));
		i.put("buyNum", num);
		i.put("unit", spec.getString("unit"));
		i.put("img", spec.get("img"));
		i.put("url", c.getString("url"));
		i.put("afterSalesStatus", "0");
		spec.put("stock", spec.getIntValue("stock") - num);
		c.put("sales", c.getIntValue("sales") + num);
		return i;
	}

	/**
	 * Makes an unpaid order of the wanted {commodity, spec, num} (taken from stock) with the
	 * request's data (delivery, time, coins, note) and payment; answers {payment, code, params}.
	 */
	static JSONObject order(StubServer s, Req r, int type, List<Object[]> wants) {
		JSONObject data = JSON.parseObject(r.p("data", "{}"));
		JSONObject shop = r.shop();
		String payment = r.p("payment", "");
		JSONObject mode = data.getJSONObject("sendMode") == null ? new JSONObject() : data.getJSONObject("sendMode");
		JSONObject time = data.getJSONObject("sendTime") == null ? new JSONObject() : data.getJSONObject("sendTime");
		JSONObject sm = new JSONObject(true), st = new JSONObject(true).fluentPut("type", "").fluentPut("label", "")
				.fluentPut("time", "");
		sm.put("name", mode.getString("name"));
		if ("送货上门".equals(mode.getString("name"))) {
			for (String k : new String[] { "contact", "tel", "address" }) {
				if (StubServer.empty(mode.get(k))) {
					return s.fail("0001", "收货信息未填写完整");
				}
				sm.put(k, mode.getString(k));
			}
			if (StubServer.empty(time.get("time"))) {
				return s.fail("0001", "请选择送达时间");
			}
			sm.put("id", 0);
			st.put("type", time.getString("type"));
			st.put("label", dayLabel(s, time.getLongValue("time")) + " " + time.getString("label"));
			st.put("time", time.getString("time"));
		} else {
			JSONObject point = OrdersApi.pickup(s, shop.getIntValue("id"), mode.getIntValue("id"));
			if (!"到店自提".equals(mode.getString("name")) || point == null) {
				return s.fail("0001", "请设置自提地址");
			}
			sm.put("contact", point.getString("name"));
			sm.put("tel", point.getString("tel"));
			sm.put("address", point.getString("address"));
			sm.put("id", point.getIntValue("id"));
		}
		if (!"wallet".equals(payment) && !"wechat".equals(payment) && !"alipay".equals(payment)) {
			return s.fail("0001", "请选择支付方式");
		}
		JSONArray items = new JSONArray();
		BigDecimal goods = BigDecimal.ZERO;
		for (Object[] w : wants) {
			JSONObject i = item(s, (JSONObject) w[0], (JSONObject) w[1], (Integer) w[2]);
			items.add(i);
			goods = goods.add(new BigDecimal(i.getString("price")).multiply(new BigDecimal(i.getIntValue("buyNum"))));
		}
		int coins = data.getIntValue("haveCoin") == 1 ? coinsFor(s, r.member, goods) : 0;
		r.member.put("coin", r.member.getIntValue("coin") - coins);
		BigDecimal sendCost = sm.getIntValue("id") != 0 ? BigDecimal.ZERO : new BigDecimal(shop.getString("sendCost"));
		int id = s.nextId("order");
		long now = s.now();
		JSONObject od = new JSONObject(true);
		od.put("id", id);
		od.put("miid", r.miid);
		od.put("ciid", r.ciid);
		od.put("shopId", shop.getIntValue("id"));
		od.put("type", type);
		od.put("code", new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + id);
		od.put("time", now);
		od.put("changeTime", now);
		od.put("sum", OrdersApi.fmt(goods.add(sendCost).subtract(coinMoney(s, coins))));
		od.put("sendCost", OrdersApi.fmt(sendCost));
		od.put("coinNum", coins);
		od.put("coinSum", OrdersApi.fmt(coinMoney(s, coins)));
		od.put("paid", 0);
		od.put("payment", payment);
		od.put("payCode", "P" + s.nextId("orderPay"));
		od.put("state", "new");
		od.put("sendMode", sm);
		od.put("sendTime", st);
		od.put("note", data.getString("note") == null ? "" : data.getString("note"));
		JSONArray with = new JSONArray();
		if (!StubServer.empty(data.getString("notSendOrder"))) {
			for (Object o : JSON.parseArray(data.getString("notSendOrder"))) {
				JSONObject other = s.find("orders", "id", o);
				if (other != null && other.getIntValue("miid") == r.miid && notSent(other)) {
					with.add(other.getIntValue("id"));
				}
			}
		}
		od.put("withOrders", with);
		od.put("commoditys", items);
		s.table("orders").add(od);
		JSONObject out = new JSONObject(true);
		out.put("payment", payment);
		out.put("code", od.getString("payCode"));
		out.put("params", "wallet".equals(payment) ? ""
				: OrdersApi.payParams(payment, od.getString("payCode"), od.getBigDecimal("sum"), "订单 " + od.getString("code")));
		return s.ok(out);
	}

	/** Paid and not yet delivered. */
	static boolean notSent(JSONObject od) {
		return od.getIntValue("paid") == 1 && "new".equals(od.getString("state"));
	}

	static String dayLabel(StubServer s, long time) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		long now = s.now();
		if (day.format(new Date(time)).equals(day.format(new Date(now)))) {
			return "今天";
		}
		if (day.format(new Date(time)).equals(day.format(new Date(now + 24L * 3600 * 1000)))) {
			return "明天";
		}
		return new SimpleDateFormat("MM月dd日").format(new Date(time));
	}
}
