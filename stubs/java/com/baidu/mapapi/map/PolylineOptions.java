/* Stand-in for the Baidu Map SDK's PolylineOptions (used by the route overlay helper). */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {

	private List<LatLng> mPoints;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	@Override
	Overlay create() {
		return new Polyline(mPoints);
	}
}
