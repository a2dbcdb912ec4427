/*
 * Opens native screens from "open-activity" links: open strips that marker, URL-decodes the rest
 * as JSON, reads the target name into an Act and dispatches on it. "#share" goes to ShareUtil; any
 * other name is looked up in the JsBackUtil.getChecks() map to get the Activity class, with extra
 * Intent data for "#easemob-detail" and "#neighbor-detail". "#classify" switches MainActivity's
 * tab instead of starting the intent.
 */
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
		String jsonString = url.replace(PROTOCOL_ACT, "");
		try {
			jsonString = URLDecoder.decode(jsonString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Act act = JSONObject.parseObject(jsonString, Act.class);
		if (AbStrUtil.isEmply(act.getActivity())) {
		}
		if (act.getActivity().equals("#share")) {
			JSONObject paraJsonObject = JSONObject.parseObject(jsonString);
			// get(...) + "" turns a missing key into the text "null", so absent share fields
			// arrive as the string "null" rather than as null.
			JSONObject infomationJsonObject = JSONObject.parseObject(paraJsonObject.get("value") + "");
			JSONObject shareJsonObject = JSONObject.parseObject(infomationJsonObject + "");
			Url shareUrl = new Url();
			shareUrl.setShareTitle(shareJsonObject.get("title") + "");
			shareUrl.setSharePic(shareJsonObject.get("pic") + "");
			shareUrl.setShareContent(shareJsonObject.get("content") + "");
			shareUrl.setUrl(shareJsonObject.get("url") + "");
			ShareUtil.share(shareUrl, activity);
		} else {
			JSONObject checks = JsBackUtil.getChecks();
			// The target Activity class is whatever the checks map holds under the link's name,
			// cast to Class.
			Intent intent = new Intent(activity, (Class) checks.get(act.getActivity()));

			if (act.getActivity().equals("#easemob-detail")) {
				JSONObject value = JSONObject.parseObject(jsonString);
				JSONObject vaMap = JSONObject.parseObject("" + value.get("value"));
				// parseInt on the concatenated value throws NumberFormatException if miid is
				// missing (it becomes "null") or is not an integer; the same parse runs twice,
				// once for the extra and once for the MemberInfo.
				intent.putExtra("miid", Integer.parseInt("" + vaMap.get("miid")));
				intent.putExtra("nickname", "" + vaMap.get("nickname"));
				MemberInfo mi=new MemberInfo();
				mi.setMiid(Integer.parseInt("" + vaMap.get("miid")));
				mi.setNickname("" + vaMap.get("nickname"));
				mi.setAvatar("" + vaMap.get("img"));
				intent.putExtra("memberInfo", mi);
			}
			if (act.getActivity().equals("#neighbor-detail")) {
				JSONObject value = JSONObject.parseObject(jsonString);
				JSONObject vaMap = JSONObject.parseObject("" + value.get("value"));
				intent.putExtra("miid", Integer.parseInt("" + vaMap.get("miid")));
			}
			if (act.getActivity().equals("#classify")) {
				// Sets result code 6666 on the current activity and selects tab index 1 through
				// the static MainActivity.instance, so that instance has to exist; no new activity
				// is started in this case.
				activity.setResult(6666);
				MainActivity.instance.mTabHost.setCurrentTab(1);
			} else {
				activity.startActivity(intent);
			}

		}

	}

}
