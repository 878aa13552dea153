/*
 * Lets the caller pick one coupon from a list it supplies. The CouponBean arrives as the
 * serializable intent extra "coupon", and its items are shown through CouponAdapter. Tapping a row
 * sends that item back as the "coupon" extra with RESULT_OK and closes the screen. The back button
 * and the no-coupon button both just finish without setting a result, so the caller receives
 * RESULT_CANCELED and no extra.
 */
package com.qualeza.android.bocheke.coupon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.CouponBean;
import com.qualeza.android.bocheke.beans.CouponItemBean;

import java.io.Serializable;
import java.util.List;

public class SelectCouponActivity extends BaseActivity {
	private ListView coupon_list;
	private double totalCouponPrice;
	private int couponCount;
	private CouponAdapter adapter;
	private CouponBean couponBean;
	private List<CouponItemBean> beans;
	
	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.select_coupon, null);
	}

	private int currPage = 0;

	private int pageStep = 100;

	@Override
	public void init() {
		initView();
		initData();
	}

	private void initView() {
		coupon_list = (ListView) findViewById(R.id.coupon_list);
		getTitleView().setText("选择优惠券");
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_unuse_coupon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new CouponAdapter(this);
		coupon_list.setAdapter(adapter);
		// The tapped position indexes beans directly, which matches the rows because the adapter
		// was given this same list in getCoupon; the item must be Serializable for the cast to
		// succeed.
		coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("coupon", (Serializable) beans.get(position));
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		
	}

	private void initData() {
		getCoupon();
	}
	

	// Coupons are passed in by the caller rather than loaded from the server
	private void getCoupon() {
				couponBean = (CouponBean) getIntent().getSerializableExtra("coupon");
				// A missing bean, a missing list or an empty list returns early, leaving beans
				// null and the adapter empty, so no row can be tapped.
				if(couponBean == null || couponBean.getList() == null || couponBean.getList().size() == 0){
					return;
				}else{
					beans = couponBean.getList();
					if (beans!=null) {
						for (int i = 0; i < beans.size(); i++) {
							totalCouponPrice += beans.get(i).getAmount();
						}
						couponCount = beans.size();
						adapter.setData(beans);
					}
				}
	}
}
