/*
 * Wallet screen that shows the member's balance, coin count and a grid of action buttons, all
 * fetched from the wallet endpoint by initData. initData runs on every onResume and whenever
 * RechangeReceiver gets the payment-close broadcast; that receiver is registered only between
 * onResume and onPause. While a request is in flight, a progress bar takes the balance's place. On
 * success the balance is shown and cached, and the button list is replaced and padded to at least
 * six items. On failure the balance text becomes a retry link that calls initData again. Grid taps
 * open either an in-app browser page or an activity looked up by key.
 */
package com.evbevan.www.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.MyFunctionAdapter;
import com.evbevan.www.bean.MoneyBtn;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.global.JsBackUtil;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.widget.CircleAllImageView;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的钱包
 */
public class MoneryActivity extends BaseActivity {
	@AbIocView(id=R.id.my_function)
	GridView function;
	@AbIocView(id = R.id.mAbPullToRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.mListView)
	ListView mListView;
	@AbIocView(id=R.id.monery)
	TextView allMonery;
	@AbIocView(id=R.id.coin)
	TextView allCoin;
	@AbIocView(id=R.id.avatar)
	CircleAllImageView avatar;
	
	@AbIocView(id=R.id.loading)
	ProgressBar loading;
	
	/** 自定义 广播接收者 对象 */
	private RechangeReceiver mReceiver; 
	/**意图过滤器  */ 
	private IntentFilter intentfilter;
	
	/**
	 * Shown in the balance field when the request fails; it doubles as the prompt for the
	 * tap-to-retry listener.
	 */
	private String faileText;
	
	private MyFunctionAdapter gridAdapter;
	/**
	 * Backing list of gridAdapter; initData clears and refills it in place, so the adapter picks
	 * up changes after notifyDataSetChanged.
	 */
	private List<MoneyBtn> functions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mReceiver = new RechangeReceiver();
		intentfilter = new IntentFilter("com.dhkj.csg.PAY_CLOSE");   
		faileText="获取金额失败，点击重试";
		
		functions = new ArrayList<MoneyBtn>();
        gridAdapter=new MyFunctionAdapter(this, functions);
        function.setAdapter(gridAdapter);
        function.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MoneyBtn moneyBtn=functions.get(position);
				// A "web" button copies its title, link, share settings and title-bar flag into a
				// Url for the browser screen; an "activity" button uses its url field as a key
				// into the class map from JsBackUtil.getChecks; any other type does nothing.
				if("web".equals(moneyBtn.getType())){
					Url url=new Url();
					url.setTitle(moneyBtn.getTitle());
					url.setUrl(moneyBtn.getUrl());
					
					url.setShowShare(moneyBtn.getShowShare());
					url.setShareContent(moneyBtn.getShareContent());
					url.setShareTitle(moneyBtn.getShareTitle());
					url.setSharePic(moneyBtn.getSharePic());
					
					url.setShowTitle(moneyBtn.getShowTitle());
					startActivity(new Intent(MoneryActivity.this,BrowserActivity.class).putExtra("url", url));
				}else if("activity".equals(moneyBtn.getType())){
					JSONObject json=JsBackUtil.getChecks();
					// The value stored under the key is cast to Class, so the map must hold a
					// Class object for every activity key the server sends.
					Intent intent=new Intent(MoneryActivity.this,(Class<?>) json.get(moneyBtn.getUrl()));
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void initData() {
		// The progress bar stands in for the balance until onFinish swaps them back.
		loading.setVisibility(View.VISIBLE);
		allMonery.setVisibility(View.GONE);
		
        AbRequestParams params = new AbRequestParams(this);
        AbHttpUtil.getInstance(this).post("http://app.shop.example/app/wallet/index", params, new AbMapHttpResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int statusCode, Map<String, Object> Maps) {
                if(Maps.get("result").equals("0000")){
	                Map<String,Object> map=(Map<String,Object>)Maps.get("data");
	                // Strips ".00", so a whole amount such as "120.00" shows as "120", while
	                // "12.50" stays unchanged; the cached value below gets the same treatment.
	                allMonery.setText((""+map.get("wallet")).replace(".00", ""));
	                allMonery.setTextSize(20f);
	                spUtil.setMyMoney((""+map.get("wallet")).replace(".00", ""));
	                allCoin.setText(""+map.get("coin"));
	                allCoin.setTextSize(20f);
	                // Removes any retry listener left by an earlier failure, so tapping the
	                // balance no longer reloads.
	                allMonery.setOnClickListener(null);
	                
	                functions.clear();
	                functions.addAll(JSONObject.parseArray(""+map.get("buttons"), MoneyBtn.class));
                    // Pads the grid to six cells: with 4 buttons from the server, 6 - 4 = 2 empty
                    // MoneyBtn items are added; 6 or more buttons are left as they are.
                    int number=functions.size();
                    if(number<6){
                        number=6-functions.size();
                        for(int i=0;i<number;i++){//不足6项时用空项补齐
                            functions.add(new MoneyBtn());
                        }
                    }
	                gridAdapter.notifyDataSetChanged();
                }else{
                	showToast(""+Maps.get("msg"));
                }
            }

            @Override
            public void onStart() {}

            @Override
            public void onFinish() {
            	loading.setVisibility(View.GONE);
            	allMonery.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            	showToast(error.getMessage());
            	allMonery.setText(faileText);
            	// A smaller text size fits the longer failure message; a later success sets it
            	// back to 20.
            	allMonery.setTextSize(12f);
            	// Tapping the failure text reruns the whole request, including the progress bar
            	// and the button reload.
            	allMonery.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					initData();
    				}
    			});
            	allCoin.setText("获取失败");
            	allCoin.setTextSize(12f);
            }

        });	
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.monery);
		// All three placeholder states use the same white rounded drawable before the stored
		// avatar is displayed.
		mImageLoader.setLoadingImage(R.drawable.corners_white_all);
        mImageLoader.setEmptyImage(R.drawable.corners_white_all);
        mImageLoader.setErrorImage(R.drawable.corners_white_all);
		mImageLoader.display(avatar, AbImageUtil.getImgUrl(spUtil.getAvatar()));
	}
	
	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "我的钱包");
		titleBar.showBackButton();
		titleBar.setTitleBarBackground(R.color.base_bg_blue);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    protected void onResume() {
        super.onResume();
        initData();
        // Registered only while resumed and unregistered in onPause, so payment-close broadcasts
        // reload the wallet only while the screen is in front.
        this.registerReceiver(mReceiver, intentfilter);
        MobclickAgent.onResume(this);
    }
	@Override
    protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
		MobclickAgent.onPause(this);
    }
		
	/** 
	 *自定义 一个广播 的接收者，收到后重新加载金额
	 */ 
	private class RechangeReceiver extends BroadcastReceiver { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
			// Any broadcast matching the filter reloads the balance, coins and buttons.
			initData();
		} 
	}

}
