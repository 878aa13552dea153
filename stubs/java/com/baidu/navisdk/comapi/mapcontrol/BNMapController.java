/*
 * Stand-in for the Baidu Navi SDK's BNMapController: the navigation map and its observers. No map
 * is drawn: screen pixel (x, y) stands for the GeoPoint (longitudeE6 x, latitudeE6 y).
 * A run taps the map with performSingleTap(event), which tells every observer.
 */
package com.baidu.navisdk.comapi.mapcontrol;

import java.util.ArrayList;
import java.util.List;

import android.view.MotionEvent;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

public class BNMapController {

	private static final BNMapController sInstance = new BNMapController();

	private final MapController mMapController = new MapController();
	private final List<BNMapObserver> mObservers = new ArrayList<BNMapObserver>();

	public static BNMapController getInstance() {
		return sInstance;
	}

	public MapController getMapController() {
		return mMapController;
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return new GeoPoint(x, y);
	}

	public void addObserver(BNMapObserver observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void deleteObserver(BNMapObserver observer) {
		mObservers.remove(observer);
	}

	/** A single tap on the navigation map. */
	public void performSingleTap(MotionEvent event) {
		for (BNMapObserver observer : new ArrayList<BNMapObserver>(mObservers)) {
			observer.onSingleTap(event);
		}
	}
}
