/*
 * Shows the bound phone number passed in the launching Intent and, on submit, asks the server to
 * remove the phone binding with a POST that carries _method=delete, with a BCKDialog shown while
 * it runs. If the parsed status has no error message, it clears the stored mobile value in the
 * application and returns to UserInfoActivity.
 */
package com.qualeza.android.bocheke.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.Map;

import org.json.JSONObject;

public class UnbindPhoneActivity extends BaseActivity {

	/**
	 * Intent extra key under which the caller must put the phone number; without it phoneNum is
	 * null.
	 */
	public static final String MOBILE = "userinfo_mobile";

	private View submit;
	private String phoneNum;
	private TextView mobile;

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.unbind_phone, null);
	}

	@Override
	public void init() {
		initView();
		initData();
	}

	private void initView() {
		getTitleView().setText("绑定手机");
		submit = findViewById(R.id.submit);
		mobile = (TextView) findViewById(R.id.mobile);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unbindPhone();
			}
		});

		getTitleBack().setBackgroundResource(R.drawable.back);
	}

	private void initData() {
		phoneNum = getIntent().getStringExtra(MOBILE);
		// Appending "" makes a missing extra display as the text "null" instead of passing null to
		// setText.
		mobile.setText(phoneNum + "");
	}

	private void unbindPhone() {
		RequestParams params = new RequestParams();
		params.put("captcha", "1234");
		params.put("_method", "delete");
		HttpUtils.post("https://passport.service.example/binding/mobile", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						BCKDialog.closeDialog();
						Map<String, Object> map = ParserManager.paser(response
								.toString(), PersonInfo.class, "user");
						Status s = (Status) map.get(ParserManager.KEY_STATUS);
						String msg = CommonUtils.parserStatus(s);
						if (CommonUtils.isEmpty(msg)) {
							toastMsg("解绑成功");
							// Clearing the saved mobile value keeps the locally stored user data
							// in line with the server after unbinding.
							BochekeApplication.getApplication().saveDataToXml(
									"mobile", "");
							Intent intent = new Intent(
									UnbindPhoneActivity.this,
									UserInfoActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP brings an existing UserInfoActivity in the
							// task to the front and removes the activities above it. The finish()
							// that follows also removes this screen when no such instance existed.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							UnbindPhoneActivity.this.finish();
						} else {
							toastMsg(msg);
						}
					};

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// A failed request only dismisses the progress dialog; no message reaches
						// the user.
						BCKDialog.closeDialog();
					};
					
					@Override
					public void onStart() {
						super.onStart();
						BCKDialog.show(UnbindPhoneActivity.this);
					}
				});

	}

}
