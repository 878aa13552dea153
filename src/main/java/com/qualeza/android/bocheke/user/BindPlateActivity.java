/*
 * Lists the license plates bound to the current user and lets them add more. The plate list is
 * fetched from the server on each onResume and whenever the adapter calls back through GetData,
 * and each fetch replaces the whole list. The phone number on screen also acts as a gate: while it
 * shows the placeholder, adding plates is refused and tapping the number opens BindPhoneActivity.
 */
package com.qualeza.android.bocheke.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.HttpUtils;
import com.qualeza.android.bocheke.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPlateActivity extends BaseActivity {

	private TextView userName, mobile;
	private View addPlate;
	private ListView list;
	private List<String> strs = new ArrayList<String>();
	private BindPlateAdapter adapter;

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.bind_plate, null);
	}

	@Override
	public void init() {
		// A PersonInfo extra overrides the plain mobile extra; with neither, the placeholder text
		// is shown.
		String mobileStr = getIntent().getStringExtra("user_mobile");
		if (getIntent().hasExtra("personInfo")) {
			mobileStr = ((PersonInfo) getIntent().getSerializableExtra("personInfo")).getProfile().getMobile();
		}

		userName = (TextView) findViewById(R.id.username);
		mobile = (TextView) findViewById(R.id.mobile);
		
		userName.setText(BochekeApplication.getApplication().getStringDataFromXml("chinaname"));
		mobile.setText(TextUtils.isEmpty(mobileStr) ? "未知手机" : mobileStr);

		addPlate = findViewById(R.id.addPlate);
		addPlate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The placeholder text is itself the test for an unbound phone, so it must match
				// the text set in init and the text checked in the mobile click handler.
				if (mobile.getText().toString().equals("未知手机")) {
					toastMsg("请先绑定手机号码");
				} else {
					// getChildCount counts the child views the ListView holds, and that count is
					// checked against a cap of five.
					if (list.getChildCount() < 5) {
						Intent intent = new Intent(BindPlateActivity.this, BindPlateAddActivity.class);
						startActivity(intent);
					} else {
						toastMsg("最多只能绑定5个车牌");
					}
				}
			}
		});
		mobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mobile.getText().toString().equals("未知手机")) {
					Intent intent = new Intent(BindPlateActivity.this, BindPhoneActivity.class);
					startActivity(intent);
				}
			}
		});
		getTitleView().setText("绑定车牌");
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleBack().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(null);
		list.setAdapter(adapter = new BindPlateAdapter(BindPlateActivity.this));
		// The adapter calls refresh to have the list reloaded from the server.
		adapter.setListner(new GetData() {

			@Override
			public void refresh() {
				initData();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from BindPlateAddActivity fetches the list again.
		initData();
	}

	/**
	 * Callback through which the adapter asks the activity for a reload.
	 */
	interface GetData {
		void refresh();
	}

	private void initData() {
		RequestParams params = new RequestParams();
		HttpUtils.get("https://service.carpark.example/binding/car", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int httpstatusCode, org.json.JSONObject response) {
				Map<String, Object> result = ParserManager.paser(response.toString(), null, null);
				Status status = (Status) result.get(ParserManager.KEY_STATUS);
				String code = status.getCode();
				if ("0".equals(code)) {// code==0，代表请求成功
					try {
						// A fresh list on each success, so plates gone from the server disappear
						// instead of piling up.
						strs = new ArrayList<String>();
						JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// optString yields an empty string for a row without a number, so
								// such a row still appears.
								strs.add(jsonArray.getJSONObject(i).optString("number"));
							}
							adapter.setData(strs);
							// With two plates the add button stays visible; three or more hide it.
							if (strs.size() < 3) {
								addPlate.setVisibility(View.VISIBLE);
							} else {
								addPlate.setVisibility(View.GONE);
							}
							if (strs.size() > 0) {
								list.setVisibility(View.VISIBLE);

							} else {
								// An empty list hides the ListView, while the add button stays
								// visible because zero is below three.
								list.setVisibility(View.GONE);
							}
						} else {
							adapter.setData(strs);
						}
					} catch (JSONException e) {
                        // A malformed payload, like a non-zero status code, leaves the list and
                        // the buttons as they were.
                        e.printStackTrace();
					}

				}
			};

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				// Failures are only logged; the list on screen is left unchanged.
				Logger.e("dev", "dev    content :" + content);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});
	}

}
