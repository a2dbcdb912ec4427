/*
 * Hosts the home page in an embedded browser view, loading a fixed address plus signed query
 * parameters from getParams. The page is reloaded with its cache cleared from the pull-to-refresh
 * header and from the top-right button, and reloaded as is by an index-refresh broadcast received
 * while the fragment is resumed. Each of the first two attaches a fresh MyLoadedListener, which on
 * completion stops the button's spin, ends the refresh indicator and detaches itself. Intercepted
 * links open through BrowserFectory, the search bar opens SearchActivity, and the left area shows
 * a popup of shop details read from shared preferences.
 */
package com.evbevan.www.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.activity.SearchActivity;
import com.evbevan.www.browser.BrowserFectory;
import com.evbevan.www.global.SHBaseFragment;
import com.evbevan.www.util.Md5Util;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.widget.BrowserView;
import com.evbevan.www.widget.SuperSwipeRefreshLayout;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页fragment
 */
@SuppressLint("HandlerLeak") @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class wwwIndexFragment extends SHBaseFragment{
	/**WebsView控件*/
	public static BrowserView bv;
	/**
	 * Base page address; getParams checks it for "?" to choose the separator before the query.
	 */
	private String url;
	/**里层下拉刷新控件*/
	private SuperSwipeRefreshLayout sRefreshLayout;
	private ProgressBar progressBar;
	private TextView textView;
	private ImageView imageView;
	/**右上角按钮*/
	private RelativeLayout rightBtn;
	/** 动画对象 **/
	private Animation operatingAnim;
	private LinearLayout leftLayout;
	private PopupWindow mWindow;
	private View popupView;
	private ImageView shopPoint;
	
	/**
	 * Created in setListener and registered only between onResume and onPause; onResume needs
	 * setListener to have run first.
	 */
	private RefreshReceiver refreshReceiver;
	private IntentFilter refreshIntentFilter;
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.tuan_item);
		sRefreshLayout = getViewById(R.id.swipe_refresh);
		initRefresh();
		url = "http://app.shop.example/web";
		bv = getViewById(R.id.browser);
		bv.setUrlLoadingInterceptListener(new BrowserView.UrlLoading() {
			
			@Override
			public void receivedError(String url) {}
			
			@Override
			public void intercept(String url) {
				// Hands intercepted URLs to BrowserFectory instead of loading them in the embedded
				// view.
				BrowserFectory.create(getActivity(), url).open();
			}
		});
		bv.loadUrl(url + getParams());
		bv.setOnLoadedListener(new MyLoadedListener());
		RelativeLayout searchLayout = getViewById(R.id.middle_layout);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
				getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
        rightBtn = getViewById(R.id.right_btn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Restarts the spin that MyLoadedListener stops. The listener must be attached
				// again because it removes itself after one load.
				rightBtn.startAnimation(operatingAnim);
				bv.getWebView().clearCache(true);
				bv.setOnLoadedListener(new MyLoadedListener());
				bv.loadUrl(url + getParams());
			}
		});
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotating);
		operatingAnim.setInterpolator(new LinearInterpolator());
		// Spins the button during the first load until MyLoadedListener reports the page loaded.
		rightBtn.startAnimation(operatingAnim);
		leftLayout = getViewById(R.id.left_layout);
		leftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the popup also clears the stored shop-down flag and hides the dot, so
				// the dot stays hidden on the next initView.
				showShopDetail(v);
				pUtil.setShopDown(false);
				shopPoint.setVisibility(View.GONE);
			}
		});
		shopPoint = getViewById(R.id.ti_shop_point);
		// The dot is shown only while the stored shop-down flag is set.
		if (pUtil.isShopDown()) {
			shopPoint.setVisibility(View.VISIBLE);
		} else {
			shopPoint.setVisibility(View.GONE);
		}
	}
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the current page without clearing the cache or attaching a load listener,
			// unlike the button and pull refresh.
			bv.getWebView().reload();
		}
	}
	/**
	 * 设置商铺详情界面
	 * @param view
	 */
	private void showShopDetail(View view) {
		//显示信息
		TextView sAddress = (TextView)popupView.findViewById(R.id.s_shop_address);
		sAddress.setText("店铺地址：" + spUtil.getZAddress());
		TextView sTime = (TextView)popupView.findViewById(R.id.s_shop_time);
		sTime.setText("营业时间：" + spUtil.getOpenTime());
		TextView sWhere = (TextView)popupView.findViewById(R.id.s_shop_where);
		sWhere.setText("配送范围：" + spUtil.getShopWhere());
		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideShopDetail();
			}
		});
		// Anchors the popup under the tapped view, raised by 7 dp. update then moves it to x 50, y
		// 100 and sizes it 300 by 300 pixels.
		mWindow.showAsDropDown(view, 0, AbViewUtil.dpToPx(getResources(), -7));
		mWindow.update(50, 100, 300, 300);
	}
	/**
	 * 初始化下拉刷新控件
	 */
	private void initRefresh() {
		// Builds the custom pull header, with the arrow shown and the spinner hidden until a
		// refresh starts.
		@SuppressLint("InflateParams")View child = LayoutInflater.from(sRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
		progressBar = (ProgressBar)child.findViewById(R.id.pb_view);
		textView = (TextView)child.findViewById(R.id.text_view);
		textView.setText("下拉刷新");
		imageView = (ImageView)child.findViewById(R.id.image_view);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.down_arrow);
		progressBar.setVisibility(View.GONE);
		sRefreshLayout.setHeaderView(child);
		sRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				textView.setText("正在刷新");
				imageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// Hides the spinner after 2000 ms whether or not the page has loaded; the
				// refreshing state itself ends in MyLoadedListener.loaded.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				}, 2000);
				rightBtn.startAnimation(operatingAnim);
				bv.getWebView().clearCache(true);
				bv.setOnLoadedListener(new MyLoadedListener());
				bv.loadUrl(url + getParams());
			}

			@Override
			public void onPullDistance(int distance) {
			}

			@Override
			public void onPullEnable(boolean enable) {
				// Once the pull is far enough that releasing would refresh, the label switches and
				// the arrow turns 180 degrees.
				textView.setText(enable ? "松开刷新" : "下拉刷新");
				imageView.setVisibility(View.VISIBLE);
				imageView.setRotation(enable ? 180 : 0);
			}
		});
	}
	/**
	 * Dismisses only when the popup exists and is showing; otherwise it does nothing.
	 */
	private void hideShopDetail() {
		if (this.mWindow != null && this.mWindow.isShowing())
			this.mWindow.dismiss();
	}
	/**
	 * Transparent oval for the popup background; PopupWindow needs a non-null background for
	 * outside touches to dismiss it on older Android versions.
	 */
	private Drawable getDrawable() {
		ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
		bgdrawable.getPaint().setColor(getResources().getColor(android.R.color.transparent));
		return bgdrawable;
	}
	/**
	 * One-shot completion hook. It stops the spin, clears itself from the browser and ends the
	 * pull refresh, so each reload path installs a new one.
	 */
	protected class MyLoadedListener implements BrowserView.OnLoadedListener {
		@Override
		public void loaded() {
			rightBtn.clearAnimation();
			bv.setOnLoadedListener(null);
			sRefreshLayout.setRefreshing(false); 
		}
	}
	
	@Override
	protected void initHeader(Bundle savedInstanceState) {
		// A title bar with an empty title is built and then hidden.
		TitleBar tb = new TitleBar(getActivity(), "");
		tb.getTitleBar().setVisibility(View.GONE);
		// showShopDetail reads popupView and mWindow without null checks, so they must be created
		// here before the left area is tapped.
		popupView = LayoutInflater.from(getActivity()).inflate(R.layout.shop_detail_popu, null);
		mWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setBackgroundDrawable(getDrawable());
	}
	/**
	 * Builds the query suffix from version, timestamp, source, miid, ciid and a lowercase MD5
	 * VerifyCode. The code is hashed over miid, the stored auth key, the same timestamp, the
	 * version and the platform. Example: a url without "?" yields "?v=1.0.0&nowtime=..." and one
	 * with "?" starts with "&". Each call takes a new timestamp, so every reload sends a new code.
	 */
	private String getParams() {
		String params = "";
		long time = System.currentTimeMillis();
		String md5text = "miid=" + spUtil.getMiid() + "&key=" + spUtil.getAuthKey() + "&time=" + time + "&version=1.0.0&phone=android";
		params = "v=1.0.0&nowtime="+time+"&source=3&miid="+spUtil.getMiid()+"&ciid="+spUtil.getCiid()+"&VerifyCode="+Md5Util.GetMD5Code(md5text).toLowerCase();
		if (!AbStrUtil.isEmply(url) && url.contains("?")) {
			params = "&" + params;
		} else {
			params = "?" + params;
		}
		return params;
	}
	
	@Override
	protected void setListener() {
		//监听首页刷新广播
        refreshReceiver = new RefreshReceiver();
		refreshIntentFilter = new IntentFilter("com.dhkj.csg.INDEX_REFRESH");
	}
	
	@Override
	protected void processLogic(Bundle savedInstanceState) {
	}
	
	@Override
	protected void onUserVisible() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed and unregistered in onPause, so a broadcast sent while
		// paused does not reload the page.
		getActivity().registerReceiver(refreshReceiver, refreshIntentFilter);
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(refreshReceiver);
		MobclickAgent.onPause(getActivity());
		// Stops the spin and drops the pending load listener, so a load that finishes after
		// pausing leaves the button and refresh state alone.
		rightBtn.clearAnimation();
		bv.setOnLoadedListener(null);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
