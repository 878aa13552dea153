/*
 * Stand-in for the Baidu Map SDK's Projection. The map's centre is the middle of the MapView, and
 * a pixel spans 360 / (256 * 2^zoom) degrees both ways.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final View mView;
	private final MapStatus mStatus;

	Projection(View view, MapStatus status) {
		mView = view;
		mStatus = status;
	}

	public LatLng fromScreenLocation(Point point) {
		double degrees = 360 / (256 * Math.pow(2, mStatus.zoom));
		return new LatLng(mStatus.target.latitude - (point.y - mView.getHeight() / 2) * degrees,
				mStatus.target.longitude + (point.x - mView.getWidth() / 2) * degrees);
	}
}
