/*
 * Shows a map centred on one destination. That destination is either a car park passed in the
 * launching Intent or a bare coordinate pair. A car park gets a marker whose icon depends on its
 * remaining spaces, plus a balloon with its fees and space counts. A coordinate pair gets a
 * driving route from the user's stored position instead. A search bar runs a keyword POI search in
 * the selected city, and tapping a result reuses the same balloon and retargets navigation. The
 * balloon buttons and startNavigate read the shared target fields companyLat, companyLon,
 * selectName and mapUrl. onCreate must create the searches and run initMapMarks and createPopView
 * before initReceiveDate, which uses their icons, views and mSearch.
 */
package com.qualeza.android.bocheke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.city.SelectCityActivity;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.customView.MapZoomView;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for marker clicks, route-plan results, POI results and
 * suggestion results, until a route or POI overlay replaces it as the marker listener.
 */
public class GuidActivity extends Activity implements
		BaiduMap.OnMarkerClickListener,OnGetRoutePlanResultListener,OnGetPoiSearchResultListener ,OnGetSuggestionResultListener{
	public static String			currentAddressName;
	private MapView					mMapView			= null;
	private BaiduMap				mBaiduMap;
	private InfoWindow 				mInfoWindow;
	private Marker 					carParkMarker;
	private Marker 					tenMarker;
	private Marker 					fivtyMarker;
	private Marker 					hundredMarker;
	private Marker 					myMarker;
	private MapZoomView				mapZoomView;
	private BitmapDescriptor 		mbHundred;//100显示图标
	private BitmapDescriptor 		mbFivty;//50显示图标
	private BitmapDescriptor 		mbTen;//10显示图标</br>
	private BitmapDescriptor 		mbZero;//空车位显示图标</br>
	private BitmapDescriptor 		mbMy;//我的位置图标</br>
	/**
	 * Null unless the launching Intent carries a "hasInfo" car park. The handler, getCarNums and
	 * the balloon's navigation and detail buttons all dereference it.
	 */
	private CarParkingListItem 		selectCarParkItem 	= null;
	
	private TextView					name;
	private TextView					fee;
	private TextView					currentParks;
	private TextView					maybeParks;
	private TextView					navegator;
	private TextView					info;
	private LinearLayout				baiduLL;//百度点的布局
	private LinearLayout				noBaiduLL;//非百度点的布局
	
	private LinearLayout				doubleSearch;//双检索控件的布局
	private LinearLayout				singleSearch;//可输入控件布局
	private TextView					nameBaidu;
	private TextView 					selectCity;//选择城市控件
	/**
	 * Starts as a fixed city name, is replaced by onActivityResult, and is the city that search()
	 * queries.
	 */
	private String						selectCityName		= "北京";//选择城市名称
	private View 						viewCache 			= null;
	private String						selectName;//选中点的名字
	private String						mapUrl;//选中的电子地图
	/**
	 * Plain degrees, unlike the application's latitude and longtitude, which hold degrees times
	 * 1e6. Navigation multiplies these by 1e6 to match.
	 */
	private double						companyLat;//选中点的经纬度
	private double						companyLon;//选中点的经纬度
	private PoiSearch					mPoiSearch			= null;		
	private SuggestionSearch 			mSuggestionSearch	= null;///搜索建议版实例创建
	private EditText 					inputAddress;
	private View 						deletView;//删除键
	private View 						searchView;//搜索键
    /**
     * Holds the most recently created instance, so getGuidInstance returns null before any
     * onCreate.
     */
    private static GuidActivity 		guidActivity;
	/**
	 * Set to true when a car park arrives in the Intent, and cleared by message 3 whether or not
	 * the estimate succeeded.
	 */
	private boolean						isEnvalueNum = false;//是否预测停车位
	/**
	 * Divisor for the travel-time estimate in message 3. A value of 0 makes the handler use the
	 * car park's own predicted remainder instead of asking the server.
	 */
	private float 						speed = 0;
	private int 						envalueCarNum = 0;
	
	/**
	 * Message 3 estimates the spaces left on arrival. It runs only when a stored location
	 * (non-zero latitude) and a selected car park both exist.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3://根据到车场的距离预测剩余车位
				if (BochekeApplication.getApplication().latitude != 0 && selectCarParkItem != null) {
					try {
						// The stored position is scaled back to degrees before measuring; for
						// example, 39900000 / 1e6 gives 39.9.
						double distance = CommonUtils.getDistanceByXY(BochekeApplication.getApplication().latitude / 1e6, BochekeApplication.getApplication().longtitude / 1e6,
								selectCarParkItem.getGpsPoint().getLatitude(), selectCarParkItem.getGpsPoint().getLongitude());
						if (speed != 0) {
							// The time sent to the server is 1000 × distance / speed, taken
							// through its string form. Any parse or lookup exception is caught
							// below, leaving envalueCarNum unchanged.
							getCarNums(Long.parseLong(String.valueOf(1000 * distance / speed)));
						} else {
							envalueCarNum = selectCarParkItem.getPredictedRemain();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					isEnvalueNum = false;
				}
				break;
			default:
				break;
			}
		}
	};
	
	 /**
	  * Lets the balloon's detail button finish this screen through the static reference set in
	  * onCreate.
	  */
	 public  static GuidActivity getGuidInstance(){
	    	return guidActivity;
	    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_map);
		
		guidActivity = this;
			inputAddress	= (EditText) findViewById(R.id.et_search_near_map);
			selectCity 		= (TextView) findViewById(R.id.city);//选择城市
			deletView 		= findViewById(R.id.delete_near);
			searchView 		= findViewById(R.id.search_near);
			mapZoomView 	= (MapZoomView) findViewById(R.id.map_zoom_view);
			singleSearch 		= (LinearLayout) findViewById(R.id.ll_single_search);
			
		// The zoom control is handed the map view before the map is configured, so its buttons act
		// on this map.
		mMapView = (MapView) findViewById(R.id.bmapViews);
		mapZoomView.setMapView(mMapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setBuildingsEnabled(false);
		
		mBaiduMap.setMyLocationEnabled(true);
		// Car-park marker taps come here until onGetDrivingRouteResult or onGetPoiResult installs
		// an overlay as the listener instead.
		mBaiduMap.setOnMarkerClickListener(this);
		
		// mSearch is declared further down the class. It must exist before initReceiveDate, whose
		// coordinate branch calls drivingSearch on it.
		mSearch 	= RoutePlanSearch.newInstance();// 初始化搜索模块，注册事件监听
   		mSearch.setOnGetRoutePlanResultListener(this);//设置路径规划回调
		
	// 初始化搜索模块，注册事件监听
		mPoiSearch =  com.baidu.mapapi.search.poi.PoiSearch.newInstance();//POI检索实例创建
		mPoiSearch.setOnGetPoiSearchResultListener(this);//POI检索回调接口

		// 初始化建议搜索模块，注册建议搜索事件监听
		mSuggestionSearch = SuggestionSearch.newInstance();//搜索建议版实例创建
		mSuggestionSearch.setOnGetSuggestionResultListener(this);//搜索建议版回调
		// Must run before initReceiveDate, which writes into the balloon's text fields and
		// layouts.
		createPopView();
		
		initMapMarks();
		initReceiveDate();
			

		selectCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen city comes back through onActivityResult under CITY_REQUEST_CODE.
				startActivityForResult(new Intent(GuidActivity.this,SelectCityActivity.class),SelectCityActivity.CITY_REQUEST_CODE);
				
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title)).setText("地图");
		findViewById(R.id.next).setVisibility(View.VISIBLE);
		findViewById(R.id.next_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(GuidActivity.this,AboutActivity.class));
				
			}
		});
		((TextView)findViewById(R.id.back)).setBackgroundResource(R.drawable.back);
		setEditListner();
	

	}
	
	/**
	 * 初始化地图上的标签样式
	 */
	private void initMapMarks() {
		// The icons are decoded once here and recycled in onDestroy. mbPoi is declared at the
		// bottom of the class but is loaded and recycled with the rest.
		mbMy 		= BitmapDescriptorFactory.fromResource(R.drawable.icon_my_position);
		mbFivty 	= BitmapDescriptorFactory.fromResource(R.drawable.blue_icon_position);
		mbHundred 	= BitmapDescriptorFactory.fromResource(R.drawable.icon_one_hundred);
		mbTen 		= BitmapDescriptorFactory.fromResource(R.drawable.icon_ten);
		mbZero 		= BitmapDescriptorFactory.fromResource(R.drawable.icon_lingchewei);
		mbPoi 		= BitmapDescriptorFactory.fromResource(R.drawable.car_poi_icon);
	}
	
	
	
	/**
	 * Reads the launching Intent. "hasInfo" wins over "company_pos_lat". If neither extra is
	 * present, companyLat and companyLon stay 0, and the map centres on 0,0 beside the user's
	 * marker.
	 */
	private void initReceiveDate(){
		Intent intent 	= getIntent();
		if(intent.hasExtra("hasInfo")){//有具体的车场信息
			isEnvalueNum = true;
			selectCarParkItem = (CarParkingListItem)intent.getSerializableExtra("hasInfo");
			// The log shows the car park's coordinates in the same times-1e6 scale as the
			// application's stored position.
			Log.v("carey", "所选车场 lat "+(selectCarParkItem.getGpsPoint().getLatitude()*1E6)+"  lon "+(selectCarParkItem.getGpsPoint().getLongitude()*1E6));
			LatLng	selectItem = new LatLng(selectCarParkItem.getGpsPoint().getLatitude(),selectCarParkItem.getGpsPoint().getLongitude());
			companyLat 		= selectCarParkItem.getGpsPoint().getLatitude();
			companyLon 		= selectCarParkItem.getGpsPoint().getLongitude();
			selectName 		= selectCarParkItem.getAddress();
			mapUrl 			= selectCarParkItem.getNfMap();
			//创建不同地点的图标
			BitmapDescriptor mMarker;
			// The first matching branch wins: 0 gives mbZero, 1–10 gives mbTen, 100 and above gives
			// mbHundred, 50–99 gives mbFivty, and 11–49 falls through to mbTen as on the car-park map.
			if (selectCarParkItem.getRemain() == 0) {
				mMarker = mbZero;
			} else if (selectCarParkItem.getRemain() <= 10) {
				mMarker = mbTen;
			} else if (selectCarParkItem.getRemain() >= 100) {
				mMarker = mbHundred;
			} else if (selectCarParkItem.getRemain() >= 50) {
				mMarker = mbFivty;
			} else {
				mMarker = mbTen;
			}
			OverlayOptions ooA = new MarkerOptions().position(selectItem).icon(mMarker).draggable(false);
			// carParkMarker holds the selected car park's marker whatever icon it got; onMarkerClick
			// compares against it.
			carParkMarker = (Marker) (mBaiduMap.addOverlay(ooA));
			
			// The balloon has two halves. The car-park half, with fees and counts, is shown, and
			// the half used for searched POIs is hidden.
			noBaiduLL.setVisibility(View.VISIBLE);
			baiduLL.setVisibility(View.GONE);
			
			name.setText(selectCarParkItem.getName());
			fee.setText("白天:" + selectCarParkItem.getDayPrice() + "/小时 夜间:" + selectCarParkItem.getNightPrice() + "/小时");
			currentParks.setText( selectCarParkItem.getRemain()+""  );
			maybeParks.setText(selectCarParkItem.getPredictedRemain()+"");
			// The balloon is anchored at the car park with a vertical offset of -47, the same
			// offset used for marker and POI taps.
			mInfoWindows = new com.baidu.mapapi.map.InfoWindow(viewCache, new LatLng(companyLat,companyLon), -47);
			mBaiduMap.showInfoWindow(mInfoWindows);	
			
		}else if (intent.hasExtra("company_pos_lat")) {//没有具体的车场信息 只有目标地点信息
			
			// A missing longitude extra defaults to 0.
			companyLat=intent.getDoubleExtra("company_pos_lat", 0);
			companyLon=intent.getDoubleExtra("company_pos_lon", 0);
			// A fixed label and an empty map URL are stored, so startNavigate passes these as the
			// destination name and map.
			selectName ="示例公司";
			mapUrl ="";
			// The route starts at the stored position converted to degrees and ends at the given
			// coordinates. The result arrives in onGetDrivingRouteResult.
			LatLng	lluser = new LatLng(BochekeApplication.getApplication().latitude / 1e6, BochekeApplication.getApplication().longtitude / 1e6);
			LatLng	pos = new LatLng(companyLat,companyLon);
			
			// 设置起终点信息
			PlanNode stNode = PlanNode.withLocation(lluser);
			PlanNode enNode = PlanNode.withLocation(pos);
			Log.e("LM", BochekeApplication.getApplication().latitude+" "+BochekeApplication.getApplication().longtitude+"  "+companyLat+" "+companyLon);
			mSearch.drivingSearch(new DrivingRoutePlanOption()
					.from(stNode).to(enNode));
			
		}
		
		// Runs for both branches and for neither, animating to whatever target coordinates were
		// set.
		LatLng	ll = new LatLng(companyLat, companyLon); 
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		
		// The user's own marker is added last. A stored position of 0 places it at 0,0.
		OverlayOptions ooMy = new MarkerOptions().position(new LatLng(BochekeApplication.getApplication().latitude/1e6,BochekeApplication.getApplication().longtitude/1e6)).icon(mbMy).draggable(false);
		mBaiduMap.addOverlay(ooMy);
		
	}
	
	
	
	/**
	 * 生成气泡
	 */
	private void createPopView() {
		// One inflated view serves every info window on this screen. Callers choose between the
		// car-park layout and the searched-POI layout by toggling baiduLL and noBaiduLL.
		viewCache = getLayoutInflater().inflate(R.layout.balloon_overlay, null);
		baiduLL=(LinearLayout)viewCache.findViewById(R.id.ll_baidu_popview);
		noBaiduLL=(LinearLayout)viewCache.findViewById(R.id.ll_no_baidu_popview);
		nameBaidu=(TextView)baiduLL.findViewById(R.id.balloon_item_baidu_title);
		name = (TextView) viewCache.findViewById(R.id.balloon_item_title);
		fee = (TextView) viewCache.findViewById(R.id.balloon_item_fee);
		currentParks = (TextView) viewCache.findViewById(R.id.balloon_item_current_parks);
		maybeParks = (TextView) viewCache.findViewById(R.id.balloon_item_maybe_parks);
		navegator = (TextView) viewCache.findViewById(R.id.balloon_daohang);
		info = (TextView) viewCache.findViewById(R.id.balloon_xiangqing);
		navegator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The start is passed as the stored times-1e6 values. The end is the car park
				// converted to that scale, with the int cast truncating; for example, 39.9 becomes
				// 39900000.
				CommonUtils.startNavi(GuidActivity.this,BochekeApplication.getApplication().latitude,BochekeApplication.getApplication().longtitude,(int)( selectCarParkItem.getGpsPoint().getLatitude()*1e6),
						(int)(selectCarParkItem.getGpsPoint().getLongitude()*1e6),BochekeApplication.currentAddressName,selectName,selectCarParkItem.getNfMap());
				
			}
		});
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Broadcasts the car park id so a list screen can open that item, then closes this
				// screen.
				Intent intent = new Intent("com.bocheke.expendListAction");
				intent.putExtra("item", selectCarParkItem.getId());
				sendBroadcast(intent);
				getGuidInstance().finish();
			}
		});
	}
	
	/**
	 * Asynchronous: the request is sent with the given time, and only a successful reply changes
	 * envalueCarNum. optInt yields 0 when "predictedRemain" is absent, while a missing "data"
	 * object throws and is caught. A failure response changes nothing.
	 */
	private void getCarNums(long time) {
		RequestParams params = new RequestParams();
		params.put("date", Long.valueOf(time));
		final String url = "http://service.example/parking/prediction/"+selectCarParkItem.getId();
		HttpUtils.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, JSONObject data) {
				try {
					envalueCarNum = data.getJSONObject("data").optInt("predictedRemain");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Throwable e, String errorResponse) {

			}


		});

	}
	
	/**
	 * 设置搜索栏监听器：输入非空、回车搜索、删除、搜索
	 */
	private void setEditListner() {
		inputAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The search and delete buttons are visible only while the box holds text.
				if (s.length() > 0) {
					searchView.setVisibility(View.VISIBLE);
					deletView.setVisibility(View.VISIBLE);
				} else {
					deletView.setVisibility(View.GONE);
					searchView.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		inputAddress.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter produces both a down and an up event. Acting on ACTION_DOWN alone runs one
				// search per press.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
					return true;
				}
				return false;
			}
		});
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is closed by onGetPoiResult when the search answers.
				BCKDialog.show(GuidActivity.this);
				search();
			}
		});
		deletView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inputAddress.setText("");
			}
		});

	}

	// 在所选城市中按输入的关键字进行POI检索
	protected void search() {
	    // Only the first page of results is requested for the typed keyword in selectCityName.
	    // Results arrive in onGetPoiResult.
	    mPoiSearch.searchInCity((new PoiCitySearchOption())
	                .city(selectCityName)
	                .keyword(inputAddress.getText().toString())
	                .pageNum(0));
	}

	public void showSelectUI(View view) {
	}

	// 打开导航----------------------------------------------------------------------------------------------------------------
	public void startNavigate(View view) {
		// Navigates to whichever target was stored last, by initReceiveDate or by a POI tap,
		// converting degrees to the times-1e6 scale.
		CommonUtils.startNavi(this,BochekeApplication.getApplication().latitude,BochekeApplication.getApplication().longtitude,(int)(companyLat*1e6),
				(int)(companyLon * 1e6),BochekeApplication.currentAddressName,selectName,mapUrl);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The marker icons are recycled only here. The map view is then destroyed and nulled so
		// the null check prevents a second destroy.
		mbFivty.recycle();
		mbHundred.recycle();
		mbMy.recycle();
		mbPoi.recycle();
		mbTen.recycle();
		mbZero.recycle();
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// 未选择城市就返回时没有 data
		if(data==null) return;
		switch(requestCode){
		case SelectCityActivity.CITY_REQUEST_CODE:
			String cityName=data.getStringExtra("city_name");
			// -1 is returned when no id was sent.
			long id=data.getLongExtra("city_id", -1);
			// A name is needed; with one, the city is taken when its id is not 0 or the name
			// differs from the current city.
			if(!CommonUtils.isEmpty(cityName)&&(0!=id||!selectCityName.equals(cityName))){
				selectCityName=cityName;
				selectCity.setText(selectCityName);
			}
			break;
		}
		
		
	}




	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only the car-park marker is matched, by identity. It reopens the car-park half of the
		// balloon at the marker.
		if(marker==carParkMarker){
			baiduLL.setVisibility(View.GONE);
			noBaiduLL.setVisibility(View.VISIBLE);
			LatLng ll=marker.getPosition();//拿到该marker点的经纬度
			mInfoWindow = new com.baidu.mapapi.map.InfoWindow(viewCache, ll, -47);//显示气泡
			mBaiduMap.showInfoWindow(mInfoWindow);	
		}
		// Returning false leaves the tap unconsumed for every marker.
		return false;
	}
	
	//路径规划初始化-------------------------------------------------------------------------------------------------
	private RoutePlanSearch mSearch = null;	// 路径规划搜索模块
    private DrivingRouteOverlay routeOverlay =null;

	//驾车路线规划结果回调
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error code shows a toast and draws nothing.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
				// The route overlay becomes the marker listener, so onMarkerClick stops receiving
				// car-park taps after a route is drawn.
				mBaiduMap.setOnMarkerClickListener(overlay);
				// Only the first returned route line is drawn, and the map then zooms to fit it.
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
		}

	}

	//公交路线规划结果回调
	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
		
	}
	//步行路线规划结果回调
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		
	}
	//POI 详情回调接口
	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		
	}
	/**
	 * Supplies the route's start and end icons from local drawables, because useDefaultIcon is
	 * true.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay{
		 private boolean useDefaultIcon = true;
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public BitmapDescriptor getStartMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory.fromResource(R.drawable.icon_st) : null;

		}
		@Override
		public BitmapDescriptor getTerminalMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory.fromResource(R.drawable.icon_en) : null;
		}
		
	}
	/**
	 * Poi检索结果回调接口
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		//获取POI检索结果
		BCKDialog.closeDialog();
		// Error codes other than RESULT_NOT_FOUND and NO_ERROR fall past both checks and leave the
		// map as it was.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(GuidActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {//检索成功
			// Clearing removes the car-park marker, the user's marker and any route before the
			// results are drawn.
			mBaiduMap.clear();
			PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
			// The POI overlay replaces the activity as marker listener, so car-park taps no longer
			// reach onMarkerClick.
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result);//设置POI数据
			overlay.addToMap();//将所有的overlay添加到地图上
			overlay.zoomToSpan();//缩放地图，使所有Overlay都在合适的视野内
			
			return;
		}
		
	}
	private class MyPoiOverlay extends PoiOverlay{
		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// The index selects from the result's full POI list. The POI's location, address and
			// an empty map URL become the shared navigation target read by startNavigate.
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			// Shows the searched-POI half of the shared balloon and hides the car-park half.
			baiduLL.setVisibility(View.VISIBLE);
			noBaiduLL.setVisibility(View.GONE);
			companyLat=poi.location.latitude;
			companyLon=poi.location.longitude;
			selectName=poi.address;
			mapUrl="";
			nameBaidu.setText(poi.name);
			mInfoWindows = new com.baidu.mapapi.map.InfoWindow(viewCache, poi.location, -47);//显示气泡
			mBaiduMap.showInfoWindow(mInfoWindows);//显示气泡
			Log.v("LM", "点击气泡"+poi.name);
			return true;
		}
		
	}
	
	/**
	 * Shared by initReceiveDate and onPoiClick. onMarkerClick uses the separate mInfoWindow field.
	 */
	private InfoWindow mInfoWindows;
	private BitmapDescriptor mbPoi;
	

	
	
	
	/**
	 * 在线建议检索结果回调接口
	 */
	@Override
	public void onGetSuggestionResult(SuggestionResult result) {//Sug检索服务
	}

}
