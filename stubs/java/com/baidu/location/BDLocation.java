/* Stand-in for the Baidu Location SDK's BDLocation: one position fix. A run makes one for LocationClient.setLocation. */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;
	/** Failed fixes: no permission or no position source, no network, the location server's error. */
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeServerError = 167;

	private final double mLatitude;
	private final double mLongitude;
	private final int mLocType;
	private final String mCity;
	private final String mAddrStr;

	/**
	 * Takes all values at once and has no setters, unlike the Baidu SDK's BDLocation.
	 */
	public BDLocation(double latitude, double longitude, int locType, String city, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mLocType = locType;
		mCity = city;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getLocType() {
		return mLocType;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
