package com.evbevan.www.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.evbevan.www.R;
import com.evbevan.www.bean.browser.Url;

public class ShareUtil {

	public static void share(Url url,Context context){
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 分享链接后追加 cls=friend 参数
		String separator = "&";
		// Appends cls=friend with the right separator. For example, "/p" becomes "/p?cls=friend"
		// and "/p?a=1" becomes "/p?a=1&cls=friend".
		if (!url.getUrl().contains("?")) {
			separator="?";
		}
		String shareUrl = url.getUrl()+separator+"cls=friend";
		// 关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,context.getString(R.string.app_name));
		// title标题
		oks.setTitle(url.getShareTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(url.getShareContent());
		oks.setImageUrl(url.getSharePic());
		// The tagged shareUrl, not the raw url, is used for both titleUrl and url.
		oks.setUrl(shareUrl);
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("https://www.neighbors.example");

		oks.setSilent(false);
		// 启动分享GUI
		oks.show(context);
	
	}
}
