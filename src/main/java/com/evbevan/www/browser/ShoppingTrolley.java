/*
 * Handles cart links: open sends a user whose miid is 0 to LoginActivity; otherwise it URL-decodes
 * the link, parses it as JSON, converts its "value" member to a Commodity and passes that in an
 * Intent to the Complete callback.
 */
package com.evbevan.www.browser;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.activity.LoginActivity;
import com.evbevan.www.bean.Commodity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 
 *购物车拦截
 * 
 * 
 */
public class ShoppingTrolley extends BrowserFectory {

	protected ShoppingTrolley(Activity activ, String url) {
		super(activ, url);
	}

	@Override
	public void open() {
		if (spUtil.getMiid() == 0) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
		} else {
			String jsonstring = url;
			try {
				// If decoding fails, the exception is only printed and the undecoded string is
				// parsed instead.
				jsonstring = URLDecoder.decode(jsonstring, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			JSONObject json = JSONObject.parseObject(jsonstring);
			Commodity commodity = JSONObject.parseObject(JSONObject.toJSONString(json.get("value")), Commodity.class);
			Intent intent = new Intent();
			intent.putExtra("commodity", commodity);
			// complete has to have been set through setComplete; the class argument tells the
			// receiver which parser produced the intent.
			complete.callback(intent, ShoppingTrolley.class);
		}

	}

}
