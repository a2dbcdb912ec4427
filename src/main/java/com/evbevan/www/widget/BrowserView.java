package com.evbevan.www.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 内嵌浏览器：一个WebView加顶部加载进度条。http/https链接在本视图内打开，其它协议的链接（如
 * "dhkj-event:"）交给 {@link UrlLoading#intercept(String)}；加载出错时回调 receivedError，
 * 每个页面加载完成时回调一次 {@link OnLoadedListener#loaded()}。
 */
@SuppressLint("SetJavaScriptEnabled")
public class BrowserView extends FrameLayout {
	private WebView webView;
	private ProgressBar progressBar;
	private UrlLoading urlLoading;
	private OnLoadedListener onLoadedListener;

	/** 链接拦截 */
	public interface UrlLoading {
		/** 非http(s)的链接 */
		void intercept(String url);

		/** 页面加载出错 */
		void receivedError(String url);
	}

	/** 页面加载完成 */
	public interface OnLoadedListener {
		void loaded();
	}

	public BrowserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (3 * getResources().getDisplayMetrics().density)));

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				if (urlLoading != null) {
					urlLoading.intercept(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				// 监听器可能在 loaded() 里把自己移除，先取出来再调用
				OnLoadedListener l = onLoadedListener;
				if (l != null) {
					l.loaded();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
				if (urlLoading != null) {
					urlLoading.receivedError(failingUrl);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}
		});
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public WebView getWebView() {
		return webView;
	}

	public void setUrlLoadingInterceptListener(UrlLoading urlLoading) {
		this.urlLoading = urlLoading;
	}

	/** null 表示不再监听 */
	public void setOnLoadedListener(OnLoadedListener onLoadedListener) {
		this.onLoadedListener = onLoadedListener;
	}

	/** 供下拉刷新判断：网页没有滚到顶部时不能下拉 */
	@Override
	public boolean canScrollVertically(int direction) {
		if (direction < 0) {
			return webView.getScrollY() > 0;
		}
		return webView.getScrollY() + webView.getHeight()
				< (int) (webView.getContentHeight() * getResources().getDisplayMetrics().density);
	}
}
