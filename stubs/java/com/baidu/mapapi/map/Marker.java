/* Stand-in for the Baidu Map SDK's Marker: keeps its position, title, icon and extra info. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng mPosition;
	private final String mTitle;
	private final BitmapDescriptor mIcon;
	private final Bundle mExtraInfo;

	Marker(LatLng position, String title, BitmapDescriptor icon, Bundle extraInfo) {
		mPosition = position;
		mTitle = title;
		mIcon = icon;
		mExtraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
