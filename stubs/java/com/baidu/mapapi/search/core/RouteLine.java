/* Stand-in for the Baidu Map SDK's RouteLine: the points a route passes and its length in metres. */
package com.baidu.mapapi.search.core;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {

	private final List<LatLng> mPoints;
	private final int mDistance;

	protected RouteLine(List<LatLng> points, int distance) {
		mPoints = points;
		mDistance = distance;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getDistance() {
		return mDistance;
	}
}
