package com.evbevan.www.browser;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.activity.BrowserActivity;
import com.evbevan.www.bean.browser.Url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 打开新的网页: the rest of the link after "open-html" is URL-encoded JSON for a Url, which is
 * opened in a new BrowserActivity.
 */
public class NewUrl extends BrowserFectory {

	protected NewUrl(Activity activ, String url) {
		super(activ, url);
	}

	@Override
	public void open() {
		String jsonString = url.replace(PROTOCOL_URL, "");
		try {
			jsonString = URLDecoder.decode(jsonString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Url newUrl = JSONObject.parseObject(jsonString, Url.class);
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra("url", newUrl);
		activity.startActivity(intent);
	}
}
