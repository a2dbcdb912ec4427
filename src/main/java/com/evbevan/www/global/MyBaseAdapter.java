/*
 * Base for list adapters: the constructor takes one context and derives from it the inflater and
 * the shared preferences helper that subclasses use.
 */
package com.evbevan.www.global;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;

/**
 * 列表适配器基类
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	/**
	 * The context given to the constructor (often the activity itself).
	 */
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected SharePreferenceUtil spUtil;

	public MyBaseAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.spUtil = SharePreferenceUtil.getInstance(context);
	}

	/**
	 * 提示信息
	 */
	public void showToast(String text) {
		// Shows the toast through the application context of mContext rather than mContext itself.
		AbToastUtil.showToast(mContext.getApplicationContext(), text);
	}

	/**
	 * 复制文字到剪贴板
	 */
	public void textCopy(String text, Context context) {
		// Uses the given context, not mContext; the clip is stored as plain text labelled "text"
		// and replaces the current clip.
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
