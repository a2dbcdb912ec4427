/*
 * Fallback parser returned by create; its open does nothing.
 */
package com.evbevan.www.browser;

import android.app.Activity;

/**
 * 
 * 处理非http的拦截
 * 
 */
public class None extends BrowserFectory {

	protected None(Activity activ, String url) {
		super(activ, url);
	}

	@Override
	public void open() {

	}

}
