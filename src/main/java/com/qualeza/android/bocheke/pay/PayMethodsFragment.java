/*
 * Shows the payment menu. Tapping the mobile-pay row sends a logged-out user to login; otherwise
 * it hands off to CommonUtils.getUserInfo with PayByCodeActivity as the target. The title bar gets
 * a back icon, a title and a next action that opens AboutActivity.
 */
package com.qualeza.android.bocheke.pay;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.BaseFragement;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.util.CommonUtils;

public class PayMethodsFragment extends BaseFragement implements View.OnClickListener{
	private RelativeLayout mobile_pay;
	@Override
	protected View getContentView() {
		return inflater.inflate(R.layout.layout_pay_method, null);
	}

	@Override
	protected void init() {
		initTitle();
		mobile_pay = (RelativeLayout) findViewById(R.id.mobile_pay);
		mobile_pay.setOnClickListener(this);
	}

	//监听事件处理 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobile_pay:
			if (!BochekeApplication.isLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				CommonUtils.getUserInfo(getActivity(), null, PayByCodeActivity.class);
			}
			break;

		default:
			break;
		}
	}
	
	private void initTitle() {
		super.resetTitle();
		setBackDrawable(R.drawable.back);
		setTitleText("支付");
		setNextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});
	}

	@Override
	protected void resume() {
		// initTitle runs both here and in init, so the title and the next-button listener are
		// applied again each time the fragment resumes.
		initTitle();
	}
	
	@Override
	protected void pause() {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
