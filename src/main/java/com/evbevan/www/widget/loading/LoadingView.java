/*
 * Shows a centred spinner above a loading text by default. showNothingView() hides the spinner,
 * swaps in the empty-data text and makes the view visible. No method here shows the spinner again,
 * so after that call the view stays in its empty state.
 */
package com.evbevan.www.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbevan.www.R;

/**
 * 页面加载状态：默认显示"加载中"（转圈 + 文字）；showNothingView() 显示"暂无数据"。
 * 加载完成后由页面 setVisibility(GONE) 隐藏。
 */
public class LoadingView extends LinearLayout {
	private final ProgressBar progressBar;
	private final TextView textView;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView = new TextView(context);
		textView.setText(R.string.loading_view_loading);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** 没有数据 */
	public void showNothingView() {
		progressBar.setVisibility(View.GONE);
		textView.setText(R.string.loading_view_nothing);
		setVisibility(View.VISIBLE);
	}
}
