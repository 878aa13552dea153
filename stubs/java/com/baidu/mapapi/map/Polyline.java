/* Stand-in for the Baidu Map SDK's Polyline: a line through points, as the route overlay draws it. */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class Polyline extends Overlay {

	private final List<LatLng> mPoints;

	Polyline(List<LatLng> points) {
		mPoints = points;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
