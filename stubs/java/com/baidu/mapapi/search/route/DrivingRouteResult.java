/* Stand-in for the Baidu Map SDK's DrivingRouteResult. */
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {

	private final List<DrivingRouteLine> mRouteLines;

	/**
	 * Error always stays NO_ERROR here, unlike the SDK, which reports failed route searches.
	 */
	DrivingRouteResult(List<DrivingRouteLine> routeLines) {
		mRouteLines = routeLines;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
