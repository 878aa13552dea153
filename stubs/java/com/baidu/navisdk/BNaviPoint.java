/* Stand-in for the Baidu Navi SDK's BNaviPoint: a navigation start or end. */
package com.baidu.navisdk;

public class BNaviPoint {

	public enum CoordinateType {
		BD09_MC
	}

	final double longitude;
	final double latitude;
	final String name;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType type) {
		// The coordinate type is dropped here, unlike the SDK's point, which keeps it.
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
	}
}
