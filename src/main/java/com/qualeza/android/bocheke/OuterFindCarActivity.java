/*
 * Guides the user back to a parked car in two taps of a step button on a map. The first tap reads
 * the saved car position, stored as integer microdegrees and divided by 1E6, places a car marker
 * there and pans the map to it. The second tap places a user marker at the current location and
 * requests a driving route from user to car; the route arrives through onGetDrivingRouteResult and
 * is drawn as an overlay. isFirstStep carries the state between taps, and a successful second tap
 * clears the saved car position and hides the button.
 */
package com.qualeza.android.bocheke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.customView.MapZoomView;

public class OuterFindCarActivity extends Activity implements OnMapClickListener, OnGetRoutePlanResultListener {
	private MapZoomView mapZoomView;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LatLng lluser,llcar;
	private Marker mMarkerUser,mMarkerCar;
	private BitmapDescriptor carIcon,userIcon;
	private TextView zhuanTag;
	private RelativeLayout zhuandong;
	/**
	 * Holds the first route line of the most recent successful search.
	 */
	private RouteLine route = null;
	private RoutePlanSearch mSearch = null;
	/**
	 * Read by MyDrivingRouteOverlay; while true, the route uses the icon_st and icon_en markers.
	 */
	boolean useDefaultIcon = true;
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * True means the next tap of the step button places the car marker; false means it plans the
	 * route.
	 */
	private boolean isFirstStep=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_outer_find_car);
		initTitle();
		
		mapZoomView = (MapZoomView) findViewById(R.id.map_zoom_view_outer);
		zhuandong=(RelativeLayout) findViewById(R.id.rl_outer_zhuandong);
		zhuanTag=(TextView) findViewById(R.id.tv_outer_tag);
		mMapView = (MapView) findViewById(R.id.bmapView_outer_find_car);
		mapZoomView.setMapView(mMapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapClickListener(this);
		carIcon=BitmapDescriptorFactory.fromResource(R.drawable.car_poi_icon);
		userIcon=BitmapDescriptorFactory.fromResource(R.drawable.person_poi_icon);
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title)).setText("地上车位反查");
		findViewById(R.id.next).setVisibility(View.VISIBLE);
		findViewById(R.id.next_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OuterFindCarActivity.this, AboutActivity.class));
			}
		});
	}
	private void initTitle() { 
		findViewById(R.id.back).setBackgroundResource(R.drawable.back); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
    public void getPosInfo(View view){
    	// Checked in order: no location fix, then no saved car position on step one, then step
    	// one, then step two.
    	if (!BochekeApplication.isHaveLocation) {
			Toast.makeText(OuterFindCarActivity.this, "获取当前位置信息失败", Toast.LENGTH_SHORT).show();
		}else if(isFirstStep&&(BochekeApplication.getApplication().getCarLatFromXml()==0||BochekeApplication.getApplication().getCarLonFromXml()==0)){
			// 0 means no car position is saved yet: the next location fix saves one.
			Toast.makeText(OuterFindCarActivity.this, "暂无爱车位置，请稍后再试", Toast.LENGTH_SHORT).show();
		}else if(BochekeApplication.isHaveLocation&&isFirstStep){
			// A saved value of 31230000 becomes 31.23 degrees.
			llcar = new LatLng(BochekeApplication.getApplication().getCarLatFromXml()/1E6, BochekeApplication.getApplication().getCarLonFromXml()/1E6);//记录地图上的点
			OverlayOptions ooA = new MarkerOptions().position(llcar).icon(carIcon).draggable(true);
			mMarkerCar = (Marker) mBaiduMap.addOverlay(ooA);
			
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llcar);//移动地图位置
			mBaiduMap.animateMapStatus(u);
			// Moves to step two and updates the hint text and button image to match.
			isFirstStep=false;
			zhuanTag.setText("第二步:\n瞬间引导您找到爱车");
			zhuandong.setBackgroundResource(R.drawable.zhuantwo);
			view.setBackgroundResource(R.drawable.icon_outer_find_car_second_step);
		}else{
			// The application's current location uses the same microdegree scale as the saved car
			// position.
			lluser = new LatLng(BochekeApplication.getApplication().latitude/1E6, BochekeApplication.getApplication().longtitude/1E6);
			// Removes the marker from an earlier tap so repeated taps leave only one user marker.
			if (mMarkerUser != null) {
				mMarkerUser.remove();
			}
			OverlayOptions ooA = new MarkerOptions().position(lluser).icon(userIcon).draggable(true);
			mMarkerUser = (Marker) mBaiduMap.addOverlay(ooA);
			
			// Compares the raw microdegree values, so only an exactly identical position skips the
			// search; the step stays at two, so the user can tap again.
			if(BochekeApplication.getApplication().latitude==BochekeApplication.getApplication().getCarLatFromXml()&&BochekeApplication.getApplication().longtitude==BochekeApplication.getApplication().getCarLonFromXml()){
				Toast.makeText(OuterFindCarActivity.this, "起始点相同，路线规划失败", Toast.LENGTH_SHORT).show();
			}else{
				PlanNode stNode = PlanNode.withLocation(lluser);
				PlanNode enNode = PlanNode.withLocation(llcar);
				// The search is asynchronous; the map changes only when onGetDrivingRouteResult
				// runs.
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
				
				isFirstStep=true;
				view.setVisibility(View.INVISIBLE);
				zhuandong.setVisibility(View.INVISIBLE);
				// With both values set to 0, a later step-one tap hits the "no car position"
				// branch until a new position is saved.
				BochekeApplication.getApplication().setCarLatFromXml(0);
				BochekeApplication.getApplication().setCarLonFromXml(0);
			}
		}
    }

	@Override
	protected void onDestroy() {
		 super.onDestroy();
	     // The map view is destroyed once and nulled so a repeated call does not destroy it again.
	     if (mMapView != null) {
	    	 mMapView.onDestroy();
	    	 mMapView = null;
	     }
	     mSearch.destroy();
	}
	@Override
	public void onMapClick(LatLng arg0) {
		
	}

	/**
	 * 地图上的标点点击处理
	 */
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	/**
	 * Route overlay that supplies its own start and end marker icons.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}
		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Covers both a missing result and any search error with one toast.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(OuterFindCarActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first of the returned route lines is kept and drawn.
			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			// Marker taps on the map are routed to the overlay.
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			// Zooms and pans the map so the whole route fits on screen.
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		
	}

}
