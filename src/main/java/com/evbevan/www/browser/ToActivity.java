package com.evbevan.www.browser;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.activity.MainActivity;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.browser.Act;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.global.JsBackUtil;
import com.evbevan.www.util.ShareUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 本地化页面跳转
 * 
 * 
 */
public class ToActivity extends BrowserFectory {

	protected ToActivity(Activity activ, String url) {
		super(activ, url);
	}

	@Override
	public void open() {
		// Removes every occurrence of the protocol name; the rest must be URL-encoded JSON for
		// Act.
		String jsonString = url.replace(PROTOCOL_ACT, "");
		try {
			jsonString = URLDecoder.decode(jsonString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Act act1 = JSONObject.parseObject(jsonString, Act.class);
		if (AbStrUtil.isEmply(act1.getActivity())) {
		}
		// Throws NullPointerException if the JSON has no activity field.
		if (act1.getActivity().equals("#share")) {
			JSONObject paraJsonObject = JSONObject.parseObject(jsonString);
			JSONObject infomationJsonObject = JSONObject.parseObject(paraJsonObject.get("value") + "");
			JSONObject shareJsonObject = JSONObject.parseObject(infomationJsonObject + "");
			Url urla = new Url();
			// Concatenating with "" turns a missing key into the text "null" rather than null.
			urla.setShareTitle(shareJsonObject.get("title") + "");
			urla.setSharePic(shareJsonObject.get("pic") + "");
			urla.setShareContent(shareJsonObject.get("content") + "");
			urla.setUrl(shareJsonObject.get("url") + "");
			ShareUtil.share(urla, activity);
		} else {
			JSONObject class1 = JsBackUtil.getChecks();
			// Built before the #classify check; an unknown name yields a null class, and this
			// constructor then throws.
			Intent intent = new Intent(activity, (Class) class1.get(act1.getActivity()));

			if (act1.getActivity().equals("#easemob-detail")) {
				JSONObject value = JSONObject.parseObject(jsonString);
				JSONObject vaMap = JSONObject.parseObject("" + value.get("value"));
				// parseInt throws NumberFormatException if miid is missing (read as "null") or not
				// numeric.
				intent.putExtra("miid", Integer.parseInt("" + vaMap.get("miid")));
				intent.putExtra("nickname", "" + vaMap.get("nickname"));
				MemberInfo mi=new MemberInfo();
				mi.setMiid(Integer.parseInt("" + vaMap.get("miid")));
				mi.setNickname("" + vaMap.get("nickname"));
				mi.setAvatar("" + vaMap.get("img"));
				intent.putExtra("memberInfo", mi);
			}
			if (act1.getActivity().equals("#neighbor-detail")) {
				JSONObject value = JSONObject.parseObject(jsonString);
				JSONObject vaMap = JSONObject.parseObject("" + value.get("value"));
				intent.putExtra("miid", Integer.parseInt("" + vaMap.get("miid")));
			}
			if (act1.getActivity().equals("#classify")) {
				// Starts no intent here; sets the result code and switches MainActivity to tab
				// index 1, which needs MainActivity.instance to be set.
				activity.setResult(6666);
				MainActivity.instance.mTabHost.setCurrentTab(1);
			} else {
				activity.startActivity(intent);
			}

		}

	}

}
