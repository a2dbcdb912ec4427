/*
 * Shows a web page inside the app, with a title and share button taken from the starting intent.
 * initHeader reads the "header_text" and serializable "url" extras, and initBrowser then loads
 * that Url into the BrowserView from the about layout. initBrowser needs the url field and the
 * layout to exist already, so it has to run after super.onCreate.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evbevan.www.R;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.widget.BrowserView;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

public class LinkDetailActivity extends BaseActivity {
	private Url url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because it uses the url set in initHeader and the view
		// inflated in initView.
		initBrowser();
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.about);
	}

	@Override
	protected void initHeader() {
		Intent intent = getIntent();
		String text = intent.getStringExtra("header_text");
		// The Url object is used for the share action and for the page address, so the caller must
		// pass it under "url".
		url = (Url) intent.getSerializableExtra("url");
		TitleBar titleBar = new TitleBar(this, text);
		titleBar.showBackButton();
		// The share button gets the same Url object that the browser loads.
		titleBar.showShare(url, false);
	}

	private void initBrowser() {
		// The BrowserView comes from the about layout set in initView.
		BrowserView mWebView = (BrowserView) findViewById(R.id.browser_browser);
		mWebView.loadUrl(url.getUrl());
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
