/*
 * Animates a map point in and out: a temporary Button is placed on the MapView at lat/lon and
 * scaled from zero to full size (appear) or from full size to zero (disappear). When the scale
 * ends, onAnimationEnd either swaps the button for a real Marker overlay or just removes it.
 * Callers set the coordinates, count, drawable, title, bundle and map view first, then call a
 * create method, which stores the Context that the matching delete method later reuses. The flags
 * isOut and isParkerLevel record which of the four entry points ran last, so onAnimationEnd picks
 * the matching branch for the count-labelled or the icon-only variant.
 */
package com.qualeza.android.bocheke.Listener;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

public class MapAnimationListener implements Animation.AnimationListener {

	/**
	 * Both scales pivot on the button's centre (0.5, 0.5 relative to self); animationOut grows 0→1
	 * and animationIn shrinks 1→0.
	 */
	private ScaleAnimation animationOut;
	private ScaleAnimation animationIn;
	private Button buttonIn;
	private Button buttonOut;
	private double lat, lon;
	private int parkNums;
	private Context mContext;
	private MapView mMapView;
	private int drawableId;
	private Marker mMarker;
	private String title;

	public MapAnimationListener() {
		isOut = true;
		animationOut = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animationIn = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	/**
	 * Registered on both animations, so the branch taken depends only on the flags left by the
	 * most recent create or delete call.
	 */
	@Override
	public void onAnimationEnd(Animation arg0) {
		if(!isParkerLevel){
			if (isOut) {
				// A fresh Button with the same count text and background is rendered to a bitmap,
				// so the resting marker looks like the animated button.
				Button buttons = new Button(mContext);
				buttons.setText(String.valueOf(parkNums));
				buttons.setTextColor(Color.WHITE);
				buttons.setBackgroundResource(drawableId);
				OverlayOptions ooEnd = new MarkerOptions()
						.position(new LatLng(lat, lon))
						.icon(BitmapDescriptorFactory.fromView(buttons))
						.zIndex(0).anchor(0.5f, 0.5f).title(title);
				// The marker is kept so a later delete call can remove it, and only then is the
				// growing button taken off the map.
				mMarker = (Marker) (mMapView.getMap().addOverlay(ooEnd));
				mMapView.removeView(buttonOut);
			} else {
				mMapView.removeView(buttonIn);
			}
		}else{
			if (isOut) {
				// The icon-only variant uses the drawable directly and attaches parkerBundle as
				// extra info, which stays null unless setParkerBundle was called.
				OverlayOptions ooA = new MarkerOptions()
				.position(new LatLng(lat, lon)).icon(BitmapDescriptorFactory.fromResource(drawableId))
				 .extraInfo(parkerBundle).draggable(false);
				
				mMarker = (Marker) (mMapView.getMap().addOverlay(ooA));
				mMapView.removeView(buttonOut);
			} else {
				
				mMapView.removeView(buttonIn);
				mMapView.getMap().hideInfoWindow();
				
			}
		}
	}

	public boolean isOut() {
		return isOut;
	}

	public void setOut(boolean isOut) {
		this.isOut = isOut;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getParkNums() {
		return parkNums;
	}

	public void setParkNums(int parkNums) {
		this.parkNums = parkNums;
	}

	public MapView getmMapView() {
		return mMapView;
	}

	public void setmMapView(MapView mMapView) {
		this.mMapView = mMapView;
	}

	/**
	 * True after a create call and false after a delete call.
	 */
	private boolean isOut = true;

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Must run before deleteMarkerPoi, since mContext is stored only here and in
	 * createMarkerParkPoi.
	 */
	public void createMarkerPoi(Context mContext, long durations) {
		this.mContext = mContext;
		isOut = true;
		isParkerLevel = false;
		LatLng llStart = new LatLng(lat, lon);
		MapViewLayoutParams.Builder mmBuilder = new MapViewLayoutParams.Builder();
		mmBuilder.position(llStart)
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).align(4, 32);
		MapViewLayoutParams params = mmBuilder.build();
		buttonOut = new Button(mContext);
		buttonOut.setTextColor(Color.WHITE);
		buttonOut.setText(String.valueOf(parkNums));
		buttonOut.setBackgroundResource(drawableId);
		animationOut.setDuration(durations);
		animationIn.setFillAfter(true);
		buttonOut.setAnimation(animationOut);
		animationOut.setAnimationListener(this);
		// Adding the view with the animation attached starts it, and this listener then receives
		// onAnimationEnd.
		mMapView.addView(buttonOut, params);
	}

	/**
	 * The existing overlay marker is removed at once, and a shrinking button is drawn in its place
	 * at the same position.
	 */
	public void deleteMarkerPoi(long durations) {
		isOut = false;
		isParkerLevel = false;

		LatLng llStart = new LatLng(lat, lon);

		if (mMarker != null) {
			mMarker.remove();
		}

		MapViewLayoutParams.Builder mmBuilder = new MapViewLayoutParams.Builder();
		mmBuilder.position(llStart)
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).align(4, 32);
		MapViewLayoutParams params = mmBuilder.build();
		buttonIn = new Button(mContext);
		buttonIn.setTextColor(Color.WHITE);
		buttonIn.setText(String.valueOf(parkNums));
		buttonIn.setBackgroundResource(drawableId);
		animationIn.setDuration(durations);
		animationIn.setFillAfter(true);
		buttonIn.setAnimation(animationIn);
		animationIn.setAnimationListener(this);
		mMapView.addView(buttonIn, params);
	}
	
	/**
	 * Selects the icon-only branch in onAnimationEnd, set by the two ParkPoi methods.
	 */
	private boolean isParkerLevel = false;
	
	/**
	 * Like createMarkerPoi, but the button has no count text and uses a different vertical
	 * alignment value.
	 */
	public void createMarkerParkPoi(Context mContext, long durations) {
		this.mContext = mContext;
		isOut = true;
		isParkerLevel = true;
		LatLng llStart = new LatLng(lat, lon);
		MapViewLayoutParams.Builder mmBuilder = new MapViewLayoutParams.Builder();
		mmBuilder.position(llStart)
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).align(4, 16);
		MapViewLayoutParams params = mmBuilder.build();
		buttonOut = new Button(mContext);
		buttonOut.setBackgroundResource(drawableId);
		animationOut.setDuration(durations);
		animationIn.setFillAfter(true);
		buttonOut.setAnimation(animationOut);
		animationOut.setAnimationListener(this);
		mMapView.addView(buttonOut, params);
	}

	private Bundle parkerBundle = null;
	
	public void deleteMarkerParkPoi(long durations) {
		isOut = false;
		isParkerLevel = true;
		LatLng llStart = new LatLng(lat, lon);

		if (mMarker != null) {
			mMarker.remove();
		}

		MapViewLayoutParams.Builder mmBuilder = new MapViewLayoutParams.Builder();
		mmBuilder.position(llStart)
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).align(4, 16);
		MapViewLayoutParams params = mmBuilder.build();
		buttonIn = new Button(mContext);
		buttonIn.setBackgroundResource(drawableId);
		animationIn.setDuration(durations);
		animationIn.setFillAfter(true);
		buttonIn.setAnimation(animationIn);
		animationIn.setAnimationListener(this);
		mMapView.addView(buttonIn, params);
	}

	public Bundle getParkerBundle() {
		return parkerBundle;
	}

	public void setParkerBundle(Bundle parkerBundle) {
		this.parkerBundle = parkerBundle;
	}
}
