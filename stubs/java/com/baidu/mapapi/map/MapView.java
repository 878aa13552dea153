/*
 * Stand-in for the Baidu Map SDK's MapView: a plain ViewGroup (usable from layouts) holding one
 * BaiduMap. No tiles are drawn; views added to it (and the shown info window) are its children.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onDestroy() {
		// no map engine to release
	}
}
