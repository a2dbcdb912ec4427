package com.evbevan.www.global;

import android.app.Application;

import com.evbevan.www.bean.Remark;
import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.widget.face.JazzyViewPager.TransitionEffect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	/**
	 * 每页表情数; the cell after them (position NUM) is the delete key. The face panel has four
	 * pages, so FACE_COUNT must be at least 4 * NUM.
	 */
	public static int NUM = 20;

	/**
	 * Face drawables face_0 .. face_(FACE_COUNT-1).
	 */
	private static final int FACE_COUNT = 80;

	/**
	 * 备注名列表, never null.
	 */
	public List<Remark> remarkList = new ArrayList<Remark>();

	/**
	 * 表情翻页效果
	 */
	public TransitionEffect[] mEffects = { TransitionEffect.Standard };

	/**
	 * 第三方支付参数 (code, money, transactionid, mode)
	 */
	private Map<String, Object> payParams;

	/**
	 * "[表情n]" -> drawable id, in face order.
	 */
	private Map<String, Integer> faceMap;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// DAOs read BaseActivity.spUtil statically, possibly before any activity exists.
		BaseActivity.spUtil = SharePreferenceUtil.getInstance(this);
	}

	public void setRemarkList(List<Remark> remarkList) {
		this.remarkList = remarkList == null ? new ArrayList<Remark>() : remarkList;
	}

	public Map<String, Object> getPayParams() {
		return payParams;
	}

	public void setPayParams(Map<String, Object> payParams) {
		this.payParams = payParams;
	}

	/**
	 * Keys and values iterate in the same order (a LinkedHashMap), so key i goes with image i.
	 */
	public Map<String, Integer> getFaceMap() {
		if (faceMap == null) {
			Map<String, Integer> map = new LinkedHashMap<String, Integer>();
			for (int i = 0; i < FACE_COUNT; i++) {
				map.put("[表情" + (i + 1) + "]",
						getResources().getIdentifier("face_" + i, "drawable", getPackageName()));
			}
			faceMap = map;
		}
		return faceMap;
	}
}
