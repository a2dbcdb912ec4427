package com.evbevan.www.util.ab.http;

import android.content.Context;

import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.util.Md5Util;
import com.evbevan.www.util.SharePreferenceUtil;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 请求参数. A new instance already holds the identity params v, nowtime, source, miid, ciid and
 * VerifyCode (the same formula as UtilTookis.getWebUrlPublicParams). The context is not used:
 * the identity comes from the application, so a never-created activity may be passed.
 */
public class AbRequestParams {

	final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public AbRequestParams(Context context) {
		SharePreferenceUtil spUtil = SharePreferenceUtil.getInstance(BaseApplication.getInstance());
		long time = System.currentTimeMillis();
		String md5 = "community.shop.example&miid=" + spUtil.getMiid() + "&key=" + spUtil.getAuthKey()
				+ "&time=" + time + "&version=1.0.0";
		put("v", "1.0.0");
		put("nowtime", "" + time);
		put("source", "3");
		put("miid", "" + spUtil.getMiid());
		put("ciid", "" + spUtil.getCiid());
		put("VerifyCode", Md5Util.GetMD5Code(md5).toLowerCase());
	}

	/** A null value leaves the param out. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/** A file param makes the request multipart/form-data. */
	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}
}
