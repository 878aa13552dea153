/*
 * Lets the user pick a car park, an entry date and time on five number pickers and a stay length
 * from a five-row list, shows an estimated fee and posts a reservation. init takes the park from
 * the launching intent, fills the pickers with the current time plus half an hour, and makes the
 * activity the scroll listener of every picker, so checkSelectTime runs whenever one stops and
 * resets an entry time that is too early. The list index (selectPosition) drives the fee through
 * getStopHours and getAllPrice, while the row's text (retainTime) drives the reservation end time
 * through getRetainTime. The fee is recomputed when the time is confirmed, a stay is chosen or a
 * park comes back from SelectOrderCarActivity, and the order button posts start, end and park id.
 */
package com.qualeza.android.bocheke.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.simonvt.numberpicker.view.NumberPicker;
import net.simonvt.numberpicker.view.NumberPicker.OnScrollListener;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class OrderCarActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnScrollListener {

	/**
	 * Expanded state of the two panels; changeSelecTimeState and changeStopTimeState only change
	 * the views, so every caller sets these flags itself, and onClick keeps at most one panel
	 * open.
	 */
	private boolean isOpenSelectTime = false;
	private boolean isOpenSelectStopTime = false;

	private NumberPicker yearNP;// 选择年
	private NumberPicker monthNP;
	private NumberPicker dayNP;
	private NumberPicker hourNP;
	private NumberPicker minutesNP;
	private ListView mStopTimeSelect;
	private ImageView mArrow;
	private ImageView mArrowStop;
	private LinearLayout mLlShowTime;
	private RelativeLayout mRlSelectime;
	private RelativeLayout mRlStopTime;
	private ImageView mTimeIcon;
	private ImageView mStopTimeIcon;

	private TextView mSelectTime;
	private Button timeOK;
	private TextView mStopTime;
	private TextView mTimeTag;
	private TextView mStopTimeTag;
	private TextView parkName;
	private TextView totalFate;

	private Button btnOrder;

	/**
	 * Must equal one of the labels from getData exactly, because getRetainTime compares strings;
	 * the default matches row 0, in step with selectPosition's default.
	 */
	private String retainTime = "1小时"; // 默认停留时长为1小时
	/**
	 * Row index of the chosen stay, read by getStopHours; onItemClick updates it together with
	 * retainTime so the fee and the end time describe the same stay.
	 */
	private int selectPosition = 0;

	/**
	 * Snapshot of the clock taken by initTimeData; months is zero-based, so setValue and initView
	 * add 1 before showing it.
	 */
	private int years; // 年
	private int months;
	private int days;
	private int hours;
	private int minutes;
	private ArrayAdapter<String> mAdapter;
	private CarParkingListItem item;
	private String name;
	private String pid;
	/**
	 * Rates per hour; they stay 0 until a park arrives, so the fee then shows 0.0.
	 */
	private float dayPrice;
	private float nightPrice;

	@Override
	public View getContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		return getLayoutInflater().inflate(
				R.layout.layout_order_car_selectime, null);
	}

	/**
	 * initTimeData must run first because initView writes the date label from years, months and
	 * days, and initView must run before initAdapter and setValue, which use the views it looks
	 * up.
	 */
	@Override
	public void init() {
		// 获取选择的具体车场的ID
		if (getIntent().hasExtra("parkItem")) {
			item = (CarParkingListItem) getIntent().getSerializableExtra(
					"parkItem");
			pid = String.valueOf(item.getId());
			name = item.getName();
			dayPrice = item.getDayPrice();
			nightPrice = item.getNightPrice();
		}
		initTimeData();
		initView();
		initAdapter();
		setValue();

		yearNP.setOnScrollListener(this);
		monthNP.setOnScrollListener(this);

		dayNP.setOnScrollListener(this);
		hourNP.setOnScrollListener(this);
		minutesNP.setOnScrollListener(this);
	}

	/**
	 * Loads the raw clock into the pickers, then sends it through CommonUtils with a 1800000 ms
	 * offset and writes the result back, so the first entry time offered is half an hour ahead,
	 * e.g. 14:50 becomes 15:20.
	 */
	private void setValue() {
		yearNP.setMaxValue(3000);
		yearNP.setMinValue(1970);
		yearNP.setFocusable(true);
		yearNP.setFocusableInTouchMode(true);
		yearNP.setLabel("年");
		yearNP.setValue(years);

		monthNP.setMaxValue(12);
		monthNP.setMinValue(1);
		monthNP.setFocusable(true);
		monthNP.setFocusableInTouchMode(true);
		monthNP.setLabel("月");
		monthNP.setValue(months + 1);

		// The day range stays 1 to 31 whatever the month.
		dayNP.setMaxValue(31);
		dayNP.setMinValue(1);
		dayNP.setFocusable(true);
		dayNP.setFocusableInTouchMode(true);
		dayNP.setLabel("日");
		dayNP.setValue(days);

		hourNP.setMaxValue(23);
		hourNP.setMinValue(0);
		hourNP.setFocusable(true);
		hourNP.setFocusableInTouchMode(true);
		hourNP.setLabel("时");
		hourNP.setValue(hours);

		minutesNP.setMaxValue(59);
		minutesNP.setMinValue(0);
		minutesNP.setFocusable(true);
		minutesNP.setFocusableInTouchMode(true);
		minutesNP.setLabel("分");
		minutesNP.setValue(minutes);
		String selectTime = String.format("%s-%02d-%02d-%02d-%02d-%02d",
				yearNP.getValue(), monthNP.getValue(), dayNP.getValue(),
				hourNP.getValue(), minutesNP.getValue(), 0);
		String timeString = CommonUtils.formatTime5News(CommonUtils
				.changeStringToTime(selectTime, 1800000L) / 1000L); //半小时
		Log.v("LM", ".....timeString  " + timeString);
		// The shifted time comes back as one string whose '-' separated fields are, in order,
		// year, month, day, hour and minute.
		String[] time = timeString.split("-");
		// The century of years is kept and the first field added to it, e.g. years 2024 with a
		// first field of 24 gives 2000 + 24 = 2024.
		yearNP.setValue(years / 100 * 100 + Integer.valueOf(time[0]));
		monthNP.setValue(Integer.valueOf(time[1]));
		dayNP.setValue(Integer.valueOf(time[2]));
		hourNP.setValue(Integer.valueOf(time[3]));
		minutesNP.setValue(Integer.valueOf(time[4]));

		totalFate.setText(getAllPrice(dayPrice, nightPrice));
	}

	/**
	 * Rereads the clock and reruns setValue, so every picker returns to now plus half an hour and
	 * the fee is recomputed.
	 */
	private void resetDateByError() {
		initTimeData();
		setValue();
	}

	private void initAdapter() {
		// Rows use layout_stoptime_item with their text in tv_select_stop_time, the view
		// onItemClick looks up to recolour rows.
		mAdapter = new ArrayAdapter<String>(OrderCarActivity.this,
				R.layout.layout_stoptime_item, R.id.tv_select_stop_time,
				getData());
		mStopTimeSelect.setAdapter(mAdapter);
		mStopTimeSelect.setOnItemClickListener(OrderCarActivity.this);
	}

	private void initView() {
		yearNP = (NumberPicker) findViewById(R.id.year);
		monthNP = (NumberPicker) findViewById(R.id.month);
		dayNP = (NumberPicker) findViewById(R.id.day);
		hourNP = (NumberPicker) findViewById(R.id.hour);
		minutesNP = (NumberPicker) findViewById(R.id.fen);

		mStopTimeSelect = (ListView) findViewById(R.id.lv_stop_time);
		mArrow = (ImageView) findViewById(R.id.iv_order_car_group_icon);
		mArrowStop = (ImageView) findViewById(R.id.iv_order_car_group_icon_stop);
		mLlShowTime = (LinearLayout) findViewById(R.id.ll_order_car_show_time);
		mRlSelectime = (RelativeLayout) findViewById(R.id.rl_order_car_show_time);
		mRlStopTime = (RelativeLayout) findViewById(R.id.rl_order_car_stop_time);
		mTimeIcon = (ImageView) findViewById(R.id.iv_order_car_time_icon);
		mStopTimeIcon = (ImageView) findViewById(R.id.iv_order_car_time_icon_stop);
		mSelectTime = (TextView) findViewById(R.id.tv_order_car_time);

		timeOK = (Button) findViewById(R.id.btn_order_car_time);
		mStopTime = (TextView) findViewById(R.id.tv_order_car_time_stop);
		mTimeTag = (TextView) findViewById(R.id.tv_order_car_time_tag);
		mStopTimeTag = (TextView) findViewById(R.id.tv_order_car_time_tag_stop);
		parkName = (TextView) findViewById(R.id.tv_order_car_address_tag);
		totalFate = (TextView) findViewById(R.id.tv_order_car_fate);
		btnOrder = (Button) findViewById(R.id.btn_order);

		mRlSelectime.setOnClickListener(this);
		mRlStopTime.setOnClickListener(this);
		btnOrder.setOnClickListener(this);

		// Shows today's date zero-padded, not the half-hour-shifted picker date; setSeletcTime
		// later replaces it without padding.
		mSelectTime.setText(String.format("%s-%02d-%02d", years, months + 1,
				days));
		parkName.setText(TextUtils.isEmpty(name) ? "点击选择车场" : name);

		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleView().setText("预定车场");
		getTitleNext().setVisibility(View.INVISIBLE);
		getTitleBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 选择车场
		findViewById(R.id.rl_order_car_address).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(
								OrderCarActivity.this,
								SelectOrderCarActivity.class), 0);
					}
				});
		// Repeats the collapse branch of onClick and also refreshes the fee, because the hour
		// picker may have moved.
		timeOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSelecTimeState(true);
				isOpenSelectTime = false;
				setSeletcTime();
				timeOK.setVisibility(View.GONE);
				mSelectTime.setVisibility(View.VISIBLE);
				totalFate.setText(getAllPrice(dayPrice, nightPrice));
			}
		});

	}

	/***
	 * 初始化时间
	 */
	private void initTimeData() {
		// Date, hour and minute all come from the device's default zone.
		Calendar c = Calendar.getInstance(); // 获取系统时间

		// The date fields come from Time while the hour and minute come from the Calendar above.
		Time time = new Time();
		time.setToNow();// 获取系统时间并设置给time

		hours = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
		years = time.year;
		months = time.month;
		days = time.monthDay;
	}

	/**
	 * The order is part of the contract: getStopHours maps each index to hours, and getRetainTime
	 * matches the first four labels literally.
	 */
	private ArrayList<String> getData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("1小时");
		list.add("2小时");
		list.add("3小时");
		list.add("4小时");
		list.add("常停");
		return list;
	}

	/***
	 * 设置选择的时间
	 */
	private void setSeletcTime() {
		// Written without padding, e.g. 2024-3-5.
		mSelectTime.setText(String.format("%s-%s-%s", yearNP.getValue(),
				monthNP.getValue(), dayNP.getValue()));
	}

	/**
	 * @param nightPrice
	 * @param dayPrice
	 * @return 计算费用
	 */
	private String getAllPrice(float dayPrice, float nightPrice) {
		// Uses the start hour from hourNP and the stay from getStopHours; branches are tried in
		// order and the first match wins, so day rate covers hours 7 to 21 and night rate the
		// rest, and a start that matches none leaves the fee at 0.0.
		float allFate = 0f;
		DecimalFormat df = new DecimalFormat("#0.0");

		int userStopHours = getStopHours();
		Log.e("LM", "userStopHours  " + userStopHours);
		int hourss = hourNP.getValue();

		// 停车时长大于四小时，按7天计算，每天14小时白天价、10小时夜间价
		if (userStopHours > 4) {
			// A stay of 168 hours is charged as a flat week: with day 5 and night 2 the fee is
			// (14×5 + 10×2) × 7 = 630.0.
			allFate = (14 * dayPrice + 10 * nightPrice) * 7;
		} else if (hourss >= 21 && hourss + userStopHours <= 24) {
			allFate = userStopHours * nightPrice;

		} else if (hourss >= 0 && (hourss + userStopHours) < 7) {
			allFate = userStopHours * nightPrice;
		} else if (hourss >= 21 && (hourss + userStopHours) <= 27) {
			allFate = userStopHours * nightPrice;
		}

		else if (hourss >= 7 && (hourss + userStopHours) < 21) {
			allFate = userStopHours * dayPrice;
		} else if (hourss < 6 && (hourss + userStopHours) == 7) {
			if (getStopMinCounts(minutesNP.getValue()) == 0) {
				allFate = userStopHours * nightPrice;
			} else {
				allFate = getStopMinCounts(60 - minutesNP.getValue())
						* nightPrice / 4
						+ getStopMinCounts(minutesNP.getValue()) * dayPrice / 4
						+ (6 - hourss) * nightPrice;
			}
		} else if (hourss < 7 && (hourss + userStopHours) > 7) {
			if (getStopMinCounts(minutesNP.getValue()) == 0) {

				allFate = (7 - hourss) * nightPrice
						+ (hourss + userStopHours - 7) * dayPrice;
			} else {
				allFate = getStopMinCounts(60 - minutesNP.getValue())
						* nightPrice / 4
						+ getStopMinCounts(minutesNP.getValue()) * dayPrice / 4
						+ (6 - hourss) * nightPrice + (hourss + userStopHours - 7)
						* dayPrice;
			}
		} else if (hourss == 6 && (hourss + userStopHours) == 7) {
			if (getStopMinCounts(minutesNP.getValue()) == 0) {
				allFate = userStopHours * nightPrice;
			} else {
				allFate = getStopMinCounts(60 - minutesNP.getValue())
						* nightPrice / 4
						+ getStopMinCounts(minutesNP.getValue()) * dayPrice / 4;
			}
		} else if (hourss < 21 && (hourss + userStopHours) == 21) {
			if (getStopMinCounts(minutesNP.getValue()) == 0) {
				allFate = userStopHours * dayPrice;
			} else {
				allFate = getStopMinCounts(60 - minutesNP.getValue())
						* dayPrice / 4
						+ getStopMinCounts(minutesNP.getValue()) * nightPrice
						/ 4 + (20 - hourss) * dayPrice;
			}
		} else if (hourss < 21 && (hourss + userStopHours) > 21) {
			if (getStopMinCounts(minutesNP.getValue()) == 0) {
				allFate = (21 - hourss) * dayPrice
						+ (hourss + userStopHours - 21) * nightPrice;
			} else {
				allFate = getStopMinCounts(60 - minutesNP.getValue())
						* dayPrice / 4
						+ getStopMinCounts(minutesNP.getValue()) * nightPrice
						/ 4 + (20 - hourss) * dayPrice
						+ (hourss + userStopHours - 21) * nightPrice;
			}
		}
		return df.format(allFate);
	}

	// 获取刻钟数
	private float getStopMinCounts(int minutes) {
		float count = 0f;
		if (minutes > 0 && minutes <= 15) {
			count = 1f;
		} else if (minutes > 15 && minutes <= 30) {
			count = 2f;
		} else if (minutes > 30 && minutes <= 45) {
			count = 3f;
		} else if (minutes > 45 && minutes <= 59) {
			count = 4f;
		}
		return count;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_order_car_show_time: // 点击显示时间或隐藏时间

			if (!isOpenSelectTime) {
				changeSelecTimeState(false);
				isOpenSelectTime = true;
				timeOK.setVisibility(View.VISIBLE);
				mSelectTime.setVisibility(View.GONE);
			} else {
				changeSelecTimeState(true);
				isOpenSelectTime = false;
				setSeletcTime();
				timeOK.setVisibility(View.GONE);
				mSelectTime.setVisibility(View.VISIBLE);
			}
			// Opening or closing the time panel always collapses the stay panel, and the next case
			// does the reverse, so only one is open.
			if (isOpenSelectStopTime) {
				changeStopTimeState(true);
				isOpenSelectStopTime = false;
			}
			break;
		case R.id.rl_order_car_stop_time: // 点击显示停留时间或隐藏停留时间

			if (!isOpenSelectStopTime) {
				changeStopTimeState(false);
				isOpenSelectStopTime = true;
			} else {
				changeStopTimeState(true);
				isOpenSelectStopTime = false;
			}
			if (isOpenSelectTime) {
				changeSelecTimeState(true);
				isOpenSelectTime = false;
			}
			break;
		case R.id.btn_order: // 预定车位

			// Seconds are fixed at 0; the same string yields the start with offset 0 and the end
			// with the stay offset, e.g. a two-hour row adds 7200000 ms.
			String selectTime = String.format("%s-%02d-%02d-%02d-%02d-%02d",
					yearNP.getValue(), monthNP.getValue(), dayNP.getValue(),
					hourNP.getValue(), minutesNP.getValue(), 0);

			long stime = CommonUtils.changeStringToTime(selectTime, 0);
			long etime = CommonUtils.changeStringToTime(selectTime,
					Long.valueOf(getRetainTime(retainTime)));
			// pid is empty when neither the launching intent nor a park selection supplied one.
			if (!TextUtils.isEmpty(pid)) // 保证用户选择一项
			{
				orderPark(stime, etime, pid);
			} else {
				toastMsg("请选择要预定的车场");
			}
			break;
		}

	}

	/**
	 * Returns the stay in milliseconds as text; any label other than the four hour labels,
	 * including the fifth row, falls back to 604800000 ms, i.e. 7 × 24 × 3600 × 1000, one week.
	 */
	private String getRetainTime(String retainTime) {
		String endTime = "604800000";
		if (retainTime.equals("1小时")) {
			endTime = "3600000";
		} else if (retainTime.equals("2小时")) {
			endTime = "7200000";
		} else if (retainTime.equals("3小时")) {
			endTime = "10800000";
		} else if (retainTime.equals("4小时")) {
			endTime = "14400000";
		}
		return endTime;
	}

	/**
	 * false expands the panel (pickers shown, black styling, down arrow); true collapses it (white
	 * text, right arrow).
	 */
	private void changeSelecTimeState(boolean isOpen) {
		if (!isOpen) {
			mRlSelectime
					.setBackgroundResource(R.drawable.expendlistview_groupview_bg_ex);
			mLlShowTime.setVisibility(View.VISIBLE);
			mArrow.setBackgroundResource(R.drawable.arrow_down_black);
			mTimeIcon
					.setBackgroundResource(R.drawable.order_car_jinchang_time_black);
			mSelectTime.setTextColor(Color.BLACK);
			mTimeTag.setTextColor(Color.BLACK);
		} else {
			mRlSelectime
					.setBackgroundResource(R.drawable.expendlistview_groupview_bg);
			mTimeIcon
					.setBackgroundResource(R.drawable.order_car_jinchang_time_yellow);
			mLlShowTime.setVisibility(View.GONE);
			mArrow.setBackgroundResource(R.drawable.arrow_right_black);
			mSelectTime.setTextColor(Color.WHITE);
			mTimeTag.setTextColor(Color.WHITE);

		}
	}

	/**
	 * Same convention as changeSelecTimeState: false shows the stay list, true hides it.
	 */
	private void changeStopTimeState(boolean isOpen) {
		if (!isOpen) {
			mRlStopTime
					.setBackgroundResource(R.drawable.expendlistview_groupview_bg_ex);
			mStopTimeSelect.setVisibility(View.VISIBLE);
			mArrowStop.setBackgroundResource(R.drawable.arrow_down_black);
			mStopTimeIcon
					.setBackgroundResource(R.drawable.order_car_jinchang_time_black);
			mStopTime.setTextColor(Color.BLACK);
			mStopTimeTag.setTextColor(Color.BLACK);
		} else {
			mRlStopTime
					.setBackgroundResource(R.drawable.expendlistview_groupview_bg);
			mStopTimeIcon
					.setBackgroundResource(R.drawable.order_car_jinchang_time_yellow);
			mStopTimeSelect.setVisibility(View.GONE);

			mArrowStop.setBackgroundResource(R.drawable.arrow_right_black);
			mStopTime.setTextColor(Color.WHITE);
			mStopTimeTag.setTextColor(Color.WHITE);
		}
	}

	/***
	 * 
	 * @param stime
	 *            起始时间
	 * @param etime
	 *            结束时间
	 * @param areaSelect
	 *            车场ID
	 */
	private void orderPark(long stime, long etime, String areaSelect) {
		// Times arrive in milliseconds and are sent as whole seconds; the progress dialog opened
		// here is closed in both onSuccess and onFailure.
		Log.v("LM", "startTime:" + (stime / 1000) + "  endTime: " + etime
				/ 1000 + " pid " + areaSelect);
		BCKDialog.show(OrderCarActivity.this);
		RequestParams param = new RequestParams();
		param.put("from", String.valueOf(stime / 1000));
		param.put("to", String.valueOf(etime / 1000));
		param.put("pid", areaSelect);
		HttpUtils.post("http://api.lot-booking.example/parking/reserve", param,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							Log.v("LM", "车位预定返回结果:" + response);
							// A "not logged in" status message opens the login screen while this
							// screen stays open.
							if (response != null
									&& response.getJSONObject("status")
											.getString("message")
											.equals("用户未登录")) {
								startActivity(new Intent(OrderCarActivity.this,
										LoginActivity.class));
							} else if (response.getJSONObject("status")
									.optString("message").equals("OK")) {
								toastMsg("预定成功");
								finish();
							} else {
								toastMsg(response.getJSONObject("status")
										.optString("message"));
							}
						} catch (JSONException e) {
							// A malformed response is only logged, and execution falls through so
							// the dialog still closes.
							e.printStackTrace();
						}
						BCKDialog.closeDialog();
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String responseString) {
						BCKDialog.closeDialog();
						toastMsg(responseString);
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});

	}

	/**
	 * Recolours only the rows currently attached to the list, the chosen one yellow and the rest
	 * white, then collapses the list and refreshes the fee.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String selectStr = "";
		selectPosition = position;
		for (int i = 0; i < parent.getChildCount(); i++) {
			TextView mtv = (TextView) parent.getChildAt(i)
					.findViewById(R.id.tv_select_stop_time);
			if (i == position) {
				selectStr = mtv.getText().toString();
				mtv.setTextColor(Color.YELLOW);
			} else {
				mtv.setTextColor(Color.WHITE);
			}
		}
		mStopTime.setText(selectStr);
		changeStopTimeState(true);
		isOpenSelectStopTime = false;
		// Index and label are taken from the same click so getStopHours and getRetainTime stay
		// consistent.
		retainTime = selectStr;
		totalFate.setText(getAllPrice(dayPrice, nightPrice));
	}

	/**
	 * Maps the row index to hours; row 4 gives 7 × 4 × 6 = 168, the hours in a week, which sends
	 * getAllPrice to its weekly branch; an unknown index stays 1.
	 */
	private int getStopHours() {
		int hour = 1;
		switch (selectPosition) {
		case 0:
			hour = 1;
			break;
		case 1:
			hour = 2;
			break;
		case 2:
			hour = 3;
			break;
		case 3:
			hour = 4;
			break;
		case 4:
			hour = 7 * 4 * 6;
			break;
		}
		return hour;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one the park row uses; the result code is not checked, so any
		// returned data replaces name, pid and prices, and missing prices default to 0.
		if (requestCode == 0 && null != data) {
			parkName.setText(data.getStringExtra("name"));
			pid = data.getStringExtra("pid");
			dayPrice = data.getFloatExtra("dayPrice", 0.00f);
			nightPrice = data.getFloatExtra("nightPrice", 0.00f);
			totalFate.setText(getAllPrice(dayPrice, nightPrice));
			Log.v("LM", "pid  " + pid + "  dayprice " + dayPrice + "  night  "
					+ nightPrice);
		}
	}

	/**
	 * Makes the too-early toast appear once per screen; nothing resets it.
	 */
	private boolean isToast = false;

	/**
	 * If the chosen entry time is not at least 30 minutes after now, all pickers are reset to now
	 * plus 30 minutes. The comparison is done in milliseconds, to the minute.
	 */
	private void checkSelectTime() {

		String selectTime = String.format("%s-%02d-%02d-%02d-%02d-%02d",
				yearNP.getValue(), monthNP.getValue(), dayNP.getValue(),
				hourNP.getValue(), minutesNP.getValue(), 0);
		// Runs on every idle scroll of any picker; resetting calls resetDateByError, which
		// rewrites all five pickers and the fee.
		long timeStemSelect = CommonUtils.changeStringToTime(selectTime, 0);

		long timeStemCurrent = System.currentTimeMillis();

		Log.e("LM",
				"start   "
						+ Long.valueOf(CommonUtils
								.formatTime5News(timeStemSelect / 1000)
								.replaceAll("-", ""))
						+ "  end  "
						+ Long.valueOf(CommonUtils
								.formatTime5News(timeStemCurrent).replaceAll(
										"-", "")));

		// 选择的进场时间不满足最早时间要求时重置
		boolean isOldTime = timeStemSelect / 1000 - 1800000L < timeStemCurrent / 60000 * 60000;

		if (isOldTime) {
			resetDateByError();
			if (!isToast) {
				toastMsg("进场时间最早为半个小时之后");
				isToast = true;
			}

		}

	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		// Only the idle state triggers a check; scrolling and flinging states are ignored.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: // 停止滚动
			checkSelectTime();
			break;
		}
	}
}
