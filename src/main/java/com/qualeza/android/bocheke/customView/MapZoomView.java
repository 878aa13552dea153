/*
 * Stacks two buttons that zoom a Baidu map in or out by one level with animation. Clicks do
 * nothing until setMapView has supplied the map.
 */
package com.qualeza.android.bocheke.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

/**
 * 地图缩放按钮：放大、缩小各一级，作用于 setMapView 给出的百度地图。
 */
public class MapZoomView extends LinearLayout implements View.OnClickListener {

	private Button zoomIn;
	private Button zoomOut;
	private MapView mapView;

	public MapZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		zoomIn = new Button(context);
		zoomIn.setText("+");
		zoomIn.setOnClickListener(this);
		addView(zoomIn);
		zoomOut = new Button(context);
		zoomOut.setText("-");
		zoomOut.setOnClickListener(this);
		addView(zoomOut);
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onClick(View v) {
		if (mapView == null) {
			return;
		}
		BaiduMap map = mapView.getMap();
		// Works from the current zoom level: 15 becomes 16 for "+" and 14 for "-". Nothing here
		// clamps the result.
		float zoom = map.getMapStatus().zoom + (v == zoomIn ? 1 : -1);
		map.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}
}
