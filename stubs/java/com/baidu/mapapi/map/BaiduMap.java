/*
 * Stand-in for the Baidu Map SDK's BaiduMap: keeps the overlays (markers, lines), the shown info
 * window, the status (centre, zoom) and the listeners. A status change (setMapStatus,
 * animateMapStatus) reaches the status listener through the main looper.
 * A run "tells" it what a user does with:
 *   performMarkerClick(marker)  a tap on a marker (getOverlays() lists them),
 *   performMapClick(latLng)     a tap on the map elsewhere,
 *   animateMapStatus(update)    a pan or a zoom.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12);
	private float mMaxZoom = 21;
	private float mMinZoom = 3;
	private OnMapClickListener mMapClickListener;
	private OnMapStatusChangeListener mStatusListener;
	private OnMarkerClickListener mMarkerClickListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlay.map = this;
		mOverlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
		overlay.map = null;
	}

	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.map = null;
		}
		mOverlays.clear();
		hideInfoWindow();
	}

	/** The overlays now on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		if (window.view.getParent() instanceof ViewGroup) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		mInfoWindow = window;
		mView.addView(window.view);
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow.view);
			mInfoWindow = null;
		}
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		LatLng target = update.target != null ? update.target : mStatus.target;
		float zoom = update.zoom != null ? Math.max(mMinZoom, Math.min(mMaxZoom, update.zoom)) : mStatus.zoom;
		final MapStatus status = mStatus = new MapStatus(target, zoom);
		final OnMapStatusChangeListener listener = mStatusListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onMapStatusChangeStart(status);
					listener.onMapStatusChange(status);
					listener.onMapStatusChangeFinish(status);
				}
			});
		}
	}

	/**
	 * The SDK moves the map to the new status over an animation; this stub jumps to it at once,
	 * exactly as setMapStatus does.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		mMaxZoom = max;
		mMinZoom = min;
	}

	public Projection getProjection() {
		return new Projection(mView, mStatus);
	}

	public void setBuildingsEnabled(boolean enabled) {
		// no buildings are drawn
	}

	public void setMyLocationEnabled(boolean enabled) {
		// no location layer is drawn
	}

	public void setMyLocationData(MyLocationData data) {
		// no location layer is drawn
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/** A tap on a marker of this map: the marker click listener's answer, false without one. */
	public boolean performMarkerClick(Marker marker) {
		return mMarkerClickListener != null && mOverlays.contains(marker)
				&& mMarkerClickListener.onMarkerClick(marker);
	}

	/** A tap on the map away from markers. */
	public void performMapClick(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}
}
