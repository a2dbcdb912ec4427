/*
 * Loads the community shop's categories and goods and shows them as a category list on the left
 * and a pinned-header goods list on the right. initData posts the stored community id; on success
 * the data is parsed into SuperShop1, its shop info is kept in a static field, and setData
 * flattens the sale map into leftData (category names), rightData (goods per category) and nums
 * (each category's first row in the right list). A left click selects a category and scrolls the
 * right list to it. onResume refreshes the cart badge from the locally stored cart.
 */
package com.evbevan.www.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.ShopLeftAdapter;
import com.evbevan.www.adapter.ShopRightAdapter;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.ShopInfo;
import com.evbevan.www.bean.SuperShop1;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.service.BuyService;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.loading.LoadingView;
import com.evbevan.www.widget.pinned.PinnedHeaderListView;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区便利店
 */
@SuppressLint({ "ResourceAsColor", "UseSparseArrays" })
public class SuperShopActivity extends BaseActivity {
	private ListView leftListView;
	public static PinnedHeaderListView rightListView;
	private ShopLeftAdapter lAdapter;
	private ShopRightAdapter rAdapter;
	// Start row of each category in the right list, indexed like leftData; refilled by setData.
	public static List<Integer> nums;
	private List<String> leftData;
	// One list of goods maps per category, in leftData order; the adapters hold this same list, so
	// it is cleared and refilled rather than replaced.
	private List<List<Map<String, Object>>> rightData;

	// A LinkedHashMap keeps the categories in the order they were parsed, which leftData,
	// rightData and nums all follow.
	private LinkedHashMap<String, Object> sMap;

	private SuperShop1 superShop = null;

	public static ShopInfo shopInfo;

	private TitleBar titleBar;

	LoadingView mLoading;

	RelativeLayout conLayout;

	public static SuperShopActivity instance = null;

	public static PopupWindow pw;

	@AbIocView(id = R.id.car_layout) RelativeLayout carLayout;

	@AbIocView(id = R.id.main_notice_num) TextView carShopNum;//购物车中商品个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The static instance, right list, nums and shop info are shared through the class, not
		// per screen.
		instance = this;

		nums = new ArrayList<Integer>();
		leftData = new ArrayList<String>();
		rightData = new ArrayList<List<Map<String, Object>>>();

		// Both adapters wrap the lists created just above, so setData only has to refill them and
		// notify.
		lAdapter = new ShopLeftAdapter(this, leftData);
		rAdapter = new ShopRightAdapter(this, rightData, leftData);

		leftListView.setAdapter(lAdapter);
		rightListView.setAdapter(rAdapter);
		initData();
	}

	@Override
	protected void initData() {
		AbRequestParams params = new AbRequestParams(this);
		params.put("ciid", spUtil.getCiid() + "");
		AbHttpUtil.getInstance(this).post(
				"http://app.community.example/app/shop/index", params,
				new AbMapHttpResponseListener() {
					public void onStart() {
					}

					public void onSuccess(int statusCode,
							Map<String, Object> result) {
						// Parsing the text of data; when it yields null nothing is updated and the
						// loading view stays visible.
						superShop = JSONObject.parseObject("" + result.get("data"),
								SuperShop1.class);
						if (superShop != null) {
							shopInfo = superShop.getShopInfo();
							sMap = superShop.getSaleCommodityList();
							setData();
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2015 is handled: it rebuilds the content view, gives the new lists their
		// adapters and loads the shop again. requestCode is not checked.
		switch (resultCode) {
		case 2015:
			initView();
			leftListView.setAdapter(lAdapter);
			rightListView.setAdapter(rAdapter);
			initData();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setData() {
		leftData.clear();
		rightData.clear();

		nums.clear();
		// Each value must be a map with a name and a commodityList; nums gets a running total of
		// rows. Example: categories with 3 and 2 goods give nums [4, 7], each count including one
		// header row.
		for (Map.Entry<String, Object> entry : sMap.entrySet()) {
			Map<String, Object> map = (Map<String, Object>) entry.getValue();
			String kindName = map.get("name") + "";
			List<Map<String, Object>> list = (List<Map<String, Object>>) map
					.get("commodityList");
			Integer count = 0;
			if (nums.size() > 0) {
				count = nums.get(nums.size() - 1);
			}
			nums.add(count + list.size() + 1);
			rightData.add(list);
			leftData.add(kindName);
		}

		// 每个分类在右侧列表中的起始位置
		nums.add(0, 0);
		// The last running total is the row after the final category, not a start, so it is
		// dropped. Example: [4, 7] becomes [0, 4, 7] and then [0, 4]; an empty map gives [0] and
		// then an empty list.
		nums.remove(nums.size() - 1);
		lAdapter.notifyDataSetInvalidated();
		rAdapter.notifyDataSetInvalidated();
		// Replaces the loading view with the content once the lists are filled.
		mLoading.setVisibility(View.GONE);
		conLayout.setVisibility(View.VISIBLE);

	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.shop_detail1);
		leftListView = (ListView) findViewById(R.id.left_listview);
		rightListView = (PinnedHeaderListView) findViewById(R.id.right_listview);
		leftListView.setOnItemClickListener(new LeftItemClickListener());
		mLoading = (LoadingView) findViewById(R.id.loading_layout);
		conLayout = (RelativeLayout) findViewById(R.id.con_layout);
		
		// The cart entry is shown here and opens ShopCartActivity when tapped.
		carLayout.setVisibility(View.VISIBLE);
		carLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(SuperShopActivity.this, ShopCartActivity.class);
				startActivity(intent);
			}
		});
	}

	private class LeftItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		// 选中左侧分类，并将右侧列表滚动到该分类
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			lAdapter.setSelectPosition(position);
			// nums holds the header row of each category, so with the example above position 1
			// scrolls to row 4.
			rightListView.setSelection(nums.get(position));
		}
	}

	// 重写该方法，设置标题
	@Override
	protected void initHeader() {
		titleBar = new TitleBar(this, "社区便利店");
		titleBar.showBackButton();
		titleBar.showSearch();
		// 设置中间的位置
		titleBar.center();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		// Runs on every resume, so the badge reflects items added to the cart on other screens.
		shopNum();
		
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	// Shows the number of Commodity entries stored by BuyService on the badge, or hides the badge
	// when there are none.
	public void shopNum() {		
		
		List<Commodity> shopList = BuyService.getInstance(this).seleteAll();
		
		if (shopList.size() > 0) {
			carShopNum.setText("" + shopList.size());
			carShopNum.setVisibility(View.VISIBLE);
		} else {
			carShopNum.setVisibility(View.GONE);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
