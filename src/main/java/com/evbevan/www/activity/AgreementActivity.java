/*
 * Shows the user agreement web page inside a BrowserView under a title bar with a back button, and
 * reports analytics resume and pause events.
 */
package com.evbevan.www.activity;

import android.os.Bundle;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.widget.BrowserView;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 用户协议
 * 
 * 
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.agreement);
		BrowserView mWebView = (BrowserView) findViewById(R.id.browser_browser);
		// Loads the agreement page as soon as the view is built.
		mWebView.loadUrl("http://www.portal.example/about/protocol.htm");
	}

	@Override
	protected void initHeader() {
		TitleBar mTitleBar = new TitleBar(this, "用户协议");
		mTitleBar.showBackButton();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so analytics can time how long this page is visible.
		MobclickAgent.onResume(this); 
	}
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
