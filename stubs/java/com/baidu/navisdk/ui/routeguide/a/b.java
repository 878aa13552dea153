/*
 * Stand-in for the Baidu Navi SDK's route-plan controller (obfuscated name a.b): keeps the via
 * points and the end point the pick-point view confirms, in its public fields for a run to read.
 */
package com.baidu.navisdk.ui.routeguide.a;

import java.util.ArrayList;
import java.util.List;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class b {

	private static final b sInstance = new b();

	public final List<GeoPoint> viaPoints = new ArrayList<GeoPoint>();
	public GeoPoint endPoint;

	public static b a() {
		return sInstance;
	}

	public void a(GeoPoint viaPoint) {
		viaPoints.add(viaPoint);
	}

	public void b(GeoPoint endPoint) {
		this.endPoint = endPoint;
	}
}
