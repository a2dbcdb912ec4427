/*
 * Turns an intercepted web-view link into an action: create strips the "dhkj-event:" prefix, picks
 * a subclass by substring tests, and the caller then calls open on the result. Some link kinds
 * (video, audio, close, login redirect) act at once inside create and still return a no-op None.
 * Subclasses that report back do so through the Complete callback, which has to be set with
 * setComplete before open.
 */
package com.evbevan.www.browser;

import android.app.Activity;
import android.content.Intent;

import com.evbevan.www.activity.LoginActivity;
import com.evbevan.www.util.AudioUtil;
import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.VideoActivity;

/**
 * 浏览器访问type的解析类
 * 
 * 
 */
public abstract class BrowserFectory {

	/**
	 * Static, so every instance shares it; each constructor and each create call replaces it with
	 * the instance for the given activity.
	 */
	protected static SharePreferenceUtil spUtil; // sp存储工具
	public static final String PROTOCOL_ACT = "open-activity"; // 跳转原生页面
	public static final String PROTOCOL_MY = "buy"; // 购物车
	public static final String PROTOCOL_AUDIO = "media-audio"; // 音频播放
	public static final String PROTOCOL_VIDEO = "media-video"; // 视频播放
	public static final String PROTOCOL_URL = "open-html"; // 打开新的网页
	public static final String CLOSE_SELF = "on-event"; // 关闭当前页面
	public static final String PROTOCOL_DEFAULT_KEY = "dhkj-event:"; // 默认一级协议
	protected Activity activity;
	protected String url; // 解析的连接
	protected Complete complete; // 对接口监听

	protected BrowserFectory(Activity activity, String url) {
		spUtil = SharePreferenceUtil.getInstance(activity);
		this.activity = activity;
		this.url = url;

	}

	public static BrowserFectory create(Activity activ, String rawUrl) {
		spUtil = SharePreferenceUtil.getInstance(activ);
		BrowserFectory browserFectory = null;
		// Removes every occurrence of the prefix, so "dhkj-event:open-activity{...}" becomes
		// "open-activity{...}" and matches the second test below.
		String url = rawUrl.replace(PROTOCOL_DEFAULT_KEY, "");
		// Order matters: a link that contains both "open-html" and "open-activity" goes to NewUrl.
		if (url.contains(PROTOCOL_URL)) {
			browserFectory = new NewUrl(activ, url);
		} else if (url.contains(PROTOCOL_ACT)) {
			browserFectory = new ToActivity(activ, url);
		} else {
			// Cart links always get a ShoppingTrolley; other "buy" links get one only when the
			// stored miid is non-zero, otherwise LoginActivity is started and control falls
			// through to the tests below.
			if (url.contains(PROTOCOL_MY)) {
				if (url.contains("cart")) {
					browserFectory = new ShoppingTrolley(activ, url);
					return browserFectory;
				}
				if (url.contains("buy")) {
					if (spUtil.getMiid() != 0) {
						browserFectory = new ShoppingTrolley(activ, url);
						return browserFectory;
					}
					Intent intent = new Intent(activ, LoginActivity.class);
					activ.startActivity(intent);
				}

			}
			// These three tests are not exclusive: each one that matches fires its action, and
			// None is returned afterwards regardless.
			if (url.contains(PROTOCOL_VIDEO)) {
				Intent intent = new Intent(activ, VideoActivity.class);
				intent.putExtra("url", url.replace(PROTOCOL_VIDEO, ""));
				activ.startActivity(intent);
			}
			if (url.contains(PROTOCOL_AUDIO)) {
				AudioUtil au = AudioUtil.getInstance(activ);
				au.showAudio(url.replace(PROTOCOL_AUDIO, ""));
			}
			if (url.contains(CLOSE_SELF)) {
				activ.finish();
			}
			browserFectory = new None(activ, url); // 若没有匹配到则使用该解析类
		}
		return browserFectory;
	}

	/**
	 * 
	 * 判断URL是否不以http:或https:开头
	 * 
	 * @param url
	 * @return
	 */
	public static boolean checkUrl(String url) {
		return url.indexOf("http:") != 0 && url.indexOf("https:") != 0;
	}

	public void setComplete(Complete complete) {
		this.complete = complete;
	}

	public abstract void open();

	/**
	 * 
	 * 监听接口
	 */
	public interface Complete {
		void callback(Intent intent, Class<?> clazz);
	}

}
