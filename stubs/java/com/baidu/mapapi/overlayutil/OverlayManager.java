/*
 * Stand-in for the overlay helper OverlayManager that Baidu map apps carry: puts a group of
 * overlays onto a BaiduMap and takes the map's marker taps for them. The map is kept private, so a
 * subclass's own mBaiduMap is not shadowed.
 */
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

public abstract class OverlayManager implements OnMarkerClickListener {

	private final BaiduMap mMap;
	final List<Overlay> mOverlays = new ArrayList<Overlay>();

	OverlayManager(BaiduMap map) {
		mMap = map;
	}

	abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		for (Overlay overlay : mOverlays) {
			overlay.remove();
		}
		mOverlays.clear();
		for (OverlayOptions options : getOverlayOptions()) {
			mOverlays.add(mMap.addOverlay(options));
		}
	}

	/** Centres the map on the middle of this group's markers. */
	public void zoomToSpan() {
		// The zoom is left as it was, unlike the usual helper, which also changes the zoom so that
		// every marker fits in view.
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (Overlay overlay : mOverlays) {
			if (overlay instanceof Marker) {
				LatLng p = ((Marker) overlay).getPosition();
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLon = Math.min(minLon, p.longitude);
				maxLon = Math.max(maxLon, p.longitude);
			}
		}
		if (minLat <= maxLat) {
			mMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2)));
		}
	}
}
