/*
 * Stand-in for the Baidu Map SDK's MapViewLayoutParams: layout params of a view shown in a MapView.
 * The stand-in draws no map, so the map position and alignment are taken and not used.
 */
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {

	public enum ELayoutMode {
		mapMode
	}

	MapViewLayoutParams() {
		super(WRAP_CONTENT, WRAP_CONTENT);
	}

	public static class Builder {

		public Builder position(LatLng position) {
			return this;
		}

		public Builder layoutMode(ELayoutMode mode) {
			return this;
		}

		public Builder align(int horizontal, int vertical) {
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams();
		}
	}
}
