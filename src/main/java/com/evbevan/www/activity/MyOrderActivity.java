/*
 * Shows the user's orders in a pull-to-refresh list, with the wallet balance in the title bar.
 * initData posts a time cursor to the order index endpoint: "0" asks for the first page, which
 * replaces the list, and a later cursor appends the next page. Each successful response also hands
 * the order buttons, the server's now value and the cancel remarks to the adapter, and writes the
 * wallet text. The screen reloads its first page on every resume and on a pay callback broadcast.
 * A second broadcast patches changed orders in place and a third updates the balance; all three
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.evbevan.www.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.MyOrderAdapter;
import com.evbevan.www.bean.Order;
import com.evbevan.www.bean.Orders;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.util.ab.view.titlebar.AbTitleBar;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyOrderActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener{
	@AbIocView(id = R.id.mAbPullToRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.mListView)
	ListView mListView;
	// 公共标题栏
	private TitleBar myTitleBar;
	public static String status = "0";
	private List<Orders> ordersList;
	private String lasttime;
	private MyOrderAdapter adapter;
	/**
	 * Static so PayMyOrderReceiver can reach it. It is bound in initHeader and must be set before
	 * any load succeeds, since onSuccess writes to it.
	 */
	public static TextView moneyView;

	public static MyOrderActivity instance = null;
	private IntentFilter orderFilter;
	private OrderReceiver orderReceiver;
	private IntentFilter pIntentfilter;
	private PayMyOrderReceiver pReceiver;
	private Order data;
	private IntentFilter payInIntentFilter;
	private PayInReceiver payInReceiver;
	@AbIocView(id = R.id.first_point)
	LinearLayout firstPoint;
	@AbIocView(id = R.id.first_point_confirm)
	TextView firstConfirm;
	private List<String> cancelList;
	private List<Order.Buttons> buttonsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = MyOrderActivity.this;
		// The cursor starts at "0", the value initData treats as a first-page request.
		lasttime = "0";
		ordersList = new ArrayList<Orders>();
		buttonsList = new ArrayList<Order.Buttons>();
		adapter = new MyOrderAdapter(this, ordersList);
		mListView.setAdapter(adapter);
		payInReceiver = new PayInReceiver();
		payInIntentFilter = new IntentFilter("com.dhkj.csg.PAY_CALL_BACK");
		registerReceiver(payInReceiver, payInIntentFilter);
		//初始化广播
		orderReceiver = new OrderReceiver();
		orderFilter = new IntentFilter("com.dhkj.csg.ORDER_CHANGE");
		pReceiver = new PayMyOrderReceiver();
		pIntentfilter = new IntentFilter("com.dhkj.csg.PAY_MY_ORDER");
		registerReceiver(orderReceiver, orderFilter);
		registerReceiver(pReceiver, pIntentfilter);
		
		//订单提交后进入时弹框提示
		if (getIntent().getBooleanExtra("isSubmit", false)) {
			CustomAlertDialog cDialog = new CustomAlertDialog.Builder(this).setTitle("", "订单提交成功").setOperateOne("关闭").setOperateOneListener(new CustomAlertDialog.Builder.OperateOneListener() {
				
				@Override
				public void click() {
				}
			}).create();
			
			cDialog.setCancelable(false);
			cDialog.show();
			
			//关闭Browser页面和商店页面
			if (BrowserActivity.instance != null) {
				BrowserActivity.instance.finish();
			}
			
			if (SuperShopActivity.instance != null) {
				SuperShopActivity.instance.finish();
			}
		}
		
		//首次进入订单界面显示提示
		if (spUtil.getIsFirstOrderPoint()) {
			firstPoint.setVisibility(View.VISIBLE);
			// An empty click listener makes the overlay take taps so they do not reach the list
			// beneath it.
			firstPoint.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			firstConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					firstPoint.setVisibility(View.GONE);
					spUtil.setIsFirstOrderPoint(false);
				}
			});
		} else {
			firstPoint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The cursor is the time of the last loaded order. With an empty list it falls back to
		// "0", and the first page is fetched.
		lasttime= ordersList.isEmpty() ? "0" : ordersList.get(ordersList.size() - 1).getTime();
		initData(lasttime );
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		adapter.judge = true;
		// Load more is turned back on here because an empty later page turns it off.
		mAbPullToRefreshView.setLoadMoreEnable(true);
		initData("0");
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.my_join_togeter);
		// 设置进度条的样式
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getFooterView()
				.setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getHeaderView()
				.setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.rotate_loading_github));
	}

	public void initData(final String lastTime) {
		AbRequestParams params = new AbRequestParams(this);
		params.put("lasttime", lastTime);
		AbHttpUtil.getInstance(this).post("http://api.shop.example/app/orders/index", params, new AbMapHttpResponseListener() {
			
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				mAbPullToRefreshView.onFooterLoadFinish();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				// Closes the progress dialog shown in onResume, whichever way the request ended.
				AbDialogUtil.removeDialog(MyOrderActivity.this);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}
			
			@Override
			public void onSuccess(int statusCode, Map<String, Object> result) {
				
				if (result.get("result").equals("0000")) {
					data = new Order();
					
					//处理全部数据
					data = JSONObject.parseObject(result.get("data") + "", Order.class);
					
					adapter.setButtons(data.getButtons(),result.get("now")+"", data.getCancelRemarks());
					
					moneyView.setText(data.getWallet());
					// The wallet area in the title bar starts invisible and is revealed by the
					// first successful response.
					setRightView();
					List<Orders> nList = data.getOrders();
					// 如果是第一次加载数据
					if (lastTime.equals("0")) {

						if (nList.size() > 0) {
							ordersList.clear();
							ordersList.addAll(nList);
							adapter.notifyDataSetChanged();
						}
					} else {
						// 加载更多数据
						if (nList.size() > 0) {
							
							ordersList.addAll(nList);
							adapter.notifyDataSetChanged();
						} else {
							// An empty later page means the end of the list, so footer loads stay
							// off until the next header refresh.
							showToast("没有更多了");
							//禁用加载更多
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}
					}
				} else {
					showToast(result.get("msg")+"");
				}

			}

		});
	}

	@Override
	public void onBackPressed() {
		// A popup opened by the adapter is dismissed first; only when none is showing does back
		// leave the screen.
		if (null != adapter.getPopupWindow() && adapter.getPopupWindow().isShowing()) {
			adapter.getPopupWindow().dismiss();
		}else	
		super.onBackPressed();
	}

	@Override
	protected void initHeader() {
		myTitleBar = new TitleBar(this, "我的订单");
		myTitleBar.showBackButton();
		AbTitleBar titleBar = myTitleBar.getTitleBar();
		View rightView = LayoutInflater.from(this).inflate(R.layout.order_head_right, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		titleBar.getRightLayout().setLayoutParams(params);
		// 清除右边控件并添加一个
		titleBar.clearRightView();
		titleBar.addRightView(rightView);
		// 初始隐藏
		titleBar.getRightLayout().setVisibility(View.INVISIBLE);
		// Tapping the balance opens the wallet screen. The area stays invisible until setRightView
		// runs after a successful load.
		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent  =  new  Intent(MyOrderActivity.this ,MoneryActivity.class);
				startActivity(intent);

			}
		});
		myTitleBar.center();

		moneyView = (TextView) rightView.findViewById(R.id.all_money);
	}

	void setRightView() {
		AbTitleBar titleBar = myTitleBar.getTitleBar();
		titleBar.getRightLayout().setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume shows a progress dialog and reloads the first page, which picks up changes
		// made while the screen was paused; onFinish removes the dialog.
		AbDialogUtil.showMyProgressNobgDialog(this, "");
		initData("0");
		
		MobclickAgent.onResume(this);
		// The stored in-order flag is 1 while this screen is in the foreground and is reset to 0
		// in onPause.
		spUtil.setInOrder(1);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		spUtil.setInOrder(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(orderReceiver);
		unregisterReceiver(pReceiver);
		unregisterReceiver(payInReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 300 from a started screen shows a notice, which cannot be cancelled, that
		// the delivery details were changed.
		if (resultCode == 300) {
			CustomAlertDialog cDialog = new CustomAlertDialog.Builder(this).setTitle("", "修改配送信息成功").setOperateOne("关闭").setOperateOneListener(new CustomAlertDialog.Builder.OperateOneListener() {
				
				@Override
				public void click() {
				}
			}).create();
			
			cDialog.setCancelable(false);
			cDialog.show();
		}
	}

	private class OrderReceiver extends BroadcastReceiver {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			
			//更改后的ordersList
			List<Orders> shopOrderList = (List<Orders>) intent.getSerializableExtra("shopOrderList");
			
			//找到更改后的订单，并把ordersList中对应的订单替换
			for (int i = 0; i < ordersList.size(); i++) {
				// Each loaded order is matched by id against the broadcast list and replaced at
				// the same index, so the row order is kept. For example, ids A, B, C with an
				// update for B become A, B', C. Broadcast orders that are not loaded are ignored.
				for (Orders newShopOrder: shopOrderList) {
					if (ordersList.get(i).getId().equals(newShopOrder.getId())) {
						ordersList.remove(i);
						ordersList.add(i, newShopOrder);
					}
				}
			}
			
			adapter.setDataList(ordersList);
			adapter.notifyDataSetChanged();
			spUtil.setOrderPoint(false);
		}
		
	}
	
	private class PayMyOrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String money = intent.getStringExtra("money");
			
			DecimalFormat df = new DecimalFormat("0.00");
			
			// Adds the paid amount to the stored balance and formats it with two decimals. For
			// example, money "5.5" and a stored "10" give "15.50", shown as "15.50元". A value that
			// is not a number makes parseFloat throw.
			String fMoney = df.format(Float.parseFloat(money) + Float.parseFloat(spUtil.getMyMoney()));
			
			spUtil.setMyMoney(fMoney);
			MyOrderActivity.moneyView.setText(fMoney + "元");
		}
		
	}
	
	private class PayInReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any pay callback broadcast refetches the first page, which replaces the shown orders
			// when it is non-empty.
			initData("0");
			
		}
		
	}
	
}
