package com.evbevan.www.global;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.activity.ChatActivity;
import com.evbevan.www.activity.MainActivity;
import com.evbevan.www.activity.MoneryDetailActivity;
import com.evbevan.www.activity.MoneryExplainActivity;
import com.evbevan.www.activity.PersonalInfoActivity;
import com.evbevan.www.activity.SetPayActivity;
import com.evbevan.www.activity.ShopCartActivity;
import com.evbevan.www.activity.SuperShopActivity;

/**
 * 页面名与本地界面的对应表, for the web protocol open-activity {"activity":"#name",...} and the
 * wallet buttons of type "activity" (their url is the name).
 * Names:
 * #easemob-detail  ChatActivity (value: miid, nickname, img)
 * #neighbor-detail PersonalInfoActivity (value: miid)
 * #classify        MainActivity (not started; switches to the classify tab)
 * #wallet-history  MoneryDetailActivity (交易明细)
 * #wallet-recharge SetPayActivity (充值)
 * #wallet-explain  MoneryExplainActivity (钱包介绍)
 * #super-shop      SuperShopActivity (便利店)
 * #shop-cart       ShopCartActivity (购物车)
 * (#share is handled by the caller and has no entry.)
 */
public class JsBackUtil {

	public static JSONObject getChecks() {
		JSONObject checks = new JSONObject();
		checks.put("#easemob-detail", ChatActivity.class);
		checks.put("#neighbor-detail", PersonalInfoActivity.class);
		checks.put("#classify", MainActivity.class);
		checks.put("#wallet-history", MoneryDetailActivity.class);
		checks.put("#wallet-recharge", SetPayActivity.class);
		checks.put("#wallet-explain", MoneryExplainActivity.class);
		checks.put("#super-shop", SuperShopActivity.class);
		checks.put("#shop-cart", ShopCartActivity.class);
		return checks;
	}
}
