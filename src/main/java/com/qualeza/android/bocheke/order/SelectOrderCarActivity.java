/*
 * Lets the user pick a car park for an order and returns the choice to the calling activity. A
 * region is resolved from the application's current city name, falling back to a fixed default,
 * and the parking search endpoint is queried by name and region, ten rows per page. Only signed
 * car parks are kept, and the list is re-sorted by distance after each page. District and CBD
 * panels, loaded from the region endpoint, narrow the search, and a city chosen in the city screen
 * resets them. All requests share mData, pageCount and the three region ids, where -1 means "none
 * chosen".
 */
package com.qualeza.android.bocheke.order;

import android.content.Intent;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.adapter.CBDAdapter;
import com.qualeza.android.bocheke.adapter.SelectOrderCarAdapter;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.AddressBean;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.beans.CityBean;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.city.SelectCityActivity;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectOrderCarActivity extends BaseActivity implements OnClickListener, OnScrollListener {

	private View footerView;
	private ListView showCarParksList;
	private SelectOrderCarAdapter showCarParksAdapter;
	/**
	 * The same list object backs the adapter and is indexed by row position on click; a first-page
	 * search clears it in place rather than replacing it.
	 */
	private List<CarParkingListItem> mData = new ArrayList<CarParkingListItem>();
	private EditText carParkName;
	private View search;
	private View delete;
	private TextView district;
	private CBDAdapter districtAdapter;
	private CBDAdapter cbdAdapter;
	private LinearLayout district_layout;
	private ListView district_list;
	private ListView cbd_list;
	private TextView tv_select_city;
	private LinearLayout city_lay;
	private List<AddressBean> districtList = new ArrayList<AddressBean>();
	private List<AddressBean> cbdAddressList = new ArrayList<AddressBean>();
	/**
	 * -1 marks no city, CBD or district; search picks the first id that is not -1, starting from
	 * the CBD.
	 */
	private long cityId = -1;
	private long cbdId = -1;
	private long districtId = -1;
	/**
	 * One-based page number sent with each search; it is reset to 1 by a fresh search and raised
	 * before a load-more request is sent.
	 */
	private int pageCount = 1;
	/**
	 * Set by onActivityResult so the onResume that follows skips initTitle once.
	 */
	private boolean isActivityResule = false;
	/**
	 * True while the user touches or flings the list; only then does reaching the end load another
	 * page.
	 */
	private boolean isBuzy = false;
	/**
	 * Becomes true after the first load-more that returns no rows, which stops scroll-triggered
	 * loading; nothing here sets it back to false.
	 */
	private boolean isShowed = false;

	/** Sorts car parks by distance from the current location, when one is known. */
	private class ComparatorPosition implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			CarParkingListItem one = (CarParkingListItem) lhs;
			CarParkingListItem other = (CarParkingListItem) rhs;
			int i = 0;
			// A zero latitude or longitude is treated as no location, so every pair compares
			// equal; Collections.sort is stable, so the list then keeps its current order.
			if (BochekeApplication.getApplication().latitude != 0 && BochekeApplication.getApplication().longtitude != 0) {
				// The application's coordinates are divided by 1e6 before use, while each car
				// park's GPS point is passed unchanged.
				double oneDistance = getDistance(BochekeApplication.getApplication().latitude / 1e6, BochekeApplication.getApplication().longtitude / 1e6, one.getGpsPoint().getLatitude(), one.getGpsPoint().getLongitude());
				double otherDistance = getDistance(BochekeApplication.getApplication().latitude / 1e6, BochekeApplication.getApplication().longtitude / 1e6, other.getGpsPoint().getLatitude(), other.getGpsPoint().getLongitude());
				// Example: a car park 1000 m away against one 3000 m away gives -1, so the nearer
				// one sorts first.
				i = oneDistance == otherDistance ? 0 : (oneDistance > otherDistance ? 1 : -1);
			}
			return i;
		}
	};

	@Override
	public View getContentView() {
		// Android only accepts window features before content is added to the window, so this runs
		// ahead of inflating the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		return getLayoutInflater().inflate(R.layout.layout_select_order_car, null);
	}

	@Override
	public void init() {
		showCarParksList = (ListView) findViewById(R.id.el_show_car_area_guide_select);
		carParkName = (EditText) findViewById(R.id.et_input_address_guide_select);
		delete = findViewById(R.id.delete_guide_select);
		search = findViewById(R.id.search_guide_select);
		district = (TextView) findViewById(R.id.district);
		tv_select_city = (TextView) findViewById(R.id.tv_select_city_select);
		city_lay = (LinearLayout) findViewById(R.id.city_lay_select);
		district_layout = (LinearLayout) findViewById(R.id.district_layout);
		district_list = (ListView) findViewById(R.id.district_list);
		cbd_list = (ListView) findViewById(R.id.cbd_list);
		district.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel toggles; the district list is fetched only the first time it opens
				// while still empty.
				if (district_layout.isShown()) {
					district_layout.setVisibility(View.GONE);
				} else {
					if (districtList.size() == 0) {
						getDistrict(cityId);
					}
					district_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		district_list.setAdapter(districtAdapter = new CBDAdapter(SelectOrderCarActivity.this));
		cbd_list.setAdapter(cbdAdapter = new CBDAdapter(SelectOrderCarActivity.this));
		getTitleView().setText("预定");
		getTitleNext().setVisibility(View.INVISIBLE);
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		footerView = getLayoutInflater().inflate(R.layout.show_parker_list_footer, null);
		// The footer is added before setAdapter, which older Android versions require. It is not
		// selectable, so no row click reaches it.
		showCarParksList.addFooterView(footerView, null, false);
		showCarParksAdapter = new SelectOrderCarAdapter(this, mData);
		showCarParksList.setAdapter(showCarParksAdapter);
		showCarParksList.setOnScrollListener(this);
		// The button sits in the footer, which is made visible only while a scroll-triggered page
		// is loading.
		footerView.findViewById(R.id.btn_load_more).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no rows yet, loading more loads the first page.
				search(!mData.isEmpty());

			}
		});
		setEditListener();
		initAddress();
	}

	private void initAddress() {
		String cityName = BochekeApplication.currentCityName;
		// With no current city name, only the default city is set and no list is requested
		// until the user searches.
		if (CommonUtils.isEmpty(cityName)) {
			setDefaultCity();
		} else {
			// Every "市" character is removed from the name before the city lookup; an unknown name
			// falls back to the default city.
			CityBean cityBean = CommonUtils.getCityBeanByCityName(cityName.replace("市", ""));
			if (cityBean == null) {
				setDefaultCity();
			} else {
				cityId = cityBean.getId();
				tv_select_city.setText(cityBean.getName());
			}
			// This runs for both a matched city and the fallback, so the first page loads at once.
			search(false);
		}
	}

	private void setDefaultCity() {
		// Only cityId and the label below affect the search; the bean built here is not passed on.
		CityBean defaultCity = new CityBean();
		defaultCity.setId(65);
		defaultCity.setName("北京");
		defaultCity.setDirectly(true);
		cityId = 65;
		tv_select_city.setText("北京");
	}

	private void setEditListener() {
		showCarParksList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes mData directly; this is valid because the footer comes
				// after every row and cannot be selected.
				intent.putExtra("name", mData.get(position).getName());
				// The id is sent as a string, while both prices keep the types returned by the
				// item's getters.
				intent.putExtra("pid", mData.get(position).getId() + "");
				intent.putExtra("dayPrice", mData.get(position).getDayPrice());
				intent.putExtra("nightPrice", mData.get(position).getNightPrice());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		carParkName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The search and clear buttons show only while the field holds text.
				if (s.length() > 0) {
					search.setVisibility(View.VISIBLE);
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
					search.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		carParkName.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean temp = false;
				switch (keyCode) {
				// Acting only on ACTION_DOWN keeps one press of Enter from
				// searching twice, and returning true consumes the key.
				case KeyEvent.KEYCODE_ENTER:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						search(false);
						temp = true;
					}
					break;
				default:
					break;
				}
				return temp;
			}
		});
		search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				search(false);
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing the text and searching again lists every car park in the current region
				// from page 1.
				carParkName.setText("");
				search(false);
			}
		});

		city_lay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SelectOrderCarActivity.this, SelectCityActivity.class);
				// The chosen city comes back through onActivityResult under this request code.
				startActivityForResult(intent, SelectCityActivity.CITY_REQUEST_CODE);
			}
		});
	}

	private void search(final boolean isLoadMore) {
		final RequestParams params = new RequestParams();
		// An empty name is still sent, so the request is filtered by region alone.
		params.put("name", carParkName.getText().toString());
		// Use the most specific region selected: CBD, then district, then city
		long tempId = cbdId == -1 ? (districtId == -1 ? cityId : districtId) : cbdId;
		// With no region at all, nothing is sent, and pageCount and mData stay unchanged.
		if (tempId != -1) {
			if (!isLoadMore) {
				pageCount = 1;
				// The list is emptied before the request, but the adapter only sees the change
				// when a successful response calls setData.
				mData.clear();
			} else {
				// Example: after two load-more calls the request asks for page 3.
				pageCount++;
			}
			params.put("region", ("" + tempId));
			params.put("page", ("" + pageCount));
			params.put("rows", "10");
			HttpUtils.get("http://api.example/parking/s", params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					BCKDialog.closeDialog();
					Log.v("LM", "response  " + response);
					Map<String, Object> maps = ParserManager.paserArray(response.toString(), CarParkingListItem.class, "paging", "list");
					Status status = (Status) maps.get(ParserManager.KEY_STATUS);
					// Any status other than "0" leaves the list and footer unchanged.
					if (status != null && "0".equals(status.getCode())) {
						List<CarParkingListItem> tempData = (List<CarParkingListItem>) maps.get(ParserManager.KEY_DATA);
						if (tempData != null && tempData.size() > 0) {
							for (int i = 0; i < tempData.size(); i++) {
								// Unsigned car parks are dropped, so a page can add fewer than ten
								// rows, or none.
								if (tempData.get(i).isSigned()) {
									mData.add(tempData.get(i));
								}
							}
						} else {
							// The toast appears only for load-more, and only once, because
							// isShowed stays true after that.
							if (isLoadMore && !isShowed) {
								Toast.makeText(SelectOrderCarActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
								isShowed = true;
							}
						}
						// New rows are merged into the whole list and re-sorted, so a later page
						// can place rows above earlier ones.
						Collections.sort(mData, new ComparatorPosition());
						showCarParksAdapter.setData(mData);
						// The footer is hidden only here; after a failure it stays visible, so
						// onScroll does not request again, though its button still can.
						footerView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					BCKDialog.closeDialog();
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume when returning from the city screen, so the flag
		// is already set at this point.
		if (!isActivityResule) {
			initTitle();
		} else {
			isActivityResule = false;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isActivityResule = true;
		if (data != null) {
			switch (requestCode) {
			case SelectCityActivity.CITY_REQUEST_CODE:
				CityBean cityBean = (CityBean) data.getSerializableExtra("city_bean");
				// Reselecting the current city changes nothing; a different city resets district,
				// CBD and list.
				if (!CommonUtils.isEmpty(cityBean)) {
					if (cityBean.getId() != cityId) {
						districtId = -1;
						cbdId = -1;
						mData.clear();
						tv_select_city.setText(cityBean.getName());
						cityId = cityBean.getId();
						// Districts are reloaded but no car-park search is sent; the next search
						// uses the first district that getDistrict selects.
						getDistrict(cityId);
						showCarParksAdapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		}

	}

	private void getDistrict(long id) {
		// Both lists and their adapters are emptied first, so stale districts and CBDs vanish
		// while the request is pending.
		districtList.clear();
		districtAdapter.setData(districtList);
		districtAdapter.notifyDataSetChanged();
		cbdAddressList.clear();
		cbdAdapter.setData(cbdAddressList);
		cbdAdapter.notifyDataSetChanged();
		RequestParams params = new RequestParams();
		params.put("type", "DISTRICT");
		params.put("parent", id + "");
		HttpUtils.get("http://api.example/common/region", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				BCKDialog.closeDialog();
				Map<String, Object> maps = ParserManager.paserArray(response.toString(), AddressBean.class, "list");
				Status status = (Status) maps.get(ParserManager.KEY_STATUS);
				String statusMsg = CommonUtils.parserStatus(status);
				if (CommonUtils.isEmpty(statusMsg)) {
					// The parsed list replaces the field, so it has to be handed to the adapter
					// again.
					districtList = (ArrayList<AddressBean>) maps.get(ParserManager.KEY_DATA);
					districtAdapter.setData(districtList);

					if (districtList.size() != 0) {
						// The first district is preselected and its CBDs loaded, and any earlier
						// CBD choice is cleared, so a search now filters by that district.
						districtId = districtList.get(0).getId();
						getCBD(districtId);
						cbdId = -1;

						district_list.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
								// After a district row is picked, districtId goes back to -1, so
								// searching falls back to the city until a CBD is chosen; the row
								// id the adapter reports is used as the parent.
								districtId = -1;
								getCBD(itemId);
							}
						});
					}
				} else {
					toastMsg(statusMsg);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			}
		});
	}

	private void getCBD(long id) {
		RequestParams params = new RequestParams();
		params.put("type", "CBD");
		params.put("parent", id + "");
		HttpUtils.get("http://api.example/common/region", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				BCKDialog.closeDialog();
				Map<String, Object> maps = ParserManager.paserArray(response.toString(), AddressBean.class, "list");
				Status status = (Status) maps.get(ParserManager.KEY_STATUS);
				String statusMsg = CommonUtils.parserStatus(status);
				if (CommonUtils.isEmpty(statusMsg)) {
					// The parsed list replaces the field; the click listener is attached only when
					// it holds at least one CBD.
					cbdAddressList = (ArrayList<AddressBean>) maps.get(ParserManager.KEY_DATA);
					cbdAdapter.setData(cbdAddressList);
					if (cbdAddressList.size() != 0) {
						cbd_list.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
								// The adapter's row id becomes the CBD filter, then the panel
								// closes and page 1 is searched.
								cbdId = itemId;
								district_layout.setVisibility(View.GONE);
								search(false);
							}
						});
					}
				} else {
					toastMsg(statusMsg);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			}
		});
	}

	/**
	 * Takes coordinates in degrees and returns the distance in metres from Location.distanceTo,
	 * widened from float; the provider name only labels the two points.
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		Location loc1 = new Location("gps");
		loc1.setLatitude(lat1);
		loc1.setLongitude(lng1);
		Location loc2 = new Location("gps");
		loc2.setLatitude(lat2);
		loc2.setLongitude(lng2);
		return loc1.distanceTo(loc2);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			isBuzy = false;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			isBuzy = true;
			break;
		// Touch scrolling counts as busy like a fling, so dragging to the end also loads more.
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isBuzy = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires whenever the last row, which may be the footer, is visible. isBuzy limits this to
		// user scrolling; a shown footer means a page asked for has not come yet.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			if (isBuzy && !isShowed && footerView.getVisibility() != View.VISIBLE) {
				// The footer is shown before the request, so the repeated scroll callbacks during
				// loading see it visible and do not request again.
				footerView.setVisibility(View.VISIBLE);
				search(true);
			}
		}
	}
}
