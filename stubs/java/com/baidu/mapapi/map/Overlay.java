/* Stand-in for the Baidu Map SDK's Overlay: something a BaiduMap keeps on the map until removed. */
package com.baidu.mapapi.map;

public class Overlay {

	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
