package com.evbevan.www.orders;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.AppTestBase;
import com.evbevan.www.R;
import com.evbevan.www.activity.MyOrderActivity;
import com.evbevan.www.adapter.MyOrderAdapter;



/** Steps of the orders tests: orders in the server's state, the order list, its rows, popup and dialogs. */
abstract class OrdersSteps extends AppTestBase {

	/** An order of the member (one apple line, door delivery) as checkout stores it. */
	protected JSONObject order(int miid, String state, int paid, String sum) {
		int id = server.nextId("order");
		long now = server.now();
		JSONObject line = new JSONObject(true).fluentPut("sodid", id * 10 + 1).fluentPut("id", 1).fluentPut("mode", 2)
				.fluentPut("shopId", 1).fluentPut("specId", 101).fluentPut("name", "红富士苹果").fluentPut("spec", "5斤装")
				.fluentPut("price", sum).fluentPut("unit", "箱").fluentPut("buyNum", 1)
				.fluentPut("img", server.commodity(1).get("img")).fluentPut("url", "").fluentPut("afterSalesStatus", "0");
		JSONObject o = new JSONObject(true).fluentPut("id", id).fluentPut("miid", miid).fluentPut("ciid", 1)
				.fluentPut("shopId", 1).fluentPut("type", 1).fluentPut("code", "SO" + id).fluentPut("time", now)
				.fluentPut("changeTime", now).fluentPut("sum", sum).fluentPut("sendCost", "0.00").fluentPut("coinNum", 0)
				.fluentPut("coinSum", "0.00").fluentPut("paid", paid).fluentPut("payment", paid == 1 ? "wallet" : "")
				.fluentPut("state", state).fluentPut("note", "请尽快送达")
				.fluentPut("sendMode", JSONObject.parseObject("{\"name\":\"送货上门\",\"contact\":\"张三\",\"tel\":\"13800000002\",\"address\":\"星海花园3-2-501\"}"))
				.fluentPut("sendTime", JSONObject.parseObject("{\"type\":\"timer\",\"time\":\"1\",\"label\":\"09:00-11:00\"}"))
				.fluentPut("commoditys", new JSONArray().fluentAdd(line));
		server.table("orders").add(o);
		return o;
	}

	/** Opens My Orders and waits for its first page of n rows. */
	protected MyOrderActivity orders(int n) {
		MyOrderActivity a = open(MyOrderActivity.class);
		waitUntil(() -> list(a).getCount() == n && a.findViewById(R.id.all_money).isShown());
		return a;
	}

	protected static ListView list(MyOrderActivity a) {
		return (ListView) a.findViewById(R.id.mListView);
	}

	/** Taps an item of the row's menu (its arrow opens the shared popup). */
	protected void menu(MyOrderActivity a, String code, String item) {
		row(list(a), code).findViewById(R.id.status_arrow).performClick();
		idle();
		View popup = ((MyOrderAdapter) list(a).getAdapter()).getPopupWindow().getContentView();
		has(popup, item).performClick();
		idle();
	}

	/** The screen the activity started last (its class name). */
	protected String started(android.app.Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The last record of a table. */
	protected JSONObject last(String table) {
		JSONArray t = server.table(table);
		return t.getJSONObject(t.size() - 1);
	}

	/** An address of the member in the server's state. */
	protected void address(int miid, String address, int isDefault) {
		server.table("addresses").add(new JSONObject(true).fluentPut("id", server.nextId("address")).fluentPut("miid", miid)
				.fluentPut("contact", "张三").fluentPut("tel", "13800000002").fluentPut("address", address)
				.fluentPut("isDefault", isDefault).fluentPut("time", server.now()));
	}
}
