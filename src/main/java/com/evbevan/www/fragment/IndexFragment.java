/*
 * Hosts the home page in a web view loaded from a fixed address plus public parameters, with a
 * pull-to-refresh header, a refresh button that spins until loading ends, a search entry, and a
 * left button that leads to community selection or login. Every reload path (button, pull, and
 * onResume when the stored flag is set) clears the cache, installs a fresh MyLoadedListener and
 * loads the URL again. MyLoadedListener stops the spin and the refresh state, then detaches
 * itself. Links the web view intercepts go to BrowserFectory, and a cart result opens a buy sheet.
 * A broadcast receiver is registered in onResume and unregistered in onPause, and it reloads the
 * static bv.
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
import android.util.DisplayMetrics;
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
import com.evbevan.www.activity.BrowserActivity;
import com.evbevan.www.activity.CommunitySelectJoinActivity;
import com.evbevan.www.activity.LoginActivity;
import com.evbevan.www.activity.SearchActivity;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.browser.BrowserFectory;
import com.evbevan.www.browser.ShoppingTrolley;
import com.evbevan.www.global.SHBaseFragment;
import com.evbevan.www.util.ShowBuyDetail;
import com.evbevan.www.util.UtilTookis;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.widget.BrowserView;
import com.evbevan.www.widget.SuperSwipeRefreshLayout;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IndexFragment extends SHBaseFragment {

	private String url;

	private TitleBar tb;
	private RelativeLayout rightBtn;
	private LinearLayout leftLayout;
	private RefreshReceiver refreshReceiver;
	private IntentFilter refreshIntentFilter;
	/**
	 * Static so that RefreshReceiver can reach it through the class; it holds the view of the most
	 * recently created fragment.
	 */
	public static BrowserView bv;
	private PopupWindow mWindow;
	private View popupView;
	private SuperSwipeRefreshLayout sRefreshLayout;
	private ProgressBar progressBar;
	private TextView textView;
	private ImageView imageView;
	private Animation operatingAnim;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.tuan_item);
		sRefreshLayout = getViewById(R.id.swipe_refresh);
		// The header is set up here, before the web view is attached with setView below.
		initRefresh();
		url = "https://app.store.example/web";
		bv = getViewById(R.id.browser);
		bv.setUrlLoadingInterceptListener(new BrowserView.UrlLoading() {

			@Override
			public void intercept(String url) {
				BrowserFectory fectory = BrowserFectory.create(getActivity(), url);
				// A buy or cart link hands its commodity to the buy sheet, as in BrowserActivity.
				fectory.setComplete(new BrowserFectory.Complete() {
					@Override
					public void callback(Intent intent, Class<?> clazz) {
						// Only a ShoppingTrolley result is handled; any other class does nothing
						// here.
						if (clazz == ShoppingTrolley.class) {
							new ShowBuyDetail(getActivity(), (Commodity) intent.getSerializableExtra("commodity"))
									.SetIConfirm(new ShowBuyDetail.IConfirm() {
										public void confirm() {
											new BrowserActivity().carNums(false);
										}
									});
						}
					}
				});
				fectory.open();
			}
			
			@Override
			public void receivedError(String url) {
			}
		});
		bv.loadUrl(url
				+ UtilTookis.getWebUrlPublicParams(getActivity(), url));
		// The listener detaches itself on its first loaded(), so each reload must install a new
		// one, as the button, pull and onResume paths do.
		bv.setOnLoadedListener(new MyLoadedListener());
		sRefreshLayout.setView(bv);
		RelativeLayout searchLayout = getViewById(R.id.middle_layout);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SearchActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
		
		rightBtn = getViewById(R.id.right_btn);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// operatingAnim is loaded later in initView; clicks arrive after initView ends, so
				// it is set by then.
				rightBtn.startAnimation(operatingAnim);
				bv.getWebView().clearCache(true);
				bv.setOnLoadedListener(new MyLoadedListener());
				bv.loadUrl(url
						+ UtilTookis.getWebUrlPublicParams(
								getActivity(), url));

			}
		});
		// The spin starts with the first load and runs until MyLoadedListener clears it.
		operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotating);  
        operatingAnim.setInterpolator(new LinearInterpolator());  
        rightBtn.startAnimation(operatingAnim);  

		leftLayout = getViewById(R.id.left_layout);
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A nonzero miid opens community selection and clears the shop-down flag; zero
				// starts LoginActivity for a result with request code 0.
				if (spUtil.getMiid() != 0) {
					Intent intent = new Intent(getActivity(),
							CommunitySelectJoinActivity.class);
					getActivity().startActivity(intent);
					pUtil.setShopDown(false);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivityForResult(intent,0);
				}
			}
		});
	}

	/**
	 * 显示店铺信息
	 * 
	 * @param v
	 */
	private void showShopDetail(View v) {
		// 店铺名称
		TextView sName = (TextView) popupView.findViewById(R.id.s_shop_name);
		// Fills the popup from stored shop values; popupView and mWindow are built in initHeader,
		// so this must run after it.
		sName.setText(spUtil.getShopName());
		// 店铺地址
		TextView sAddress = (TextView) popupView
				.findViewById(R.id.s_shop_address);
		sAddress.setText("店铺地址：" + spUtil.getZAddress());
		// 营业时间
		TextView sTime = (TextView) popupView.findViewById(R.id.s_shop_time);
		sTime.setText("营业时间：" + spUtil.getOpenTime());
		// 配送范围
		TextView sWhere = (TextView) popupView.findViewById(R.id.s_shop_where);
		sWhere.setText("配送范围：" + spUtil.getShopWhere());

		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap anywhere on the full-size popup content closes it.
				hideShopDetail();
			}
		});

		// 显示的位置为:底部平行显示
		mWindow.showAsDropDown(v, 0, AbViewUtil.dpToPx(this.getResources(), 0));
		// 对popupwindow的后续处理
		mWindow.update();
	}

	private void initRefresh() {
		// The header is inflated with no parent; SuperSwipeRefreshLayout takes it through
		// setHeaderView.
		View child = LayoutInflater.from(sRefreshLayout.getContext()).inflate(
				R.layout.layout_head, null);
		progressBar = ((ProgressBar) child.findViewById(R.id.pb_view));
		textView = ((TextView) child.findViewById(R.id.text_view));
		// Idle state: the arrow is shown and the progress bar is hidden.
		textView.setText("下拉刷新");
		imageView = ((ImageView) child.findViewById(R.id.image_view));
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.down_arrow);
		progressBar.setVisibility(View.GONE);

		sRefreshLayout.setHeaderView(child);
		sRefreshLayout
				.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

					@Override
					public void onRefresh() {
						textView.setText("正在刷新");
						imageView.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						// The progress bar hides after 2000 ms whatever the load does; the
						// refreshing state itself ends in MyLoadedListener.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
							}
						}, 2000);
						
						rightBtn.startAnimation(operatingAnim);  
						bv.getWebView().clearCache(true);
						bv.setOnLoadedListener(new MyLoadedListener());
						bv.loadUrl(url
								+ UtilTookis.getWebUrlPublicParams(
										getActivity(), url));
						
					}

					@Override
					public void onPullEnable(boolean enable) {
						// When the pull is far enough to trigger, the arrow turns 180 degrees and
						// the text changes; otherwise both go back.
						textView.setText(enable ? "松开刷新" : "下拉刷新");
						imageView.setVisibility(View.VISIBLE);
						imageView.setRotation(enable ? 180 : 0);
					}
					@Override
					public void onPullDistance(int distance) {
						
					}
				});
	}

	private void hideShopDetail() {
		// Does nothing when the window was never built or is not showing.
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}

	private Drawable getDrawable() {
		// A transparent oval used as the popup background.
		ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
		bgdrawable.getPaint().setColor(
				getResources().getColor(android.R.color.transparent));
		return bgdrawable;
	}

	@Override
	protected void initHeader(Bundle savedInstanceState) {
		tb = new TitleBar(getActivity(), "");
		// The title bar is built but hidden, since the layout has its own search and button row.
		tb.getTitleBar().setVisibility(View.GONE);

		popupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.shop_detail_popu, null);
		// Sized to fill the parent, so the whole popup surface receives the closing tap set in
		// showShopDetail.
		mWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		mWindow.setOutsideTouchable(true);
		// 设置背景
		mWindow.setBackgroundDrawable(getDrawable());
	}

	/**
	 * 计算popWindow放置的位置
	 * 
	 * @param anchorView
	 *            呼出window的view
	 * @param contentView
	 *            window的内容布局
	 * @return window显示的左上角的xOff,yOff坐标
	 */
	private static int[] calculatePopWindowPos(final View anchorView,
			final View contentView) {
		// Trace: screen height 1920, anchor top 1700, anchor height 100, window height 300 gives
		// 1920-1700-100=120, which is below 300, so y=1700-300=1400; x is always
		// screenWidth-windowWidth, for example 1080-400=680, which right-aligns the window.
		final int windowPos[] = new int[2];
		final int anchorLoc[] = new int[2];
		// 获取锚点View在屏幕上的左上角坐标位置
		anchorView.getLocationOnScreen(anchorLoc);
		final int anchorHeight = anchorView.getHeight();
		// 获取屏幕的高宽
		final int screenHeight = getScreenHeight(anchorView.getContext());
		final int screenWidth = getScreenWidth(anchorView.getContext());
		// measure(0,0) passes unspecified specs, so the measured size is the content's natural
		// size.
		contentView.measure(0, 0);
		// 计算contentView的高宽
		final int windowHeight = contentView.getMeasuredHeight();
		final int windowWidth = contentView.getMeasuredWidth();
		// 判断需要向上弹出还是向下弹出显示
		final boolean isNeedShowUp = (screenHeight - anchorLoc[1]
				- anchorHeight < windowHeight);
		if (isNeedShowUp) {
			windowPos[0] = screenWidth - windowWidth;
			windowPos[1] = anchorLoc[1] - windowHeight;
		} else {
			windowPos[0] = screenWidth - windowWidth;
			windowPos[1] = anchorLoc[1] + anchorHeight;
		}
		return windowPos;
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	@Override
	protected void setListener() {
		refreshReceiver = new RefreshReceiver();
		refreshIntentFilter = new IntentFilter();
		// Only this one action reaches the receiver.
		refreshIntentFilter.addAction("com.dhkj.csg.INDEX_REFRESH");
	}

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A plain reload that keeps the cache, unlike the other reload paths.
			IndexFragment.bv.getWebView().reload();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on each resume and unregistered in onPause, so the two calls must stay
		// paired.
		getActivity().registerReceiver(refreshReceiver, refreshIntentFilter);
		MobclickAgent.onResume(getActivity());
		// The flag is used once: the page is reloaded and the flag is cleared.
		if (spUtil.getReflashIndex()) {
			bv.getWebView().clearCache(true);
			bv.setOnLoadedListener(new MyLoadedListener());
			bv.loadUrl(url
					+ UtilTookis.getWebUrlPublicParams(getActivity(), url));
			spUtil.setReflashIndex(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(refreshReceiver);
		MobclickAgent.onPause(getActivity());
		// Stops the spin and drops the loaded listener while paused, so loaded() no longer touches
		// the views.
		rightBtn.clearAnimation();
		bv.setOnLoadedListener(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onUserVisible() {

	}

	/** 获取屏幕高度 */
	public static int getScreenHeight(final Context context) {
		// Size in pixels, from the resources' display metrics.
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 获取屏幕宽度 */
	public static int getScreenWidth(final Context context) {
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	protected class MyLoadedListener implements BrowserView.OnLoadedListener {

		@Override
		public void loaded() {
			// Detaches itself, so later loads do not run this until a reload path installs a new
			// listener.
			rightBtn.clearAnimation();
			bv.setOnLoadedListener(null);
			sRefreshLayout.setRefreshing(false);
		}

	}

}
