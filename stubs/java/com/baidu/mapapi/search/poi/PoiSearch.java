/*
 * Stand-in for the Baidu Map SDK's PoiSearch. It searches the points a run has registered with
 * addPoi(city, name, address, location): those of the option's city whose name or address holds the
 * keyword, 10 to a page. The result comes through the main looper; none found is RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

public class PoiSearch {

	private static final int PAGE_SIZE = 10;
	private static final Map<String, List<PoiInfo>> sPois = new HashMap<String, List<PoiInfo>>();

	private OnGetPoiSearchResultListener mListener;

	/** Registers a point that searches in this city can find. */
	public static void addPoi(String city, String name, String address, LatLng location) {
		PoiInfo poi = new PoiInfo();
		poi.name = name;
		poi.address = address;
		poi.location = location;
		if (!sPois.containsKey(city)) {
			sPois.put(city, new ArrayList<PoiInfo>());
		}
		sPois.get(city).add(poi);
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		List<PoiInfo> pois = sPois.get(option.city);
		if (pois != null && option.keyword != null) {
			for (PoiInfo poi : pois) {
				if (contains(poi.name, option.keyword) || contains(poi.address, option.keyword)) {
					found.add(poi);
				}
			}
		}
		int from = Math.min(found.size(), option.pageNum * PAGE_SIZE);
		final PoiResult result = new PoiResult(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	private static boolean contains(String text, String keyword) {
		return text != null && text.contains(keyword);
	}
}
