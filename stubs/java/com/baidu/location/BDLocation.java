// Stand-in for the Baidu location SDK's location fix.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	/**
	 * Never set here; getters give zero or null.
	 */
	private double latitude;
	private double longitude;
	private int locType;
	private String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
