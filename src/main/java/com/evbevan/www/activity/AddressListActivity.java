/*
 * Shows the member's saved delivery addresses, which are fetched from the server, and offers an
 * add button in the title bar. The list and adapter are created once in onCreate and share one
 * list instance. onResume calls getData, which empties that list and refills it from the response.
 * Because of this, the list reloads on first display and again whenever the user comes back from
 * the add-address screen.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.evbevan.www.R;
import com.evbevan.www.adapter.AddressListAdapter;
import com.evbevan.www.bean.MemberAddress;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.ab.view.titlebar.AbTitleBar;
import com.evbevan.www.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收货地址列表
 * 
 * 
 */
public class AddressListActivity extends BaseActivity {

	/**
	 * Shares the dataList instance, so any change to the list must be followed by
	 * notifyDataSetChanged before it shows on screen.
	 */
	private AddressListAdapter mAdapter;
	@AbIocView(id = R.id.address_list)
	ListView mListView;

	/**
	 * Only ever cleared and refilled, never replaced, because the adapter keeps this same
	 * reference.
	 */
	private List<MemberAddress> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.activity_address_list);
		dataList = new ArrayList<MemberAddress>();
		mAdapter = new AddressListAdapter(this, dataList);
		mListView.setAdapter(mAdapter);

	}

	@Override
	protected void initHeader() {
		super.initHeader();
		TitleBar bar = new TitleBar(this, "管理收货信息");

		AbTitleBar tBar=bar.getTitleBar();
		// The inflated view becomes the title bar's right-hand action; tapping it opens
		// MemberAddressActivity, and returning triggers a reload through onResume.
		View addressResView=LayoutInflater.from(this).inflate(R.layout.shop_add_right_address, null);
		addressResView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AddressListActivity.this, MemberAddressActivity.class);
				startActivity(intent);
			}
		});
		tBar.addRightView(addressResView);
		
		bar.showBackButton();
		bar.center();

	}

	
	void getData() {
		// Clears old rows and redraws before the request starts, so stale or duplicate addresses
		// do not remain while the new data loads.
		dataList.clear();
		mAdapter.notifyDataSetChanged();
		AbDialogUtil.showMyProgressDialog(this, "加载中...");
		AbRequestParams params = new AbRequestParams(this);
		AbHttpUtil.getInstance(this).post(
				"http://app.shop.example/app/order-related/addresses",
				params, new AbMapHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode,
							Map<String, Object> map) {
						// Concatenating with "" turns a missing result into the text "null", which
						// falls to the failure toast instead of throwing; only "0000" counts as
						// success.
						if ("0000".equals("" + map.get("result"))) {
							// The "data" value is parsed as a JSON array of MemberAddress; for
							// example, an array of two objects appends two rows.
							dataList.addAll(JSONArray
									.parseArray("" + map.get("data"),
											MemberAddress.class));
							mAdapter.notifyDataSetChanged();
						} else {
							showToast("获取失败,请稍后重试");
						}

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the progress dialog is always
						// dismissed.
						AbDialogUtil.removeDialog(AddressListActivity.this);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, including the first one after onCreate.
		getData();
	}

	@Override
	protected void onDestroy() {
		setResult(300);
		super.onDestroy();
	}
}
