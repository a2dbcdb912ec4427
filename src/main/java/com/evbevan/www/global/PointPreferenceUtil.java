/*
 * Keeps the red-dot flags and the played-audio id list in a private preferences file, reached
 * through one lazily created instance.
 */
package com.evbevan.www.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 红点提示的本地存储 (its own preferences file)
 */
public class PointPreferenceUtil {

	public static final String SP_FILE_NAME = "zk_point_sp";

	private static PointPreferenceUtil pointUtil = null;

	private SharedPreferences sp;

	private PointPreferenceUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's application context builds the instance; contexts passed later are
	 * ignored.
	 */
	public static PointPreferenceUtil getInstance(Context context) {
		if (pointUtil == null) {
			pointUtil = new PointPreferenceUtil(context);
		}
		return pointUtil;
	}

	/**
	 * 钱包有新内容
	 */
	public boolean isNewMoney() {
		// False when the flag was never stored.
		return sp.getBoolean("newMoney", false);
	}

	public void setNewMoney(boolean newMoney) {
		// commit() writes to disk synchronously before returning.
		sp.edit().putBoolean("newMoney", newMoney).commit();
	}

	/**
	 * 店铺信息已展开
	 */
	public boolean isShopDown() {
		return sp.getBoolean("shopDown", false);
	}

	public void setShopDown(boolean shopDown) {
		sp.edit().putBoolean("shopDown", shopDown).commit();
	}

	/**
	 * 已播放语音的id, a JSON array of strings; "" when none is stored.
	 */
	public String getAudioIds() {
		return sp.getString("audioIds", "");
	}
}
