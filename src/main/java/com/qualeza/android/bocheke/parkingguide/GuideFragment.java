/*
 * Lists car parks in an expandable list, searched by name inside a city, district or CBD region,
 * and fetched from a web service ten rows a page. The region comes from the city picker, the
 * district and CBD panels, or a broadcast carrying ids; search() picks the narrowest region that
 * is set. Extra pages load when the user scrolls to the footer, and rows are kept sorted by
 * distance from the stored position. Fields shared by the handlers steer paging: pageCount,
 * isLoading and isShowed. init() must run first, because it finds the views and builds the
 * adapters that every request handler uses. Filter changes reach the fragment through the Observer
 * callback.
 */
package com.qualeza.android.bocheke.parkingguide;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.BaseFragement;
import com.qualeza.android.bocheke.GuidActivity;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.CustomFragmentActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.adapter.CBDAdapter;
import com.qualeza.android.bocheke.adapter.ShowCarParksAdapter;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.AddressBean;
import com.qualeza.android.bocheke.beans.CBDBean;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.beans.CityBean;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.city.SelectCityActivity;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.customView.ScreeningConditionsView;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Region state is three ids, each -1 while unset, and mData is the single list behind the car park
 * adapter; each callback here runs on the main thread and writes to these fields.
 */
@SuppressLint("ValidFragment")
public class GuideFragment extends BaseFragement implements Observer,ExpandableListView.OnChildClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener{


	private EditText carParkName;

	private ExpandableListView showCarParksList;

	/**
	 * Broadcast action whose intent carries a long "item" extra; the receiver expands the group
	 * with that id and collapses all the others.
	 */
	public static final String EXPENDLISTACTION = "com.bocheke.expendListAction";
	/**
	 * Broadcast action carrying "name", "cityId", "cbdId" and "districtId" extras; the receiver
	 * copies them into the search box and region fields, then searches a second later.
	 */
	public static final String SEARCHLISTACTION = "com.bocheke.searchListAction";
	/**
	 * Set true each time adding a favourite sends the user to the login screen; nothing in this
	 * class clears it.
	 */
	public static boolean isFrom = false;

	private View search;

	private View delete;
	private TextView district;
	private LinearLayout district_layout;
	private LinearLayout city_lay;
	private TextView tv_select_city;

	private CBDAdapter districtAdapter;
	private ListView district_list;
	private CBDAdapter cbdAdapter;
	private ListView cbd_list;

	/**
	 * Rows of the district panel; replaced by the server's list on each successful district load.
	 */
	private List<AddressBean> districtList = new ArrayList<AddressBean>();
	/**
	 * Rows of the CBD panel, filled for the district that was chosen.
	 */
	private List<AddressBean> cbdAddressList= new  ArrayList<AddressBean>();

	//选择城市
	private List<String> cbdList = new ArrayList<String>();
	/**
	 * Kept in the same order as cbdList, so a list position indexes both.
	 */
	private List<CBDBean> cbdBeans=new ArrayList<CBDBean>();
	private ListView cbdListView;
	private CBDBean currentCBD;

	/**
	 * Registers with no observable, so filter changes do not trigger a search for this instance.
	 */
	public GuideFragment(){
		
	}

	//停车记录的信息
	private List<CarParkingListItem> mData = new ArrayList<CarParkingListItem>();

	/**
	 * Subscribes to o, so update() runs whenever o notifies its observers.
	 */
	public GuideFragment(Observable o) {
		super();
		o.addObserver(this);

	}
	private ShowCarParksAdapter showCarParksAdapter;
	/**
	 * Registered on the host activity in init() and unregistered in onDestroy().
	 */
	private BroadcastReceiver expendListRecever = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(EXPENDLISTACTION)){
				// A missing extra gives 0, and then only a park whose id is 0 would expand.
				currentItemId = intent.getLongExtra("item", 0);
				getExpenseGroup(currentItemId);
				Log.v("LM", "收到广播 EXPENDLISTACTION ");
			}else if(intent.getAction().equals(SEARCHLISTACTION)){
				carParkName.setText(intent.getStringExtra("name"));
				// -1 is the "not chosen" value that search() skips when picking the region.
				cityId = intent.getLongExtra("cityId", -1);
				cbdId = intent.getLongExtra("cbdId", -1);
				districtId=intent.getLongExtra("districtId", -1);
				Log.e("LM", "guangbo........");

				// After one second the search runs only if the list already has at least one child
				// view, and group 0 is then expanded.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if(showCarParksList.getChildCount()>0){
							search(false);	
							showCarParksList.expandGroup(0);
						}

					}
				}, 1000);

				Log.v("LM", "收到广播 SEARCHLISTACTION ");
			}
		}
	};
	private long currentItemId = 0;
	private CityBean mCityBean;
	private boolean isActivityResule;

	/**
	 * Walks every loaded row: a row whose id equals currentItemId is expanded and scrolled to, and
	 * every other row is collapsed. If no row matches, all collapse; if several match, each
	 * expands and the last one is scrolled to.
	 */
	public void getExpenseGroup(long currentItemId) {
		for(int i = 0; i < mData.size(); i++) {
			if(mData.get(i).getId() == currentItemId){
				showCarParksList.expandGroup(i);
				showCarParksList.setSelection(i);
			}else{
				showCarParksList.collapseGroup(i);
			}
			showCarParksAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both panels are emptied first, so no stale district or CBD rows stay visible while the
	 * request for the city's districts is running.
	 */
	private void getDistrict(long cityId) {
		districtList.clear();
		districtAdapter.setData(districtList);
		districtAdapter.notifyDataSetChanged();

		cbdAddressList.clear();
		cbdAdapter.setData(cbdAddressList);
		cbdAdapter.notifyDataSetChanged();

		RequestParams params=new RequestParams();
		params.put("type", "DISTRICT");
		params.put("parent", cityId+"");

		HttpUtils.get("http://service.parkguide.example/common/region", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				BCKDialog.closeDialog();
				// The response is parsed into a map holding a Status and a list of AddressBean
				// read from "list".
				Map<String, Object> map= ParserManager.paserArray(response.toString(), AddressBean.class, "list");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				// An empty result counts as success; any other text is shown as a toast on the
				// host activity.
				String result=CommonUtils.parserStatus(status);
				if(CommonUtils.isEmpty(result)){
					districtList= (ArrayList<AddressBean>) map.get(ParserManager.KEY_DATA);
					districtAdapter.setData(districtList);
					// With an empty district list, the CBD panel stays empty and no district click
					// handler is set.
					if(districtList.size()!=0){
						// The first district is preselected and its CBDs load right away.
						districtId =districtList.get(0).getId();
						getCBD(districtId);
						cbdId = -1;
						district_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								districtId = -1;
								// arg3 is the adapter's item id for the tapped row, sent as the
								// parent region of the CBD request.
								getCBD(arg3);
							}
						});
					}
				}else{
					((CustomFragmentActivity)getActivity()).toastMsg(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}


	/**
	 * Loads the CBDs under disId into the CBD panel. Tapping one stores its item id as cbdId,
	 * hides the panel and runs a fresh search, and that search then uses the CBD as its region.
	 */
	private void getCBD(long disId){
		RequestParams params=new RequestParams();
		params.put("type", "CBD");
		params.put("parent", disId+"");
		HttpUtils.get("http://service.parkguide.example/common/region", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				BCKDialog.closeDialog();
				Map<String, Object> map= ParserManager.paserArray(response.toString(), AddressBean.class, "list");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				String result=CommonUtils.parserStatus(status);
				if(CommonUtils.isEmpty(result)){
					cbdAddressList= (ArrayList<AddressBean>) map.get(ParserManager.KEY_DATA);
					cbdAdapter.setData(cbdAddressList);
					if(cbdAddressList.size()!=0){
						cbd_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								cbdId = arg3;
								district_layout.setVisibility(View.GONE);
								search(false);
							}
						});
					}
				}else{
					((CustomFragmentActivity)getActivity()).toastMsg(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	/**
	 * Region ids with -1 meaning unset. search() uses cbdId when set, else districtId, else
	 * cityId.
	 */
	private long cityId = -1;
	private long cbdId = -1;
	private long districtId = -1;

	@Override
	protected View getContentView() {
		return inflater.inflate(R.layout.layout_guide_car, null);
	}

	/**
	 * Load-more footer: shown while a scroll-triggered page is on its way and hidden again after a
	 * successful response.
	 */
	private View footerView;
	/*
	 * 初始化
	 */
	@Override
	protected void init() {

		// The receiver is registered before the views are looked up. Broadcasts are delivered on
		// the main thread, so none can run before init() returns.
		initTitle();
		//广播接收
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction(EXPENDLISTACTION);
		mFilter.addAction(SEARCHLISTACTION);
		getActivity().registerReceiver(expendListRecever, mFilter);

		showCarParksList = (ExpandableListView) findViewById(R.id.el_show_car_area_guide);
		carParkName = (EditText) findViewById(R.id.et_input_address_guide);
		delete = findViewById(R.id.delete_guide);
		search = findViewById(R.id.search_guide);
		district  = (TextView) findViewById(R.id.district);
		city_lay=(LinearLayout)findViewById(R.id.city_lay);
		tv_select_city=(TextView)findViewById(R.id.tv_select_city);

		district_layout  = (LinearLayout) findViewById(R.id.district_layout);
		district_list = (ListView)findViewById(R.id.district_list);
		cbd_list=(ListView)findViewById(R.id.cbd_list);
		// The adapters are created here; getDistrict() and getCBD() write to them, so they must
		// not run before init().
		district_list.setAdapter(districtAdapter =new CBDAdapter(getActivity()));
		cbd_list.setAdapter(cbdAdapter=new CBDAdapter(getActivity()));
		// Tapping the district label toggles the panel. The first time it opens, and whenever the
		// list is still empty, it fetches the districts of the current city.
		district.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(district_layout.isShown()){
					district_layout.setVisibility(View.GONE);
				}else{
					if(districtList.size() == 0){
						getDistrict(cityId);
					}
					district_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		footerView = getInflater().inflate(R.layout.show_parker_list_footer, null);
		showCarParksAdapter = new ShowCarParksAdapter(getActivity(), mData);
		// Removes the default expand arrow; the checkbox in each group row shows the state
		// instead.
		showCarParksList.setGroupIndicator(null);
		showCarParksList.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		showCarParksList.setAdapter(showCarParksAdapter);
		showCarParksList.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		showCarParksList.setOnChildClickListener(this);
		showCarParksList.setOnScrollListener(this);
		// Restyles the tapped row. Checking it gives a yellow background with black text.
		// Unchecking restores the app colours, with the counts green when remain is above 50 and
		// red otherwise (51 is green, 50 is red). Returning false lets the list still expand or
		// collapse the group.
		showCarParksList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {

				if(mData != null && mData.size() != 0 ) 
					if(mData.get(groupPosition) == null){
					}else {
						if(!((CheckBox)v.findViewById(R.id.tv_show_car_park_group_icon)).isChecked()){
							((CheckBox)v.findViewById(R.id.tv_show_car_park_group_icon)).setChecked(true);
							((RelativeLayout)v.findViewById(R.id.rl_expense_list)).setBackgroundColor(getResources().getColor(R.color.car_parks_yellow));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_name)).setTextColor(getResources().getColor(R.color.black));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_tag)).setTextColor(getResources().getColor(R.color.black));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_tag_half)).setTextColor(getResources().getColor(R.color.black));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_nums)).setTextColor(getResources().getColor(R.color.black));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_nums_half)).setTextColor(getResources().getColor(R.color.black));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_nums_half_get)).setTextColor(getResources().getColor(R.color.black));
						}else{
							((CheckBox)v.findViewById(R.id.tv_show_car_park_group_icon)).setChecked(false);
							((RelativeLayout)v.findViewById(R.id.rl_expense_list)).setBackgroundColor(getResources().getColor(R.color.app_bg));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_name)).setTextColor(getResources().getColor(R.color.white));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_tag)).setTextColor(getResources().getColor(R.color.car_parks_yellow));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_tag_half)).setTextColor(getResources().getColor(R.color.car_parks_yellow));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_nums_half_get)).setTextColor(getResources().getColor(R.color.car_parks_yellow));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_nums)).setTextColor(mData.get(groupPosition).getRemain()>50?getResources().getColor(R.color.green):getResources().getColor(R.color.red));
							((TextView)v.findViewById(R.id.tv_show_car_park_group_nums_half)).setTextColor(mData.get(groupPosition).getRemain()>50?getResources().getColor(R.color.green):getResources().getColor(R.color.red));
						}
					}
				return false;
			}
		});

		setEditListener();
		// Row actions: reLook collapses the group, gotoHere reports the park and opens the
		// guidance screen with the item, and collect adds a favourite.
		showCarParksAdapter.setOptions(new ShowCarParksAdapter.optionCarPark() {

			@Override
			public void reLook(int groupPosition) {
				showCarParksList.collapseGroup(groupPosition);
			}

			@Override
			public void gotoHere(CarParkingListItem carParksItem) {
				sendDate(carParksItem.getId());
				Intent intent = new Intent(getActivity(),GuidActivity.class);
				intent.putExtra("hasInfo", carParksItem);
				getActivity().startActivity(intent);
			}

			@Override
			public void collect(long parkid) {
				collectParking(parkid);
			}
		});

		// The progress dialog shown here is closed by the response handlers of the first search,
		// which initAddress() starts.
		getMoreData();
		BCKDialog.show(getActivity(), new BCKDialog.OnDialogCancelListener());
		initAddress();
		setEditListener();
	}
	/**
	 * Wires the footer button to fetch the next page.
	 */
	private void getMoreData() {
		footerView.findViewById(R.id.btn_load_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(true);

			}
		});
	}
	/**
	 * Logged-out users go to the login screen without any request. Otherwise the park id is posted
	 * as "pid"; status code "1005" also opens the login screen, and other errors are shown as a
	 * toast.
	 */
	private void collectParking(long parkid) {
		if(!BochekeApplication.isLogin()){
			isFrom = true;
			startActivity(new Intent(getActivity(),LoginActivity.class));
		}else{
			BCKDialog.show(getActivity());
			RequestParams params=new RequestParams();
			params.put("pid", parkid+"");
			HttpUtils.post("http://service.parkguide.example/favorites", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					BCKDialog.closeDialog();
					// Parsed with CBDBean only to read the status; the data part is not used.
					Map<String, Object> map= ParserManager.paserArray(response.toString(), CBDBean.class, "list");
					Status status = (Status) map.get(ParserManager.KEY_STATUS);
					String result=CommonUtils.parserStatus(status);
					if(CommonUtils.isEmpty(result)){
						Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
					}else{
						if("1005".equals(status.getCode())){
							isFrom =true;
							startActivity(new Intent(getActivity(),LoginActivity.class));
						}else{
							Toast.makeText(getActivity(), ""+result, Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					BCKDialog.closeDialog();
					Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					super.onStart();
				}
			});
		}
	}

	/**
	 * Sends the park id in the URL path and ignores the response, so navigation starts whether or
	 * not the call succeeds.
	 */
	protected void sendDate(long id) {
		RequestParams params=new RequestParams();
		HttpUtils.get("http://service.parkguide.example/parking/goto/"+id, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {

			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	/**
	 * Stores the chosen CBD and runs a fresh search from page 1.
	 */
	private void selectDone(CBDBean cbd) {
		currentCBD=cbd;
		search(false);
	}

	private void initAddress(){
		Log.e("LM", "initAddress........");
		String cityName=BochekeApplication.currentCityName;
		// With no current city name, the default city is used and no search runs. With a name,
		// a search always runs. The default city is applied only when the name matches no known
		// city; the location gives "北京市" where the list holds "北京".
		if(CommonUtils.isEmpty(cityName)){
			setDefaultCity();
		}else{
			CityBean city=CommonUtils.getCityBeanByCityName(cityName.replace("市", ""));
			if(city==null){
				setDefaultCity();
			}else{
				cityId = city.getId();
				tv_select_city.setText(city.getName());
			}
			search(false);
		}
	}

	/**
	 * Sets cityId to 65 and the label to its name; district and CBD ids keep their values.
	 */
	private void setDefaultCity(){
		CityBean city=new CityBean();
		city.setId(65);
		city.setName("北京");
		city.setDirectly(true);
		cityId = 65;
		tv_select_city.setText("北京");
	}

	/**
	 * Runs only when mCityBean is non-empty with a nonzero id. On status code "0" it rebuilds
	 * cbdList from the CBD names, puts a simple adapter on cbdListView, hides that list and puts
	 * the car park adapter back on the main list.
	 */
	private void getCBDByCity(){
		if(!CommonUtils.isEmpty(mCityBean) && mCityBean.getId()!=0){
			RequestParams params=new RequestParams();
			params.put("type", "CBD");
			params.put("parent", mCityBean.getId()+"");
			HttpUtils.get("http://service.parkguide.example/common/region", params, new JsonHttpResponseHandler(){
				BaseAdapter cbdNameAdapter=null;
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					BCKDialog.closeDialog();
					Map<String, Object> map= ParserManager.paserArray(response.toString(), CBDBean.class, "list");
					Status status = (Status) map.get(ParserManager.KEY_STATUS);
					if( status != null && "0".equals(status.getCode()) ){
						cbdBeans=(List<CBDBean>) map.get(ParserManager.KEY_DATA);
						cbdList.clear();
						for(int i=0;i<cbdBeans.size();i++){
							cbdList.add(cbdBeans.get(i).getName());
						}
						if(cbdList!=null && cbdList.size()>0){
							cbdListView.setAdapter(cbdNameAdapter=new BaseAdapter() {
								@Override
								public View getView(int position, View convertView,
										ViewGroup parent) {
									// A new row is inflated for every position, so convertView is
									// never reused.
									View view= inflater.inflate(R.layout.cbd_list_item, null);
									TextView textView=(TextView)view.findViewById(R.id.cbdName);
									textView.setText(cbdList.get(position));
									textView.setTextColor(getResources().getColor(R.color.yellow));
									return view;
								}

								@Override
								public long getItemId(int arg0) {
									return arg0;
								}

								@Override
								public Object getItem(int arg0) {
									return arg0;
								}

								@Override
								public int getCount() {
									return cbdList.size();
								}
							});
							cbdListView.setVisibility(View.GONE);
							showCarParksList.setAdapter(showCarParksAdapter);
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					BCKDialog.closeDialog();
				}

				@Override
				public void onStart() {
					super.onStart();
				}
			});
		}
	}

	/**
	 * 	编辑框监听操作
	 */
	private void setEditListener() {

		// The search and delete buttons show only while the box holds text.
		carParkName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() >0){
					search.setVisibility(View.VISIBLE);
					delete.setVisibility(View.VISIBLE);
				}else{
					delete.setVisibility(View.GONE);
					search.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// Only the key-down of Enter is consumed and searches; the key-up falls through.
		carParkName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction()== KeyEvent.ACTION_DOWN){
					search(false);
					return true;
				}
				return false;
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(false);
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the box also searches again, this time with an empty name.
				carParkName.setText("");
				search(false);
			}
		});

		// The picked city comes back through onActivityResult().
		city_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), SelectCityActivity.class), SelectCityActivity.CITY_REQUEST_CODE);
			}
		});
	}

	/**
	 * The flag is set before the null check, so even a cancelled picker makes the next resume()
	 * skip its refresh. A different city resets district and CBD to -1, clears the rows and loads
	 * its districts. No search is sent here, so the list stays empty until the next search.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isActivityResule = true;
		if(data==null) return;
		switch (requestCode) {
		case SelectCityActivity.CITY_REQUEST_CODE :
			CityBean curCity = (CityBean) data.getSerializableExtra("city_bean");
			// Picking the city already in use changes nothing.
			if(!CommonUtils.isEmpty(curCity) && curCity.getId() != cityId) {
				districtId =-1;
				cbdId = -1;
				mData.clear();
				tv_select_city.setText(curCity.getName());
				cityId = curCity.getId();
				getDistrict(cityId);
				showCarParksAdapter.notifyDataSetChanged();
			}

			break;
		default:
			break;
		}
	}


	/**
	 * 1-based number of the page most recently requested.
	 */
	private int pageCount=1;
	/**
	 * Builds one page request from the name box, the region, the filter conditions, day or night
	 * by local time, and the optional pf and pt texts. isLoadMore chooses between appending the
	 * next page and starting over.
	 */
	private void search(final boolean isLoadMore) {


		RequestParams params=new RequestParams();
		Calendar c = Calendar.getInstance();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minitus = c.get(Calendar.MINUTE);
		params.put("name", carParkName.getText().toString());
		long id = -1;
		// Example: cbdId -1, districtId 12 and cityId 65 give region 12; any cbdId other than -1
		// wins over both.
		if(cbdId == -1){
			id = districtId == -1?cityId:districtId;
		}else{
			id = cbdId;
		}
		// With all three ids at -1, nothing is sent and the rows, page and flags stay unchanged.
		if(id != -1){
			// A fresh search starts again at page 1, clears the old rows and may load more again.
			// Loading more raises the page number before the request, so pages go 1, 2, 3 and so on.
			if(!isLoadMore) {
				pageCount = 1;
				mData.clear();
				isShowed = false;
			} else {
				pageCount++;
				isLoading = true;
			}
			params.put("region", id+"");
			// An empty condition is sent as it is; a non-empty one is expected to end with a
			// comma, which is cut off, so "a,b," is sent as "a,b".
			params.put("properties", ScreeningConditionsView.condition.equals("")?ScreeningConditionsView.condition:ScreeningConditionsView.condition.substring(0, ScreeningConditionsView.condition.lastIndexOf(",")));
			params.put("page", pageCount+"");
			// Page size; the server is asked for 10 rows per page.
			params.put("rows", "10");
			// daytime runs from 07:01 to 20:59
			if(hours<21 && hours>6 && (hours!=7||minitus!=0))
				params.put("pdn", "pd");
			else
				params.put("pdn", "pn");

			// pf and pt are sent only when their boxes hold text.
			if(!TextUtils.isEmpty(ScreeningConditionsView.fateStart.getText().toString())){
				params.put("pf", ScreeningConditionsView.fateStart.getText().toString());
			}
			if(!TextUtils.isEmpty(ScreeningConditionsView.fateEnd.getText().toString())){
				params.put("pt", ScreeningConditionsView.fateEnd.getText().toString());
			}
			HttpUtils.get("http://service.parkguide.example/parking/s", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					BCKDialog.closeDialog();
					isLoading = false;
					// Items are read from "list" inside "paging".
					Map<String, Object> map= ParserManager.paserArray(response.toString(), CarParkingListItem.class,"paging","list");
					Status status = (Status) map.get(ParserManager.KEY_STATUS);
					// Only status code "0" counts as success; with any other status, or none, the
					// rows are left as they were.
					if( status != null && "0".equals(status.getCode()) ){
						List<CarParkingListItem> tempData = (List<CarParkingListItem>) map.get(ParserManager.KEY_DATA);
						List<CarParkingListItem> mDataCondition = new ArrayList<CarParkingListItem>();
						if(tempData != null && tempData.size() >0){
							for(int i = 0;i<tempData.size();i++){
								mDataCondition.add(tempData.get(i));
							}
						}else{
							// The no-more-data toast only appears while loading more, and only
							// once a search. isShowed is set to true only here, and it also stops
							// the scroll check below from loading more until a fresh search.
							if(isLoadMore && !isShowed){
								Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
								isShowed = true;
							}
						}
						// The new page is merged and the whole list sorted again, so rows from a
						// later page can land between earlier ones rather than at the end.
						mData.addAll(mDataCondition);
						Collections.sort(mData,new ComparatorPosition());
						showCarParksAdapter.setData(mData);
						footerView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					BCKDialog.closeDialog();
					// The page not received is asked for again by the next load.
					if(isLoadMore) {
						pageCount--;
					}
					// Clearing the flag lets the next scroll to the bottom try again.
					isLoading = false;
				}

				@Override
				public void onStart() {
					super.onStart();
				}
			});
		}
	}
	/**
	 * Orders parks nearest first, measured from the application's stored position (microdegrees).
	 * If that latitude or longitude is 0, every pair compares equal. Collections.sort is stable, so
	 * the server's order is then kept.
	 */
	private class ComparatorPosition implements Comparator{
		@Override
		public int compare(Object lhs, Object rhs) {
			CarParkingListItem arg0 = (CarParkingListItem) lhs;
			CarParkingListItem arg1 = (CarParkingListItem) rhs;
			int flag =0;
			if(BochekeApplication.getApplication().latitude!=0&&BochekeApplication.getApplication().longtitude!=0){
				// The stored position is in microdegrees, so dividing by 1E6 gives degrees:
				// 39900000 becomes 39.9. Park points are passed as they are.
				double a1=getDistance(BochekeApplication.getApplication().latitude/1E6,BochekeApplication.getApplication().longtitude/1E6,arg0.getGpsPoint().getLatitude(),arg0.getGpsPoint().getLongitude());
				double a2=getDistance(BochekeApplication.getApplication().latitude/1E6,BochekeApplication.getApplication().longtitude/1E6,arg1.getGpsPoint().getLatitude(),arg1.getGpsPoint().getLongitude());
				// Ascending distance: a1 of 3200 against a2 of 1500 returns 1, so arg1 sorts
				// first.
				flag = a1==a2?0:a1>a2?1:-1;
			}
			return flag;
		}
	}

	/**
	 * Sends a fixed name and city, with no page or region, and replaces the rows with those whose
	 * isBelong() is false. These rows are not sorted.
	 */
	private void searchByDefault() {
		RequestParams params=new RequestParams();
		params.put("name", "车场");
		params.put("city", "8");
		HttpUtils.get("http://service.parkguide.example/parking/s", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				BCKDialog.closeDialog();
				Log.v("LM", "response  " + response);
				Map<String, Object> map= ParserManager.paserArray(response.toString(), CarParkingListItem.class, "paging","list");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				if( status != null && "0".equals(status.getCode()) ){
					List<CarParkingListItem> tempData = (List<CarParkingListItem>) map.get(ParserManager.KEY_DATA);
					mData.clear();
					if(tempData != null && tempData.size() !=0 ){
						for(int i = 0;i<tempData.size();i++){
							if(!tempData.get(i).isBelong())
								mData.add(tempData.get(i));
						}
					}
					showCarParksAdapter.setData(mData);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}


	/**
	 * Called from init() and resume(); the next button opens the about screen.
	 */
	private void initTitle() {
		super.resetTitle();
		setBackDrawable(R.drawable.back);
		setTitleText("停哪");
		setNextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});
	}

	/**
	 * 	获取两点间距离
	 * @param latitude1
	 * @param longitude1
	 * @param latitude2
	 * @param longitude2
	 * @return	距离
	 */
	public static double getDistance(double latitude1, double longitude1,
			double latitude2, double longitude2) {
		// The provider string only labels the two Location objects; distanceTo returns an
		// approximate distance in metres.
		Location location1 = new Location("gps");
		location1.setLatitude(latitude1);
		location1.setLongitude(longitude1);
		Location location2 = new Location("gps");
		location2.setLatitude(latitude2);
		location2.setLongitude(longitude2);
		double distance = location1.distanceTo(location2);
		return distance;
	}

	/*
	 * 	恢复
	 */
	@Override
	protected void resume() {
		// Skips exactly one refresh after an activity result. Otherwise it clears currentCBD and
		// runs a fresh search, which drops every loaded page and starts again at page 1.
		if(!isActivityResule) {
			initTitle();
			currentCBD = null;
			search(false);
		} else {
			isActivityResule = false;
		}
	}

	/*
	 * 暂停
	 */
	@Override
	protected void pause() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity that init() registered with.
		if (expendListRecever != null)
			getActivity().unregisterReceiver(expendListRecever);
	}

	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1,
			int arg2, int arg3, long arg4) {
		// Returning false leaves child clicks to the list's default handling.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		cbdListView.setVisibility(View.GONE);
		// arg2 indexes cbdBeans, which getCBDByCity() filled in the same order as the names shown.
		CBDBean cbd=cbdBeans.get(arg2);
		selectDone(cbd);
	}

	/**
	 * Reset only by a fresh search.
	 */
	private boolean isShowed = false;
	// 正在加载下一页
	private boolean isLoading = false;
	@Override
	public void update(Observable arg0, Object arg1) {
		Log.v("LM","guideFragment update .... " + ScreeningConditionsView.isOk);
		if(ScreeningConditionsView.isOk){
			search(false);
		}
	}

	/**
	 * True while the user is dragging or the list is flinging, false once it is idle; onScroll()
	 * reads it.
	 */
	private boolean isBuzy;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			isBuzy = false;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isBuzy = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isBuzy = true;
			break;
		}
	}
	/**
	 * Example: with 10 rows plus the footer, totalItemCount is 11, so rows 5 to 10 on screen
	 * (first 5, 6 visible) meet the end test.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page only when the last row, counting the footer, is on screen and the
		// list is not empty. The user must be scrolling or flinging, no empty page can have come
		// back yet for this search, and no page may be on its way. Without isBuzy, a plain layout
		// pass that shows the end of a short list would also fetch.
		if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && isBuzy && !isShowed && !isLoading) {
			footerView.setVisibility(View.VISIBLE);
			search(true);
		}
	}
}
