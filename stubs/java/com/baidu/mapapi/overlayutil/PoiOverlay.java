/*
 * Stand-in for the overlay helper PoiOverlay that Baidu map apps carry: one marker (titled with the
 * point's name) per found point; a tap on the i-th marker calls onPoiClick(i).
 */
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

public class PoiOverlay extends OverlayManager {

	private PoiResult mResult;

	public PoiOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(PoiResult result) {
		mResult = result;
	}

	public PoiResult getPoiResult() {
		return mResult;
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mResult != null) {
			for (PoiInfo poi : mResult.getAllPoi()) {
				// The usual helper gives each of these markers a numbered icon; here the icon
				// stays null and only the title is set.
				options.add(new MarkerOptions().position(poi.location).title(poi.name));
			}
		}
		return options;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		int index = mOverlays.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
