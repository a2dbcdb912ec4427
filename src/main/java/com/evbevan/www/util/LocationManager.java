/*
 * Gets one usable location fix from the Baidu location client and saves it to shared preferences.
 * initLocation configures the client, registers a listener, starts it and requests a location. The
 * first GPS, network or offline fix saves the coordinates, stops the client and calls
 * LocationDone.
 */
package com.evbevan.www.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {
	//百度定位客户端
	private LocationClient locationClient;
	//百度定位模式设置
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Scan interval in milliseconds, so requests repeat until a fix is accepted.
	 */
	private static final int UPDATE_TIME = 900;//更新时间
	/**
	 * Static, and replaced by each constructor call.
	 */
	public static SharePreferenceUtil spUtil = null;
	private Context context;
	
	public LocationManager(Context context) {
		this.context = context;
		spUtil = SharePreferenceUtil.getInstance(context);
	}
	/** 
	 * @Title: initLocation 
	 * @Description: 初始化定位
	 */
	public void initLocation(LocationDone locDone) {  
		// A new client is created on every initLocation call.
		locationClient = new LocationClient(context); 
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); //设置坐标系
		option.setProdName("ZKLJ");   //设置产品线名称
		option.setScanSpan(UPDATE_TIME);    //设置定位间隔
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location or a failed lookup is ignored. The client keeps running and locDone
				// is not called.
				if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation
						|| location.getLocType() == BDLocation.TypeOffLineLocation)) {
					spUtil.setLatitude(location.getLatitude() + "");
					spUtil.setLongitude(location.getLongitude() + "");
					// Only network fixes update the stored address.
					if(location.getLocType() == BDLocation.TypeNetWorkLocation) {
						spUtil.setAdress(location.getAddrStr());
					} 
					// Stopping before the callback ends the periodic scanning, so the callback
					// runs once per accepted fix.
					locationClient.stop();
					locDone.getLocationSuccess();
				}
			}
		});
		locationClient.start();
		if(locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
		}
	}
	
	public interface LocationDone {
		public void getLocationSuccess();
	}
}
