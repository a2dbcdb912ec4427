/*
 * Lists the pickup stations handed in by the caller under the "pdList" extra and makes no network
 * request.
 */
package com.evbevan.www.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.evbevan.www.R;
import com.evbevan.www.adapter.AddressSelfListAdapter;
import com.evbevan.www.bean.PackageDeliver;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择自提站点
 * 
 * 
 */
public class AddressSelfListActivity extends BaseActivity {

	private AddressSelfListAdapter mAdapter;
	@AbIocView(id = R.id.address_list)
	ListView mListView;

	/**
	 * Filled once from the intent in onCreate and shared with the adapter.
	 */
	private List<PackageDeliver> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.activity_address_self_list);
		dataList = new ArrayList<PackageDeliver>();
		mAdapter = new AddressSelfListAdapter(this, dataList);
		mListView.setAdapter(mAdapter);

		// The caller must put a serializable List of PackageDeliver under "pdList"; the unchecked
		// cast and addAll depend on it.
		dataList.addAll((List<PackageDeliver>)getIntent().getSerializableExtra("pdList"));
		// The adapter was bound while the list was still empty, so it must be told that rows were
		// added.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initHeader() {
		super.initHeader();

		TitleBar bar = new TitleBar(this, "选择自提站点");
		bar.showBackButton();
		bar.center();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
