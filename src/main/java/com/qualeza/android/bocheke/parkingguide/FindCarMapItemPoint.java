/*
 * Puts parking markers on a Baidu map at three zoom-dependent levels: cities, business districts
 * (CBD) and individual car parks. Every finished pan or zoom runs setOverlayState, which reads the
 * zoom and picks a level. Each level fetches its data once over HTTP and keeps the parsed list.
 * Later visits reuse that list, sorted by distance from the screen centre and capped. Park markers
 * pass through isCanAdd, which applies the price and property filters from
 * ScreeningConditionsView. Tapping a park marker fills a shared balloon view, and its buttons
 * start navigation or broadcast the park's ids.
 */
package com.qualeza.android.bocheke.parkingguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.Listener.MapAnimationListener;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.FindMapCBDBean;
import com.qualeza.android.bocheke.beans.FindMapCityBean;
import com.qualeza.android.bocheke.beans.FindMapParkBean;
import com.qualeza.android.bocheke.customView.ScreeningConditionsView;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FindCarMapItemPoint {

	public static final String RECYCLEACTION = "com.bitmapDescriptor.recycle";
	
	/**
	 * Values for currentLevel. LEVELCITY and LEVELCBD are also set as marker titles, which
	 * onMarkerClick reads to choose the zoom to jump to.
	 */
	private static final String LEVELCITY = "CITY";
	private static final String LEVELCBD = "CBD";
	private static final String LEVELPARKER = "PARK";
	
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private Context mContext;

	/**
	 * Starts at 8, which falls in the city range (<= 10.5) of setOverlayState.
	 */
	private float mCurrentZoomLevel = 8;// 地图当前缩放级别

	/**
	 * A single inflated balloon layout reused for every park marker, so its TextViews always show
	 * the last tapped park.
	 */
	private View viewCache = null;

	private TextView name;
	private TextView fee;
	private TextView currentParks;
	private TextView maybeParks;
	private TextView navegator;
	private TextView info;

	/**
	 * Screen-centre coordinate. Both comparators read it, so it must be set before any sort,
	 * including sorts run later inside HTTP callbacks.
	 */
	private LatLng point;
	private LatLng lastLatLng;
	/**
	 * Zoom at the last level change. The city branch uses it to skip a reload when the zoom is
	 * unchanged; the cached CBD and park paths use it to decide whether to draw.
	 */
	private float lastLevel;

	
	/** 路径规划的纬度 */
	private double mLat ;
	/** 路径规划的经度 */
	private double mLon;
	/** 路径规划的目的地名称 */
	private String selectName;
	/** 泊位详情的H5访问地址 */
	private String parkUrl;

	/**
	 * Empty until a city response with status OK arrives, so isNull("data") in getSurroundCitys is
	 * true and the first call makes a request.
	 */
	private JSONObject cityResult = new JSONObject();
	

	/**
	 * Full fetched lists, filled only by the parse methods, then reused as a cache. No code here
	 * clears them, so a second fetch would append to them.
	 */
	private List<FindMapCBDBean> cbdResult = new ArrayList<FindMapCBDBean>();
	private List<FindMapParkBean> parkResult = new ArrayList<FindMapParkBean>();

	/**
	 * Items already drawn at the current level. They are compared with contains, so an item is not
	 * drawn twice while the level stays the same.
	 */
	private List<FindMapCBDBean> cbdResultCurrent = new ArrayList<FindMapCBDBean>();
	private List<FindMapParkBean> parkResultCurrent = new ArrayList<FindMapParkBean>();

	private String currentLevel = LEVELCITY;

	/**
	 * -1 until a park marker is tapped; the info button broadcasts these values.
	 */
	private long cityId = -1, cbdId = -1, districtId = -1;
	
	/**
	 * True only while park markers are shown. This makes marker taps open the balloon instead of
	 * zooming in.
	 */
	private boolean isParksLevel = false;// 是否在停车场层级

	/**
	 * Reads the map from the view, fixes its zoom range and initial zoom, and places the location
	 * dot. Listeners and data loading wait for create().
	 */
	public FindCarMapItemPoint(Activity context,MapView mapView) {
		mMapView = mapView;
		mContext = context;
		// Inflated with a null parent because the view is handed to an InfoWindow rather than
		// added to a layout; the class-level SuppressLint covers this.
		viewCache = context.getLayoutInflater().inflate(R.layout.find_car_balloon_overlay, null);
		mBaiduMap = mapView.getMap();
		mBaiduMap.setBuildingsEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom is clamped to 5–19. Every level threshold in setOverlayState lies inside this
		// range.
		mBaiduMap.setMaxAndMinZoomLevel(19, 5);
		
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(mCurrentZoomLevel);
		mBaiduMap.setMapStatus(msu);

		// The application stores coordinates as integer millionths of a degree, e.g. 39904200 /
		// 1E6 = 39.9042.
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(BochekeApplication.getApplication().latitude / 1E6)
				.longitude(BochekeApplication.getApplication().longtitude / 1E6)
				.build();
		mBaiduMap.setMyLocationData(locData);
	}

	/**
	 * Must be called once after construction; nothing is loaded or listened to before it.
	 */
	public void create() {
		initOptions();
	}

	/**
	 * 初始化各种控件
	 */
	private void initOptions() {
		// Listeners go first so the first fetch can respond to zoom changes. createPopView must
		// run before any park marker is tapped, because onMarkerClick writes into its TextViews.
		initListner();
		createPopView();
		getSurroundCitys();
	}

	/**
	 * 百度地图的监听事件
	 */
	private void initListner() {

		// 改变地图缩放等级
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			// Fires after both zooms and plain pans, so panning inside the CBD or park range also
			// recomputes the centre and may add newly nearby markers.
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				Log.v("LM", "zoom  " + mBaiduMap.getMapStatus().zoom);
				mCurrentZoomLevel = mBaiduMap.getMapStatus().zoom;
				setOverlayState();
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});

		// 单击地图操作
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// Tapping empty map closes the park balloon.
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	/**
	 * 当zoom在当前范围的时候，报告当前层级
	 */
	private void setOverlayState() {
		// Ranges: (13, 15.5) gives CBDs, >= 16.5 gives parks, <= 10.5 gives cities. Zooms in
		// (10.5, 13] or [15.5, 16.5) change nothing, so the markers already shown stay on the map.
		if (mCurrentZoomLevel > 13 && mCurrentZoomLevel < 15.5) {
			// 商圈层级
			lastLevel = mCurrentZoomLevel;
			// point is assigned before the fetch because ComparatorPosition sorts around it.
			point = getCenterPointInfo();
			getSurroundCBD(point);
			lastLatLng = point;
			// Forgets the drawn-park set, so parks are drawn again the next time the park level is
			// entered after the map is cleared.
			parkResultCurrent.clear();
		} else if (mCurrentZoomLevel >= 16.5) {
			// 停车场层级
			lastLevel = mCurrentZoomLevel;
			point = getCenterPointInfo();
			getSurroundParks(point);
			lastLatLng = point;
			cbdResultCurrent.clear();
		} else if (mCurrentZoomLevel <= 10.5) {
			// 城市层级
			if(lastLevel != mCurrentZoomLevel){
					lastLevel = mCurrentZoomLevel;
					getSurroundCitys();
					cbdResultCurrent.clear();
					parkResultCurrent.clear();
			}
		}
	}


	/**
	 * 创建下面的气泡框对应的数据
	 */
	private void createPopView() {
		// Binds the balloon's fields once and wires its two buttons. The buttons read mLat, mLon,
		// selectName, parkUrl and the id fields set by the last park-marker tap.
		name = (TextView) viewCache.findViewById(R.id.balloon_item_title_find);
		fee = (TextView) viewCache.findViewById(R.id.balloon_item_fee_find);
		currentParks = (TextView) viewCache.findViewById(R.id.balloon_item_current_parks_find);
		maybeParks = (TextView) viewCache.findViewById(R.id.balloon_item_maybe_parks_find);
		navegator = (TextView) viewCache.findViewById(R.id.balloon_daohang_find);
		info = (TextView) viewCache.findViewById(R.id.balloon_xiangqing_find);

		navegator.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
		    	  // Origin values are the application's stored integer coordinates. The target is
		    	  // converted to the same scale by multiplying and truncating, e.g. 31.2304567 →
		    	  // 31230456.
		    	  CommonUtils.startNavi((Activity) mContext,
							BochekeApplication.getApplication().latitude,
							BochekeApplication.getApplication().longtitude,(int)(mLat * 1e6),(int)(mLon*1e6),
							BochekeApplication.currentAddressName,selectName,parkUrl);
			}
		});

		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 这里跳转到相应的停车信息页面
				Intent intent = new Intent("com.changeaction");
				intent.putExtra("name", name.getText().toString());
				intent.putExtra("cityId", cityId);
				intent.putExtra("cbdId", cbdId);
				intent.putExtra("districtId", districtId);
				mContext.sendBroadcast(intent);
			}
		});

		// 给marker设置点击事件监听
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Park level: fills the balloon from the marker's extra Bundle. The keys match
				// those put into the bundles built in getSurroundParks, explainParker and
				// changeParkers.
				if (isParksLevel) {
					Bundle infos = marker.getExtraInfo();
					name.setText(infos.getString("name"));
					fee.setText("白天:" + infos.getDouble("dayPrice", 0) + "/小时 夜间:" + infos.getDouble("nightPrice", 0)
							+ "/小时");

					// A count of -1 is shown as unknown; any other value is shown as the number.
					maybeParks.setText(infos.getInt("predictedRemain",0) == -1?"未知":infos.getInt("predictedRemain", 0)+"");
					currentParks.setText(infos.getInt("remain", 0) == -1?"未知":infos.getInt("remain", 0)+"");
					mLat = marker.getPosition().latitude;
					mLon = marker.getPosition().longitude;
					selectName = infos.getString("name", "");
					parkUrl = infos.getString("mapUrl");
					cityId = infos.getLong("cityId");
					cbdId = infos.getLong("cbdId");
					districtId = infos.getLong("districtId");

					// The last argument is the balloon's vertical offset from the marker position.
					InfoWindow mInfoWindows = new InfoWindow(viewCache, new LatLng(marker.getPosition().latitude,
							marker.getPosition().longitude), -90);
					mBaiduMap.showInfoWindow(mInfoWindows);
				} else {
					//移动到相应的marker
		             MapStatusUpdate msus = MapStatusUpdateFactory.newLatLng(marker.getPosition());
		             mBaiduMap.animateMapStatus(msus);
					
		             //判断是城市还是商圈
		            if(marker.getTitle().equals(LEVELCITY)){
		            	new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// 13.5 lies inside the CBD range (13, 15.5), so the resulting
								// status-change callback loads CBDs.
								MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.5f);
								mBaiduMap.animateMapStatus(msu);
							}
						}, 300);
		            }else if(marker.getTitle().equals(LEVELCBD)){
		            	new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// 16.5 meets the >= 16.5 park threshold exactly.
								MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.5f);
								mBaiduMap.animateMapStatus(msu);
							}
						}, 300);
		            }
				}
				return false;
			}
		});

	}

	/**
	 * 获取当前地图中心点
	 */
	public LatLng getCenterPointInfo() {
		
		// Converts the middle of the screen, not of the MapView, to a coordinate. The two match
		// only when the map covers the screen.
		int center_X = CommonUtils.getScreenWidth()/2;
		int center_Y = CommonUtils.getScreenHeight()/2;
		
		LatLng mLatlon = mMapView.getMap().getProjection().fromScreenLocation(new Point(center_X, center_Y));
		return mLatlon;
	}



	/**
	 * 根据当前屏幕中心的坐标求附近的商圈
	 */
	private void getSurroundCBD(LatLng geopoint) {

		// Once any CBDs have been fetched, each later call only redraws from the cache and never
		// requests again.
		if (cbdResult.size() > 0) {
			Log.e("LM", "有缓存的商圈数据 不用去请求");
			// The Strings are compared by reference. This works because currentLevel is only ever
			// assigned these constant literals. The map is cleared only when arriving from another
			// level.
			if (currentLevel != LEVELCBD) {
				mBaiduMap.clear();
			}
			currentLevel = LEVELCBD;
			mBaiduMap.hideInfoWindow();
			isParksLevel = false;

			// Sorts the whole cache by distance from point; the 20 nearest are taken next.
			Collections.sort(cbdResult, new ComparatorPosition());

			List<FindMapCBDBean> cbdResultDiff = new ArrayList<FindMapCBDBean>();

			// Of the 20 nearest, only those not yet drawn go into cbdResultDiff. Panning therefore
			// adds markers without removing the ones already on screen.
			int num = cbdResult.size() > 20 ? 20:cbdResult.size();
			for (int j = 0; j < num; j++) {
				if(!cbdResultCurrent.contains(cbdResult.get(j))){
					cbdResultCurrent.add(cbdResult.get(j));
					cbdResultDiff.add(cbdResult.get(j));
					Log.v("LM", "包含: " + cbdResult.get(j).getParkNums());
				}
			}
			// Always true when called from setOverlayState, which sets lastLevel inside this range
			// first.
			if (lastLevel > 13 && lastLevel < 15.5) {
				Log.v("LM", "添加商圈");
					for (int i = 0; i < cbdResultDiff.size(); i++) {
						// 在地图上添加图标
						MapAnimationListener mListener = new MapAnimationListener();
						mListener.setLat(cbdResultDiff.get(i).getLat());
						mListener.setLon(cbdResultDiff.get(i).getLon());
						mListener.setTitle(LEVELCBD);
						mListener.setmMapView(mMapView);
						mListener.setParkNums(cbdResultDiff.get(i).getParkNums());
						mListener.setDrawableId(R.drawable.yellow_point_bg);
						mListener.createMarkerPoi(mContext,500l);
					}
			}
			return;
		}
		// The first CBD request asks for an Integer.MAX_VALUE radius and row count, so the whole
		// list arrives in one response and serves as the cache.
		RequestParams params = new RequestParams();
		params.put("lat", geopoint.latitude + "");
		params.put("lon", geopoint.longitude + "");
		params.put("radius", Integer.MAX_VALUE + "");//大值
		params.put("rows", Integer.MAX_VALUE + "");//大值

		// Runs asynchronously; parsing and drawing happen in onSuccess, and a failure only shows a
		// toast.
		HttpUtils.get("http://service.api.example/parking/cbd", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {

				if (response != null) {
					parseResponseCBD(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});
	}

	/*
	 * 根据屏幕上的中点，获取附近的停车场
	 */
	private void getSurroundParks(LatLng geopoint) {
		// Park cache path. It mirrors getSurroundCBD but sorts with ComparatorPark and sets
		// isParksLevel.
		if (parkResult.size() > 0) {
			Log.e("LM", "有缓存的车场数据 不用去请求");
			if (currentLevel != LEVELPARKER) {
				mBaiduMap.clear();
			}
			currentLevel = LEVELPARKER;
			mBaiduMap.hideInfoWindow();
			isParksLevel = true;

			Collections.sort(parkResult, new ComparatorPark());

			// A park is recorded in parkResultCurrent even when isCanAdd later rejects it, so it
			// is skipped on later passes at this level. changeParkers can still show it after the
			// filters change.
			int nums = parkResult.size() > 20 ? 20:parkResult.size();
			List<FindMapParkBean> parkResultDiff = new ArrayList<FindMapParkBean>();
			for (int j = 0; j < nums; j++) {
				if(!parkResultCurrent.contains(parkResult.get(j))){
					parkResultCurrent.add(parkResult.get(j));
					parkResultDiff.add(parkResult.get(j));
				}
			}
			// Always true when reached from setOverlayState's park branch, which requires zoom >=
			// 16.5.
			if (lastLevel >= 15.5) {
				Log.v("LM", "添加车场");
				for (int i = 0; i < parkResultDiff.size(); i++) {
					Log.v("LM", "是否可以添加  " + isCanAdd(parkResultDiff.get(i)));
					if(isCanAdd(parkResultDiff.get(i))){
						int markId = 0;
						int num = parkResultDiff.get(i).getRemain();
						// Icon by remaining spaces, e.g. 0 → icon_lingchewei, 30 → icon_ten, 75 →
						// blue_icon_position, 120 → icon_one_hundred. Here -1 is below 50 and gets
						// icon_ten.
						if (num == 0) {
							markId = R.drawable.icon_lingchewei;
						} else if (num < 50) {
							markId = R.drawable.icon_ten;
						} else if (num < 100) {
							markId = R.drawable.blue_icon_position;
						} else {
							markId = R.drawable.icon_one_hundred;
						}

						// These keys are what onMarkerClick reads back to fill the balloon and the
						// broadcast ids.
						Bundle bundle = new Bundle();
						bundle.putString("name", parkResultDiff.get(i).getName());
						bundle.putString("address", parkResultDiff.get(i).getAddress());
						bundle.putDouble("nightPrice", parkResultDiff.get(i).getNightPrice());
						bundle.putDouble("dayPrice", parkResultDiff.get(i).getDayPrice());
						bundle.putInt("remain", num);
						bundle.putInt("predictedRemain", parkResultDiff.get(i).getPredictedRemain());
						bundle.putString("mapUrl", parkResultDiff.get(i).getMapUrl());

						bundle.putLong("cityId", parkResultDiff.get(i).getCityId());
						bundle.putLong("cbdId", parkResultDiff.get(i).getCbdId());
						bundle.putLong("districtId", parkResultDiff.get(i).getDistrictId());
						MapAnimationListener mListener = new MapAnimationListener();
						mListener.setLat(parkResultDiff.get(i).getLat());
						mListener.setLon(parkResultDiff.get(i).getLon());
						mListener.setmMapView(mMapView);
						mListener.setDrawableId(markId);
						mListener.setParkerBundle(bundle);
						mListener.createMarkerParkPoi(mContext,500l);
					}
				}
			}
			return;
		}
		RequestParams params = new RequestParams();
		params.put("lat", geopoint.latitude + "");
		params.put("lon", geopoint.longitude + "");
		params.put("radius", Integer.MAX_VALUE + "");
		params.put("rows", Integer.MAX_VALUE + "");

		HttpUtils.get("http://service.api.example/parking", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {

				if (response != null) {
					parseResponseParks(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});
	}

	public void getSurroundCitys() {
		// With cached data it redraws only when another level is showing; if cities are already
		// shown it does nothing. Without cached data it fetches every city.
		if (!cityResult.isNull("data")) {
			if (!currentLevel.equals(LEVELCITY)) {
				Log.e("LM", "有缓存的城市数据 不用去请求");
				parseResponseCity(cityResult);
			}
		} else {
			RequestParams params = new RequestParams();
			params.put("type", LEVELCITY);
			params.put("rows", Integer.MAX_VALUE + "");

			HttpUtils.get("http://service.api.example/common/region", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					if (response != null) {
						parseResponseCity(response);
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

			});
		}

	}

	/**
	 * 处理城市的数据
	 * 
	 * @param response
	 */
	private void parseResponseCity(JSONObject response) {
		try {
			// A missing "status" object throws and is caught below. A missing message yields an
			// empty string, which fails the OK check and shows the error toast.
			String respcode = response.getJSONObject("status").optString("message");
			if (respcode.equals("OK")) {
				Log.v("LM", "getSurroundCitys   " + response);
				currentLevel = LEVELCITY;
				cityResult = response;
				// 城市列表供选择城市和默认城市使用
				BochekeApplication.saveCityList(response.getJSONObject("data"));
				// Cities replace whatever level was drawn. No current-items list is kept, so all
				// cities are drawn every time.
				mBaiduMap.clear();
				isParksLevel = false;
				JSONArray listData = response.getJSONObject("data").getJSONArray("list");
				// One marker per city, titled LEVELCITY so that tapping it zooms to the CBD range.
				for (int i = 0; i < listData.length(); i++) {
					JSONObject city = listData.getJSONObject(i);
					double la = city.getJSONObject("point").optDouble("latitude");
					double lo = city.getJSONObject("point").optDouble("longitude");

					FindMapCityBean bean = new FindMapCityBean();
					bean.setId(city.optLong("id"));
					bean.setLat(la);
					bean.setLon(lo);
					bean.setName(city.optString("name"));
					bean.setParkNums(city.optInt("parkings"));
					bean.setPinyin(city.optString("pinyin"));
					bean.setType(city.optString("type"));

					// 在地图上添加图标
					MapAnimationListener mListener = new MapAnimationListener();
					mListener.setLat(la);
					mListener.setLon(lo);
					mListener.setTitle(LEVELCITY);
					mListener.setmMapView(mMapView);
					mListener.setParkNums(city.optInt("parkings"));
					mListener.setDrawableId(R.drawable.blue_point_bg);
					mListener.createMarkerPoi(mContext,500l);
				}
			} else {
				Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理停车场的数据
	 * 
	 * @param response
	 */
	private void parseResponseParks(JSONObject response) {
		try {
			// Only the status is checked here; the list is parsed and drawn in explainParker.
			String respcode = response.getJSONObject("status").optString("message");
			if (respcode.equals("OK")) {
				Log.v("LM", "附近车场 response: " + response);
				currentLevel = LEVELPARKER;
				mBaiduMap.clear();
				mBaiduMap.hideInfoWindow();
				isParksLevel = true;
				// Parsing is posted to a Handler, so markers appear in a later message on this
				// thread. By then the map has already been cleared and isParksLevel set.
				explainParker(response);
			} else {
				Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理商圈的数据
	 * 
	 * @param response
	 */
	private void parseResponseCBD(JSONObject response) {
		try {
			String respcode = response.getJSONObject("status").optString("message");
			if (respcode.equals("OK")) {
				Log.v("LM", "附近商圈 response: " + response);
				currentLevel = LEVELCBD;
				mBaiduMap.clear();
				mBaiduMap.hideInfoWindow();
				isParksLevel = false;
				// CBD and park responses nest the list under data.paging.list, while the city list
				// sits directly under data.
				JSONArray listData = response.getJSONObject("data").getJSONObject("paging").getJSONArray("list");
				for (int i = 0; i < listData.length(); i++) {
					JSONObject cbd = listData.getJSONObject(i);
					FindMapCBDBean bean = new FindMapCBDBean();
					bean.setId(cbd.optLong("id"));
					bean.setLat(cbd.getJSONObject("point").optDouble("latitude"));
					bean.setLon(cbd.getJSONObject("point").optDouble("longitude"));
					bean.setName(cbd.optString("name"));
					bean.setParkNums(cbd.optInt("parkings"));
					bean.setPinyin(cbd.optString("pinyin"));
					bean.setType(cbd.optString("type"));

					// Appends every CBD in the response to the cache; only the first 20 after
					// sorting are drawn.
					cbdResult.add(bean);
				}
				// Sorts around point as it stands when the response arrives, which may be a newer
				// centre than the one sent in the request.
				Collections.sort(cbdResult, new ComparatorPosition());
				int nums = cbdResult.size() > 20 ? 20:cbdResult.size();
				for (int i = 0; i < nums; i++) {
					// 在地图上添加图标
					MapAnimationListener mListener = new MapAnimationListener();
					mListener.setLat(cbdResult.get(i).getLat());
					mListener.setLon(cbdResult.get(i).getLon());
					mListener.setTitle(LEVELCBD);
					mListener.setmMapView(mMapView);
					mListener.setParkNums(cbdResult.get(i).getParkNums());
					mListener .setDrawableId(R.drawable.yellow_point_bg);
					mListener.createMarkerPoi(mContext,500l);
					// Records the drawn items so the cached path will not draw them again at this
					// level.
					cbdResultCurrent.add(cbdResult.get(i));
				}
			} else {
				Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析停车场数据
	 * 
	 * @param response
	 */
	
	private void explainParker(final JSONObject response) {
		// new Handler() binds to the calling thread's Looper, so the runnable runs on the thread
		// that delivered the HTTP callback.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				try {

					// A missing data or paging key throws, and the catch skips both parsing and
					// drawing.
					JSONArray listData = response.getJSONObject("data").getJSONObject("paging").getJSONArray("list");
					for (int i = 0; i < listData.length(); i++) {
						JSONObject park = listData.getJSONObject(i);
						Log.v("LM", "附近车场 name: " + park.optString("name") + "   " + park.getString("properties"));
						FindMapParkBean bean = new FindMapParkBean();
						bean.setId(park.optLong("id"));
						bean.setLat(park.getJSONObject("gpsPoint").optDouble("latitude"));
						bean.setLon(park.getJSONObject("gpsPoint").optDouble("longitude"));
						bean.setName(park.optString("name"));
						bean.setAddress(park.optString("address"));
						bean.setPinyin(park.optString("pinyin"));
						bean.setNightPrice(park.optDouble("nightPrice"));
						bean.setDayPrice(park.optDouble("dayPrice"));
						bean.setManagerMobile(park.optString("managerMobile"));
						bean.setRemain(park.optInt("remain"));
						bean.setPredictedRemain(park.optInt("predictedRemain"));
						bean.setMapUrl(park.optString("mapUrl"));
						bean.setCityId(park.optLong("city"));
						bean.setCbdId(park.optLong("cbd"));
						bean.setDistrictId(park.optLong("district"));
						// getString throws if "properties" is absent. Parks parsed before that
						// point stay in parkResult, but the sort and drawing below are skipped.
						bean.setProperties(park.getString("properties"));
						parkResult.add(bean);
					}

					// 排序
					Collections.sort(parkResult, new ComparatorPark());

					// The first draw allows up to the 50 nearest parks; later cached passes allow
					// 20.
					int nums = parkResult.size() > 50 ? 50:parkResult.size();
					for (int i = 0; i < nums; i++) {
						if(isCanAdd(parkResult.get(i))){
							int markId = 0;
							int num = parkResult.get(i).getRemain();
							// Here -1 (unknown) shares the zero-space icon, e.g. remain -1 →
							// icon_lingchewei.
							if (num == 0 || num == -1) {
								markId = R.drawable.icon_lingchewei;
							} else if (num < 50) {
								markId = R.drawable.icon_ten;
							} else if (num < 100) {
								markId = R.drawable.blue_icon_position;
							} else {
								markId = R.drawable.icon_one_hundred;
							}
							Bundle bundle = new Bundle();
							bundle.putString("name", parkResult.get(i).getName());
							bundle.putString("address", parkResult.get(i).getAddress());
							bundle.putDouble("nightPrice", parkResult.get(i).getNightPrice());
							bundle.putDouble("dayPrice", parkResult.get(i).getDayPrice());
							bundle.putInt("remain", num);
							bundle.putInt("predictedRemain", parkResult.get(i).getPredictedRemain());
							bundle.putString("mapUrl", parkResult.get(i).getMapUrl());
							bundle.putLong("cityId", parkResult.get(i).getCityId());
							bundle.putLong("cbdId", parkResult.get(i).getCbdId());
							bundle.putLong("districtId", parkResult.get(i).getDistrictId());
							MapAnimationListener mListener = new MapAnimationListener();
							mListener.setLat(parkResult.get(i).getLat());
							mListener.setLon(parkResult.get(i).getLon());
							mListener.setmMapView(mMapView);
							mListener.setDrawableId(markId);
							mListener.setParkerBundle(bundle);
							mListener.createMarkerParkPoi(mContext,500l);
							// Only parks that pass the filter are recorded, so rejected ones stay
							// eligible for the cached path later.
							parkResultCurrent.add(parkResult.get(i));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 计算经纬度之间的距离
	public double getDistance(double lat1, double lng1, double lat2, double lng2) {
		// Returns the distance in metres from Location.distanceTo. The provider string is only a
		// label and is not used in the calculation.
		Location l1 = new Location("gps");
		l1.setLatitude(lat1);
		l1.setLongitude(lng1);

		Location l2 = new Location("gps");
		l2.setLatitude(lat2);
		l2.setLongitude(lng2);

		double distance = l1.distanceTo(l2);
		return distance;
	}

	/**
	 * Redraws the drawn-park set from scratch with the current filters, for example after the
	 * screening conditions change. At any other level it does nothing.
	 */
	public void changeParkers() {
		Log.v("LM", "changeParkers   update>>>>>>>>>>>>");
		// Reference comparison, valid because currentLevel only ever holds the constant literals.
		if (currentLevel == LEVELPARKER) {
			mBaiduMap.clear();
			mBaiduMap.hideInfoWindow();
			for (int i = 0; i < parkResultCurrent.size(); i++) {
				if(isCanAdd(parkResultCurrent.get(i))){
					int markId = 0;
					int num = parkResultCurrent.get(i).getRemain();
					if (num == 0) {
						markId = R.drawable.icon_lingchewei;
					} else if (num < 50) {
						markId = R.drawable.icon_ten;
					} else if (num < 100) {
						markId = R.drawable.blue_icon_position;
					} else {
						markId = R.drawable.icon_one_hundred;
					}

					Bundle bundle = new Bundle();
					bundle.putString("name", parkResultCurrent.get(i).getName());
					bundle.putString("address", parkResultCurrent.get(i).getAddress());
					bundle.putDouble("nightPrice", parkResultCurrent.get(i).getNightPrice());
					bundle.putDouble("dayPrice", parkResultCurrent.get(i).getDayPrice());
					bundle.putInt("remain", num);
					bundle.putInt("predictedRemain", parkResultCurrent.get(i).getPredictedRemain());
					bundle.putString("mapUrl", parkResultCurrent.get(i).getMapUrl());
					bundle.putLong("cityId", parkResultCurrent.get(i).getCityId());
					bundle.putLong("cbdId", parkResultCurrent.get(i).getCbdId());
					bundle.putLong("districtId", parkResultCurrent.get(i).getDistrictId());

					MapAnimationListener mListener = new MapAnimationListener();
					mListener.setLat(parkResultCurrent.get(i).getLat());
					mListener.setLon(parkResultCurrent.get(i).getLon());
					mListener.setmMapView(mMapView);
					mListener.setDrawableId(markId);
					mListener.setParkerBundle(bundle);
					mListener.createMarkerParkPoi(mContext,500l);
				}
			}
		}
	}
	
	/**
	 * 按距离进行升序排序
	 * 
	 * @方法名称：ComparatorPosition.java
	 */
	private class ComparatorPosition implements Comparator<FindMapCBDBean> {

		@Override
		public int compare(FindMapCBDBean lhs, FindMapCBDBean rhs) {

			double a = getDistance(point.latitude, point.longitude, lhs.getLat(), lhs.getLon());
			double b = getDistance(point.latitude, point.longitude, rhs.getLat(), rhs.getLon());
			// Ascending distance from point, e.g. lhs 1200 m and rhs 800 m returns 1, so rhs sorts
			// first. Each comparison computes two distances afresh.
			return a == b ? 0 : a > b ? 1 : -1;
		}

	}

	private class ComparatorPark implements Comparator<FindMapParkBean> {

		@Override
		public int compare(FindMapParkBean lhs, FindMapParkBean rhs) {
			double a = getDistance(point.latitude, point.longitude, lhs.getLat(), lhs.getLon());
			double b = getDistance(point.latitude, point.longitude, rhs.getLat(), rhs.getLon());
			return a == b ? 0 : a > b ? 1 : -1;
		}

	}

	/**
	 * Returns whether a park passes the current screening: optional required property ids, plus an
	 * optional price range checked against the day or night price by the current hour.
	 */
	private boolean isCanAdd(FindMapParkBean parkParkerResult){
		boolean isCanAdd = false;
		Calendar c = Calendar.getInstance();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minitus = c.get(Calendar.MINUTE);
		
		double startPrice = -1;
		double endPrice = -1;
		
		// Bounds stay -1 when the fields are empty. Text that is not a number makes Double.valueOf
		// throw NumberFormatException.
		if(!TextUtils.isEmpty(ScreeningConditionsView.fateStart.getText().toString())){
			startPrice =Double.valueOf(ScreeningConditionsView.fateStart.getText().toString());
		}
		if(!TextUtils.isEmpty(ScreeningConditionsView.fateEnd.getText().toString())){
			endPrice =Double.valueOf(ScreeningConditionsView.fateEnd.getText().toString());
		}
		// A comma-separated list of selected property ids, read from a static field on
		// ScreeningConditionsView.
		String condition = ScreeningConditionsView.condition;
		
		//判断是白天还夜间
		boolean isDay = false;
		// Day covers hours 7–20 but excludes 07:00 exactly. For example, 06:59 and 07:00 are
		// night, 07:01 and 20:59 are day, and 21:00 is night.
		if(hours < 21 && hours > 6){
			isDay = true;
		}
		if(hours == 7 && minitus == 0){
			isDay = false;
		}
		
		Log.v("LM","condition   "+ condition+"name  "+ parkParkerResult.getName() +"    bean   "+parkParkerResult.getProperties());
		//开始筛选
		if(TextUtils.isEmpty(condition) || ",".equals(condition)){
			// The price filter applies only when both bounds are set. A bound the user entered as
			// -1 counts as unset.
			if(startPrice == -1 || endPrice == -1){
				//没有条件
				isCanAdd = true;
			}else{
				//该车场是否包含这些条件
				if(isDay){
					// Bounds are inclusive, e.g. start 5, end 10, dayPrice 10 passes.
					if(startPrice <= parkParkerResult.getDayPrice() && parkParkerResult.getDayPrice() <= endPrice){
						isCanAdd = true;
					}
				}else{
					//该车场是否包含这些条件
					if(startPrice <= parkParkerResult.getNightPrice() && parkParkerResult.getNightPrice() <= endPrice){
						isCanAdd = true;
					}
				}
			}
		}else{
			//有筛选条件
			//是否包括筛选条件（每个选中的属性 id）
			if(Arrays.asList(parkParkerResult.getProperties().split(",")).containsAll(Arrays.asList(condition.split(",")))){
				if(startPrice == -1 || endPrice == -1){
					isCanAdd = true;
				}else{
					//该车场是否包含这些条件
					if(isDay){
						if(startPrice <= parkParkerResult.getDayPrice() && parkParkerResult.getDayPrice() <= endPrice){
							isCanAdd = true;
						}
					}else{
						//该车场是否包含这些条件
						if(startPrice <= parkParkerResult.getNightPrice() && parkParkerResult.getNightPrice() <= endPrice){
							isCanAdd = true;
						}
					}
				}
			}
		}
		return isCanAdd;
	}

	public interface ResetMyLocation {
		public void reset();
	}
}
