/*
 * Shows a web page inside the app, with a pull-to-refresh header, a cart badge and an optional
 * customer-service entry. The Url extra read in initHeader drives everything else: the address to
 * load and which title-bar buttons, cart and service views appear. Links the page tries to open
 * are handed to BrowserFectory, and a cart result there leads to a product lookup and a purchase
 * panel. Confirming a purchase re-queries the cart count, which updates the badge and is broadcast
 * to other screens. The url field must be set by initHeader before initView runs, because both the
 * first load and each refresh read it.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.browser.BrowserFectory;
import com.evbevan.www.browser.ShoppingTrolley;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.service.CometService;
import com.evbevan.www.util.ShowBuyDetail;
import com.evbevan.www.util.UtilTookis;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.BrowserView;
import com.evbevan.www.widget.SuperSwipeRefreshLayout;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 
 * 内部webview
 *
 */
public class BrowserActivity extends BaseActivity {
	/**
	 * Built in initHeader from the Url extra; the Url decides which buttons it shows.
	 */
	private TitleBar titleBar;
	@AbIocView(id=R.id.browser_browser)BrowserView bv;
	@AbIocView(id=R.id.car_layout)RelativeLayout carLayout;
	@AbIocView(id=R.id.main_notice_num)TextView carShopNum;
	@AbIocView(id=R.id.olservice_layout)RelativeLayout olServiceLayout;
	@AbIocView(id=R.id.swipe_refresh)SuperSwipeRefreshLayout sRefreshLayout;
	/**
	 * Passed in by the launching screen under the "url" key. It stays null until initHeader runs,
	 * so any earlier use throws.
	 */
	private Url url;
	private ProgressBar progressBar;
	private TextView textView;
	private ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is made translucent and the keyboard hidden on entry, and the layout resizes
		// when the keyboard opens so web form fields are not covered.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 

	}

	/**
	 * A static handle to the live activity so other code can reach it, for example to call
	 * carNums; onDestroy clears it.
	 */
	public static BrowserActivity instance;

	@Override
	protected void initView() {
		View mainView = LayoutInflater.from(this).inflate(R.layout.browser, null);
		this.setAbContentView(mainView);
		
		instance = this;
		
		initBrowser();
		
		initRefresh();
		// The swipe layout is told which child is the scrolling web content, presumably so it
		// knows when the page is scrolled to the top and a pull should start a refresh.
		sRefreshLayout.setView(bv);
		
	}

	private void initRefresh() {
		// The header is inflated with the swipe layout's own context and kept in fields so the
		// pull callbacks below can switch its text, arrow and spinner.
		View headerView = LayoutInflater.from(sRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar= (ProgressBar) headerView.findViewById(R.id.pb_view);
        textView = (TextView) headerView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.down_arrow);
        progressBar.setVisibility(View.GONE);
        sRefreshLayout.setHeaderView(headerView);
        sRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
            	textView.setText("正在刷新");
            	imageView.setVisibility(View.GONE);
            	progressBar.setVisibility(View.VISIBLE);
                // The spinner is hidden after a fixed 2000 ms, whatever the load state; the
                // refresh state itself ends only when the loaded callback fires.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	progressBar.setVisibility(View.GONE);
                    }
                }, 2000);
                
                // Clearing the WebView cache first makes the reload fetch fresh content. The
                // shared query parameters are added again because the stored address does not
                // include them.
                bv.getWebView().clearCache(true);
                bv.loadUrl(url.getUrl()+UtilTookis.getWebUrlPublicParams(BrowserActivity.this,url.getUrl()));
                
                // Set on each pull, so each pull replaces the previous listener rather than adding
                // another.
                bv.setOnLoadedListener(new BrowserView.OnLoadedListener() {
					
					@Override
					public void loaded() {
						sRefreshLayout.setRefreshing(false);
					}
				});
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                // enable is true once the pull is far enough to trigger a refresh; the arrow turns
                // 180 degrees to point up with the "release" text and returns to 0 otherwise.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });
	}

	@Override
	protected void initHeader() {
		// The activity must be started with a Serializable Url under "url"; if it is missing, url
		// is null and the next line throws.
		url = (Url) getIntent().getSerializableExtra("url");
		if(!url.isShowTitle()){
		}
		titleBar = new TitleBar(this, url.getTitle(), false);
		titleBar.showBackButton();
		if (url.isShowShare()) {
			titleBar.showShare(url, false);
		}
		if (url.isShowSearch()) {
			titleBar.showSearch();
		}
		if (url.isShowButton()) {
			titleBar.showPublicButton(url, true);
		}

		titleBar.center();
	}

	private void initBrowser() {
		final LinearLayout btnRefresh = (LinearLayout) findViewById(R.id.btn_refresh);
		// The first load, using the same address and public parameters as a pull refresh.
		bv.loadUrl(url.getUrl()+UtilTookis.getWebUrlPublicParams(BrowserActivity.this,url.getUrl()));
		bv.setUrlLoadingInterceptListener(new BrowserView.UrlLoading() {
			@Override
			public void intercept(String _url) {
				// The factory decides what the link opens. This callback only handles the cart
				// case, turning the passed Commodity into a detail lookup, and it ignores other
				// targets.
				BrowserFectory fectory = BrowserFectory.create(BrowserActivity.this, _url);
				fectory.setComplete(new BrowserFectory.Complete() {
					@Override
					public void callback(Intent intent, Class<?> clazz) {
						if (clazz==ShoppingTrolley.class) {
							Commodity commodity = (Commodity)intent.getSerializableExtra("commodity");
							goodDetail(commodity);
						}
					}
				});
				fectory.open();
			}

			@Override
			public void receivedError(final String url) {
				// The page's own failed address, not the field, is reloaded on retry. Each error
				// sets a new click listener, so a retry always reloads the latest failing address.
				btnRefresh.setVisibility(View.VISIBLE);
				btnRefresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bv.loadUrl(url);
						btnRefresh.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	
	//获取商品详情
	private void goodDetail(Commodity commodity){
		// The progress dialog stays up until onFinish removes it after either success or failure.
		AbDialogUtil.showMyProgressDialog(BrowserActivity.this, "加载中...");  
		AbRequestParams params = new AbRequestParams(this);
        params.put("id", commodity.getId()+"");
        params.put("mode",commodity.getMode()+"");
        params.put("shopId", commodity.getShopId()+"");
        AbHttpUtil.getInstance(BrowserActivity.this).post("http://app.mall.example/app/shopping/commodity", params, 
                new AbMapHttpResponseListener() {

        	
        	@Override
            public void onSuccess(int statusCode, Map<String, Object> result) {
        		// "0000" marks success. The data entry is turned into a string and parsed back
        		// into a Commodity, so it can arrive either as raw JSON text or as a parsed map.
        		if ("0000".equals(""+result.get("result"))) {
        			Commodity com = JSONObject.parseObject(""+result.get("data"), Commodity.class);
					ShowBuyDetail mShowBuyDetail = new ShowBuyDetail(BrowserActivity.this, com);
					mShowBuyDetail.SetIConfirm(new ShowBuyDetail.IConfirm() {
						public void confirm() {
							// After the user confirms in the panel, the cart count is refreshed
							// and the local badge is updated.
							carNums(true);
						}
					});
				} else {
					showToast(""+result.get("msg"));
				}
        	}
            @Override
            public void onStart() {
            
            	
            };
            @Override
            public void onFinish() {
            	AbDialogUtil.removeDialog(BrowserActivity.this);
            };
            @Override
            public void onFailure(int statusCode, String content,
                    Throwable error) {
            	showToast(error.getMessage());
            }
        });
	}
	
	//获取购物车的商品数量
	@SuppressWarnings("unchecked")
	public void carNums(final boolean isWeb){
		AbRequestParams params = new AbRequestParams(BrowserActivity.this);
        AbHttpUtil.getInstance(BrowserActivity.this).post("http://app.mall.example/app/shopping/cart-count", params, 
                new AbMapHttpResponseListener() {
        	
        	@Override
            public void onSuccess(int statusCode, Map<String, Object> result) {
				if ("0000".equals(""+result.get("result"))) {
					Map<String, Object> res = (Map<String, Object>)result.get("data");
					// isWeb only controls the badge on this screen. The broadcast below is sent on
					// every successful reply, so other screens also learn the count.
					if (isWeb) {
						// A count of "0" hides the badge; any other value is shown as text, for
						// example 3 shows "3".
						if ("0".equals(""+res.get("count"))) {
							carShopNum.setVisibility(View.GONE);
						}else{
							carShopNum.setVisibility(View.VISIBLE);
							carShopNum.setText(res.get("count")+"");
						}
					}
					Intent intent = new Intent("com.dhkj.csg.MAIN_ACTIVITY");
					intent.putExtra("type", CometService.TYPE.CAR.getValue());
					intent.putExtra("count", res.get("count")+"");
					BaseApplication.getInstance().sendBroadcast(intent);
				}
        	}
            @Override
            public void onStart() {}
            @Override
            public void onFinish() {}
            @Override
            public void onFailure(int statusCode, String content,
                    Throwable error) {
            }
        });
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); //统计时长
		
		if(url.isShowCar()){
			// A nonzero member id is needed for the cart to be shown and queried. The count is
			// fetched on every resume, so it is current after returning from the cart screen.
			if (spUtil.getMiid()!=0){
				carNums(true);
				carLayout.setVisibility(View.VISIBLE);//购物车图标
				carLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BrowserActivity.this,ShopCartActivity.class);
						startActivity(intent);
					}
				});
			}else{
				carLayout.setVisibility(View.GONE);
			}
		}else{
			carLayout.setVisibility(View.GONE);
		}
		
		if(url.isShowService()){
			if (spUtil.getMiid()!=0) {
				olServiceLayout.setVisibility(View.VISIBLE);
				olServiceLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BrowserActivity.this, ChatActivity.class);
						intent.putExtra("nickname", spUtil.getShopKFName());
						
						MemberInfo memberInfo = new MemberInfo();
						// The stored service member id must be a decimal integer string;
						// Integer.parseInt throws NumberFormatException on anything else,
						// including an empty value.
						memberInfo.setMiid(Integer.parseInt(spUtil.getShopKFMiid()));
						memberInfo.setNickname(spUtil.getShopKFName());
						memberInfo.setAvatar(spUtil.getShopKFAvatar());
						intent.putExtra("memberInfo", memberInfo);
						startActivity(intent);
					}
				});
			}else{
				olServiceLayout.setVisibility(View.GONE);
			}
		}else{
			olServiceLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handle is cleared only if it still points to this activity, so a newer instance that
		// has already replaced it is left alone.
		if (instance == this) {
			instance = null;
		}
	}
}
