/*
 * Lists coupons fetched from the server and lets the user redeem an exchange code. On start,
 * initView wires the views, the submit button and the title back button. initData then calls
 * getCoupon, which fetches every coupon, fills the CouponAdapter and updates the count and
 * total-value labels. Pressing submit runs exchangeCoupon, which checks the typed code and posts
 * it; when the server reports status "0", it calls getCoupon again so the list and totals refresh.
 * The couponCount and totalCouponPrice fields are recomputed from zero on each load.
 */
package com.qualeza.android.bocheke.coupon;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.CouponBean;
import com.qualeza.android.bocheke.beans.CouponItemBean;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CouponActivity extends BaseActivity {
	private ListView coupon_list;
	private TextView coupon_count;
	private TextView coupon_price;
	private EditText exchange;
	private Button submit;
	private double totalCouponPrice;
	private int couponCount;
	private CouponAdapter adapter;
	private CouponBean couponBean;
	
	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.coupon, null);
	}

	private int currPage = 0;

	@Override
	public void init() {
		initView();
		initData();
	}

	private void initView() {
		coupon_count = (TextView) findViewById(R.id.coupon_count);
		coupon_price = (TextView) findViewById(R.id.coupon_price);
		exchange = (EditText) findViewById(R.id.exchange);
		coupon_list = (ListView) findViewById(R.id.coupon_list);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				exchangeCoupon();
			}});
		getTitleView().setText("优惠券");
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		adapter = new CouponAdapter(this);
		coupon_list.setAdapter(adapter);
		
	}

	private void initData() {
		getCoupon();
	}
	
	/**
	 * Returns false when the field is empty after trimming or after all spaces are removed, so
	 * blank or all-space input never reaches the server.
	 */
	private boolean checkExchangeNum() {
		if (CommonUtils.isEmpty(exchange.getText().toString().trim())
				|| CommonUtils.isEmpty(exchange.getText().toString().trim()
						.replace(" ", ""))) {
			return false;
		}
		return true;

	}
	
	private void exchangeCoupon() {
		if (checkExchangeNum()) {
			// Spaces inside the code are dropped before sending, so "AB 12 CD" is posted as
			// "AB12CD" under the parameter "id".
			String mCode = exchange.getText().toString().trim().replace(" ", "");
			if (CommonUtils.isEmpty(mCode)) {
				toastMsg("兑换码无效");
				return;
			}
			RequestParams params = new RequestParams();
			params.put("id", mCode + "");
			HttpUtils.post("https://api.lot.example/coupon/exchange", params, new JsonHttpResponseHandler() {
				
				// The progress dialog opened here is closed in both onSuccess and onFailure, so
				// every finished request dismisses it.
				@Override
				public void onStart() {
					super.onStart();
					BCKDialog.show(CouponActivity.this);
				}
				
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					BCKDialog.closeDialog();
					
					Map<String, Object> map = ParserManager.paser(
							response.toString(), PersonInfo.class,"user");
					Status status = (Status) map.get(ParserManager.KEY_STATUS);
					String msg = CommonUtils.parserStatus(status);
					// Status code "0" means the exchange worked, and the list is reloaded so the
					// count and total include the new coupon; any other code shows the message
					// built from the status.
					if (status.getCode().equals("0") ) {
						toastMsg("兑换成功");
						getCoupon();
					}else {
						toastMsg(msg);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					BCKDialog.closeDialog();
				}
			});
		} else {
			toastMsg("兑换码无效");
		}
	}
	
	
	private void getCoupon() {
		RequestParams params = new RequestParams();
		params.put("page", "1");
		// Requesting page 1 with Integer.MAX_VALUE rows asks for every coupon in one page, so no
		// further pages are ever fetched.
		params.put("rows", Integer.MAX_VALUE + "");
		HttpUtils.get("https://api.lot.example/coupon", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Log.v("LM","优惠券  "+response);
				// Totals are reset before parsing so a reload does not add to the previous sums;
				// if the status is not "0" or the list is null, the labels keep their old text
				// while these fields stay zero.
				couponCount = 0;
				totalCouponPrice = 0;
				Map<String, Object> map = ParserManager.paser(
						response.toString(), CouponBean.class, "paging");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				if ("0".equals(status.getCode())) {
					couponBean = (CouponBean) map
							.get(ParserManager.KEY_DATA);
					List<CouponItemBean> beans = couponBean.getList();
					if (beans!=null) {
						for (int i = 0; i < beans.size(); i++) {
							totalCouponPrice += beans.get(i).getAmount();
						}
						couponCount = beans.size();
						adapter.setData(beans);
						coupon_count.setText(couponCount+"");
						// Amounts are held in hundredths and divided by 100.0 for display: coupons
						// of 500 and 1500 give a total of 2000, shown through optPrice(20.0); the
						// value is set as the hint, not the text.
						coupon_price.setHint(CommonUtils.optPrice(totalCouponPrice / 100.0)+"");
					}
				}
			}

			// A failed load leaves the list and both labels as they were.
			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {

			}

			@Override
			public void onStart() {
				super.onStart();

			}
		});
	}
}
