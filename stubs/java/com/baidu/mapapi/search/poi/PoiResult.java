/* Stand-in for the Baidu Map SDK's PoiResult: one page of found points. */
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> mPois;

	PoiResult(List<PoiInfo> pois) {
		mPois = pois;
		if (pois.isEmpty()) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}
}
