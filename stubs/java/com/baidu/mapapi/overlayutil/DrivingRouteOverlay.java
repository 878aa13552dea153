/*
 * Stand-in for the overlay helper DrivingRouteOverlay that Baidu map apps carry: draws a driving
 * route as its line plus a start and an end marker with the icons getStartMarker() and
 * getTerminalMarker() give.
 */
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends OverlayManager {

	private DrivingRouteLine mRoute;

	public DrivingRouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(DrivingRouteLine route) {
		mRoute = route;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRoute != null) {
			List<LatLng> points = mRoute.getPoints();
			options.add(new PolylineOptions().points(points));
			options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
			options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()));
		}
		return options;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
