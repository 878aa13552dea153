/* Stand-in for the Baidu Navi SDK's RGCacheStatus: what the pick-point view picks (1 via point, 2 end point). */
package com.baidu.navisdk.ui.routeguide.model;

public class RGCacheStatus {

	public static int sPickPointType;
}
