/*
 * Static helpers for reading a color resource and building the signed query string appended to web
 * page addresses.
 */
package com.evbevan.www.util;

import android.content.Context;
import android.content.res.Resources;

import com.evbevan.www.util.ab.util.AbStrUtil;

public class UtilTookis {
	/***
	 *   颜色资源转换成Color
	 * @param context
	 * @param getid
	 * @return
	 */
	public static int parseColorFromxml(Context context,int getid) {
		Resources resource = context.getResources();
			return resource.getColor(getid);
	}

	/**
	 * 获取所有的web加的参数
	 * @param context
	 * @param returnStr
	 * @return
	 */
	public static String getWebUrlPublicParams(Context context,String returnStr){
		SharePreferenceUtil spUtil=SharePreferenceUtil.getInstance(context);
		long millTime=System.currentTimeMillis();
		// The MD5 input joins a host name, miid, auth key, timestamp and version; the key is only
		// hashed, and the same timestamp is sent as nowtime.
		StringBuilder md5Buf=new StringBuilder();
		md5Buf.append("community.shop.example").append("&miid=").append(spUtil.getMiid()).
		append("&key=").append(spUtil.getAuthKey()).append("&time=").append(millTime).append("&version=").append("1.0.0");
		StringBuilder buf=new StringBuilder();
		buf.append("v=").append("1.0.0").append("&nowtime=").append(millTime).append("&source=").append("3").
		append("&miid=").append(spUtil.getMiid()).append("&ciid=").append(spUtil.getCiid())
		.append("&VerifyCode=").append((Md5Util.GetMD5Code(md5Buf.toString()).toLowerCase()));
		// Returns only the parameter string, not returnStr: it starts with & when returnStr
		// already has a ?, otherwise with ?, so "page?a=1" yields "&v=1.0.0...".
		returnStr=!AbStrUtil.isEmply(returnStr)&&returnStr.contains("?")?"&"+buf.toString():"?"+buf.toString();
		return returnStr;
	}
}
