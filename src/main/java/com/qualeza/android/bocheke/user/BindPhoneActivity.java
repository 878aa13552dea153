/*
 * Binds a phone number to the account in two requests. The first asks the server to send a captcha
 * to the number, and the second submits the number and the captcha together. A background image on
 * the step view follows progress through the form. A Handler counts down about 60 seconds before
 * the send button can be used again. A successful bind swaps the form layout for a success layout
 * and saves a flag in application storage. Both requests show a dialog when they start and close
 * it on success or failure.
 */
package com.qualeza.android.bocheke.user;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

public class BindPhoneActivity extends BaseActivity {

	private EditText phone, verification;
	private Button getVerification, getVerificationTime, success;
	/**
	 * Its background shows the form stage: default, phone entered, captcha entered, then bound.
	 */
	private View step,submit;
	private LinearLayout success_lay, bind_lay;

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.bind_phone, null);
	}

	@Override
	public void init() {
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		// Dropping pending messages ends the countdown chain, which would otherwise keep updating
		// views of the destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		step = findViewById(R.id.step);
		phone = (EditText) findViewById(R.id.phone);
		verification = (EditText) findViewById(R.id.verification);
		getVerification = (Button) findViewById(R.id.getVerification);
		getVerificationTime = (Button) findViewById(R.id.getVerification_time);
		submit = findViewById(R.id.submit);

		success = (Button) findViewById(R.id.success);
		success_lay = (LinearLayout) findViewById(R.id.success_lay);
		bind_lay = (LinearLayout) findViewById(R.id.bind_lay);

		getTitleView().setText("绑定手机");

		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text at all counts as step one; the number is not validated here.
				if (s.length() > 0) {
					step.setBackgroundResource(R.drawable.step_one);
				} else {
					step.setBackgroundResource(R.drawable.step_default);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		verification.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Moving into the captcha field with an invalid number sends focus back to the
				// phone field, so the number has to be fixed first.
				if (hasFocus && !checkPhoneNum(phone.getText().toString().trim())) {
					toastMsg("请输入正确手机号");
					phone.requestFocus();
				}
			}
		});

		verification.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the captcha drops the indicator back to step one, even when the phone
				// field is empty.
				if (s.length() > 0) {
					step.setBackgroundResource(R.drawable.step_two);
				} else {
					step.setBackgroundResource(R.drawable.step_one);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		success.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BindPhoneActivity.this.finish();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindMobile();
			}
		});

		getVerification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getVerification();
			}
		});

		getTitleBack().setBackgroundResource(R.drawable.back);
	}

	/**
	 * Countdown value shared with the Handler. It rests at 60 and is put back to 60 when the chain
	 * ends.
	 */
	private int seconds = 60;

	/**
	 * Each message decrements the count and reschedules itself one second later, so a single
	 * message starts a chain. The first message shows 59s, the 59th shows 1s, and the 60th, about
	 * 60 seconds after sending, restores the send button.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (seconds == 1) {
				getVerification.setVisibility(View.VISIBLE);
				getVerificationTime.setVisibility(View.GONE);
				// Preset so the label reads 59s during the first second of the next countdown,
				// before its first message arrives.
				getVerificationTime.setText("59s");
				seconds = 60;
			} else {
				seconds--;
				getVerificationTime.setText(seconds + "s");
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}

		};
	};

	private void getVerification() {
		if (!checkPhoneNum(phone.getText().toString().trim())) {
			toastMsg("请输入正确手机号");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("mobile", phone.getText().toString().trim());
		params.put("oper", "BIND");
		HttpUtils.post("https://passport.carpark.example/binding/captcha", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int httpstatusCode, org.json.JSONObject response) {
				BCKDialog.closeDialog();
				// An empty message from parserStatus counts as success. Any non-empty message is
				// replaced by a generic send-failure toast.
				Map<String, Object> result = ParserManager.paser(response.toString(), PersonInfo.class, "user");
				Status status = (Status) result.get(ParserManager.KEY_STATUS);
				String msg=CommonUtils.parserStatus(status);
				if (CommonUtils.isEmpty(msg)) {
					toastMsg("验证码发送成功");
					// The send button stays hidden until the countdown ends, so only one message
					// chain runs at a time.
					getVerificationTime.setVisibility(View.VISIBLE);
					getVerification.setVisibility(View.GONE);
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					toastMsg("验证码发送失败");
				}
			};

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				BCKDialog.show(BindPhoneActivity.this);
			}
		});
	}

	private void bindMobile() {
		// Only the captcha's emptiness is checked here. The phone format is checked only on focus
		// change and when requesting a captcha.
		if (CommonUtils.isEmpty(verification.getText().toString().trim())) {
			toastMsg("请输入正确验证码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("mobile", phone.getText().toString().trim());
		params.put("captcha", verification.getText().toString().trim());
		HttpUtils.post("https://passport.carpark.example/binding/mobile", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int httpstatusCode, org.json.JSONObject response) {
				BCKDialog.closeDialog();
				Map<String, Object> result = ParserManager.paser(response.toString(), PersonInfo.class, "user");
				Status status = (Status) result.get(ParserManager.KEY_STATUS);
				String msg=CommonUtils.parserStatus(status);
				if (CommonUtils.isEmpty(msg)) {
					toastMsg("绑定成功");
					// Records in application storage that a phone is now bound.
					BochekeApplication.getApplication().saveDataToXml("mobile", "have");
					bindSuccess();
				} else {
					// Unlike the captcha request, a bind error shows the server's own message.
					toastMsg(msg);
				}
			};

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			};

			@Override
			public void onStart() {
				super.onStart();
				BCKDialog.show(BindPhoneActivity.this);
			}

		});
	}

	private void bindSuccess() {
		// Final stage of the indicator; the form is replaced by the success layout, whose button
		// finishes the activity.
		step.setBackgroundResource(R.drawable.step_three);
		bind_lay.setVisibility(View.GONE);
		success_lay.setVisibility(View.VISIBLE);

	}

	/** 验证手机格式 */
	private boolean checkPhoneNum(String phoneNum) {
		/*
		 * 手机号应以1开头，第二位为3至8中的一个，后面跟9个阿拉伯数字
		 */
		String telRegex = "^[1][345678][0-9]{9}$";
		// matches needs the whole trimmed string to fit the pattern, so a leading country code or
		// inner spaces make the check fail.
		if (phoneNum.matches(telRegex)) {
			return true;
		} else {
			return false;
		}

	}

	private void initData() {

	}

}
