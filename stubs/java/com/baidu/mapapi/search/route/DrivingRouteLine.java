/* Stand-in for the Baidu Map SDK's DrivingRouteLine: here the straight line between the two nodes. */
package com.baidu.mapapi.search.route;

import java.util.Arrays;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {

	DrivingRouteLine(LatLng from, LatLng to) {
		super(Arrays.asList(from, to), distance(from, to));
	}

	private static int distance(LatLng from, LatLng to) {
		float[] metres = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, metres);
		return Math.round(metres[0]);
	}
}
