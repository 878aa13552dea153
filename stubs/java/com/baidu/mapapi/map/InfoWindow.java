/*
 * Stand-in for the Baidu Map SDK's InfoWindow: a view shown over the map (BaiduMap.showInfoWindow
 * puts it into the MapView, where a run can find and click its buttons).
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;

	public InfoWindow(View view, LatLng position, int yOffset) {
		// The position and yOffset are dropped here, unlike the SDK, which shows the view above
		// that position, raised by yOffset pixels.
		this.view = view;
	}
}
