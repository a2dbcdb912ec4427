package com.evbevan.www.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.AppTestBase;
import com.evbevan.www.R;
import com.evbevan.www.activity.SearchActivity;
import com.evbevan.www.activity.ShopCartActivity;
import com.evbevan.www.activity.ShopOrderActivity;

import org.robolectric.shadows.ShadowDialog;


/** Steps of the shopping tests: cart and address state, the buy sheet, dialogs, checkout. */
abstract class ShoppingSteps extends AppTestBase {

	/** A ticked line in the signed-in member's cart, as the buy sheet leaves it. */
	protected JSONObject cartLine(int cid, int csid, int num) {
		JSONObject l = new JSONObject(true).fluentPut("key", "k" + csid).fluentPut("miid", sp.getMiid())
				.fluentPut("shopId", server.commodity(cid).getIntValue("shopId")).fluentPut("cid", cid).fluentPut("csid", csid)
				.fluentPut("mode", server.commodity(cid).getIntValue("mode")).fluentPut("num", num).fluentPut("isChecked", 1)
				.fluentPut("flag", 1).fluentPut("validTime", 0);
		server.table("carts").add(l);
		return l;
	}

	/** The member's default delivery address, as the address screens store it. */
	protected void address(int miid) {
		server.table("addresses").add(new JSONObject(true).fluentPut("id", 1).fluentPut("miid", miid)
				.fluentPut("contact", "张三").fluentPut("tel", "13800000002").fluentPut("address", "星海花园3-2-501")
				.fluentPut("isDefault", 1));
	}

	/** Waits until the screen shows the text. */
	protected void waitText(final Activity a, final String text) {
		waitUntil(() -> {
			frame();
			return texts(a).contains(text);
		});
	}

	/** Opens search and waits for the member's history, whose answer hides the result list. */
	protected SearchActivity openSearch() {
		SearchActivity a = open(SearchActivity.class);
		waitUntil(() -> a.findViewById(R.id.mAbPullToRefreshView).getVisibility() == View.GONE);
		return a;
	}

	/** Searches by name and waits until the screen shows the expected text. */
	protected SearchActivity search(SearchActivity a, String name, String expect) {
		((EditText) a.findViewById(R.id.serach_text)).setText(name);
		tapText(a, "搜索");
		waitText(a, expect);
		return a;
	}

	/** The dialog shown last, once it shows the view with that id. */
	protected Dialog dialogWith(final int id) {
		waitUntil(() -> {
			frame();
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The buy sheet: taps the spec (or none), "+" plus times, then its OK button. */
	protected void buy(String spec, int plus) {
		Dialog sheet = dialogWith(R.id.buy_btn_ok);
		if (spec != null) {
			tapText(sheet.getWindow().getDecorView(), spec);
		}
		for (int i = 0; i < plus; i++) {
			sheet.findViewById(R.id.buy_add_num_add).performClick();
		}
		sheet.findViewById(R.id.buy_btn_ok).performClick();
		idle();
	}

	/** From the cart screen showing the total: settle, delivery time, the payment, 提交订单 and 提交. */
	protected ShopOrderActivity checkout(String total, String payment) {
		ShopCartActivity cart = open(ShopCartActivity.class);
		waitText(cart, total);
		tapText(cart, "去结算");
		ShopOrderActivity o = follow(cart, ShopOrderActivity.class);
		waitUntil(() -> o.findViewById(R.id.coin_yue).isShown() && ((android.widget.TextView) o.findViewById(R.id.coin_yue))
				.getText().length() > 0);
		o.findViewById(R.id.send_time_layout).performClick();
		dialogWith(R.id.cad_ok).findViewById(R.id.cad_ok).performClick();
		o.findViewById(R.id.wallet_layout).performClick();
		inDialog(payment);
		tapText(o, "提交订单");
		inDialog("提交");
		return o;
	}

	/** The last order the stand-in stored. */
	protected JSONObject lastOrder() {
		JSONArray t = server.table("orders");
		return t.getJSONObject(t.size() - 1);
	}

	protected static View shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown() ? v : null;
	}
}
