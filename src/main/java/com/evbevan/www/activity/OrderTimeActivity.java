/*
 * Lets the user pick a delivery time from a today or tomorrow grid and returns it to the caller.
 * The incoming hasLongTime extra picks the starting tab and is the time the adapter highlights.
 * Choosing a slot or pressing confirm finishes with result code 200 and a hasLongTime extra. When
 * no time is selected, today's first label is also sent as a time extra. titleCheck holds the
 * current tab as the string 0 or 1 and decides which list the adapter and the item click read.
 */
package com.evbevan.www.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.evbevan.www.R;
import com.evbevan.www.adapter.OrderTimeAdapter;
import com.evbevan.www.adapter.OrderTimeTitleAdapter;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class OrderTimeActivity extends BaseActivity {

	@AbIocView(id = R.id.m_gridview)
	GridView mGridview;
	@AbIocView(id = R.id.m_title_gridview)
	GridView mTitleGridview;
	@AbIocView(id = R.id.confirm)
	Button confirm;
	private List<Map<String, Object>> todayList;
	private List<Map<String, Object>> tomrowList;
	private String hasLongTime = "";
	// 日期列表标题
	private List<Map<String, Object>> tOrderList;
	private OrderTimeAdapter mOrderAdapter;
	private OrderTimeTitleAdapter tAdapter;
	
	// Set to the most recently created instance in onCreate.
	public static OrderTimeActivity instance;
	private String titleCheck = "0";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		instance = this;
		// A missing extra becomes an empty string, which means no time is chosen and the today tab
		// is selected.
		hasLongTime = getIntent().getStringExtra("hasLongTime") == null ? ""
				: getIntent().getStringExtra("hasLongTime");
		if (hasLongTime.equals("")) {
			titleCheck = "0";
		} else {
			/**
			 * 判断开始时间与当前日期
			 */
			Date date = new Date(Long.parseLong(hasLongTime));
			// Compares Date.getDay weekday numbers as strings. The same weekday as now selects
			// today (0); any other weekday selects tomorrow (1).
			if ((date.getDay() + "").equals(new Date().getDay() + "")) {
				titleCheck = "0";
			} else {
				titleCheck = "1";
			}
		}
		todayList = new ArrayList<Map<String, Object>>();
		tomrowList = new ArrayList<Map<String, Object>>();
		tOrderList = new ArrayList<Map<String, Object>>();
		// The adapter starts on the list matching titleCheck; the title grid later swaps lists
		// with setList.
		mOrderAdapter = new OrderTimeAdapter(this, titleCheck.equals("0") ? todayList : tomrowList);
		mOrderAdapter.setHasLongTime(hasLongTime);
		mGridview.setAdapter(mOrderAdapter);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (titleCheck.equals("0")) {// 今天
					// The slot's time value comes from whichever list the current tab shows. It is
					// highlighted and then returned to the caller before finishing.
					hasLongTime =todayList.get(arg2).get("time") + "";
				} else {// 明天
					hasLongTime = tomrowList.get(arg2).get("time") + "";
				}
				mOrderAdapter.setHasLongTime(hasLongTime);
				mOrderAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("hasLongTime", hasLongTime);
				// If the chosen slot has an empty time, today's first label is sent as the time
				// extra.
				if(AbStrUtil.isEmply(hasLongTime)){
					intent.putExtra("time", todayList.get(0).get("label")+"");
				}
				setResult(200, intent);
				finish();
			}
		});
		initTimeTitle();// 加载头部标题
	}

	private void initTimeTitle() {
		// Builds exactly two title entries, index 0 for today and index 1 for tomorrow, matching
		// the two values titleCheck takes.
		for (int i = 0; i < 2; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			Date today = new Date();
			Calendar c = new GregorianCalendar();
			c.setTime(today);
			if (i == 0) {
				map.put("timeTitle", "今天");
			} else if (i == 1) {
				map.put("timeTitle", "明天");
			}
			tOrderList.add(map);
		}
		tAdapter = new OrderTimeTitleAdapter(this, tOrderList);
		tAdapter.setTitleCheck(titleCheck);
		mTitleGridview.setAdapter(tAdapter);
		mTitleGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position becomes the tab string, so position 1 stores 1 and switches
				// the time grid to tomrowList.
				titleCheck=arg2+"";
				// 设置选择效果
				tAdapter.setTitleCheck(titleCheck);
				tAdapter.notifyDataSetChanged();
				if (arg2 == 0) {
					mOrderAdapter.setList(todayList);
				} else {
					mOrderAdapter.setList(tomrowList);
				}
				mOrderAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.m_order_time);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("hasLongTime", hasLongTime);
				// The size check keeps get(0) from failing when today's list is empty.
				if(AbStrUtil.isEmply(hasLongTime) && todayList.size() > 0){
					intent.putExtra("time", todayList.get(0).get("label")+"");
				}
				setResult(200, intent);
				finish();
			}
		});
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "预约送达时间");
		titleBar.showBackButton();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
