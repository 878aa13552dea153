/*
 * Stand-in for the Baidu Map SDK's MarkerOptions. Position, title, icon and extra info go into the
 * marker; anchor, z-index and dragging only matter to drawing, which the stand-in does not do.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;
	private String mTitle;
	private BitmapDescriptor mIcon;
	private Bundle mExtraInfo;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
		return this;
	}

	public MarkerOptions anchor(float x, float y) {
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	@Override
	Overlay create() {
		return new Marker(mPosition, mTitle, mIcon, mExtraInfo);
	}
}
