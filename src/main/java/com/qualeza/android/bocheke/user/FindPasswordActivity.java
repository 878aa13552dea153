/*
 * Lets a user reset a forgotten password in two network steps: getVerification asks the server to
 * text a captcha to the entered phone, then resetPassword sends the username, phone, captcha and
 * new password. Both requests show a BCKDialog in onStart and close it on success or failure. Both
 * parse the reply through ParserManager and treat an empty message from CommonUtils.parserStatus
 * as success. A successful captcha request swaps the request button for a countdown button driven
 * by mHandler, which shares the seconds field and reposts itself each second until it restores the
 * button.
 */
package com.qualeza.android.bocheke.user;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {

	private EditText userName;
	private EditText userPhone;
	private EditText userVerification;

	private EditText userNewPassword;
	private Button getVerification;
	private Button getVertificatonTime;

	private View submit;

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.find_password, null);
	}

	@Override
	public void init() {
		initView();
	}

	@Override
	public void onDestroy() {
		// Clearing every pending message stops the countdown from reposting itself and touching
		// views after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		userName = (EditText) findViewById(R.id.user_name);
		userPhone = (EditText) findViewById(R.id.user_phone);
		userVerification = (EditText) findViewById(R.id.verification);
		
		userNewPassword = (EditText) findViewById(R.id.newpassword);
		getVerification = (Button) findViewById(R.id.getVerification);
		getVertificatonTime = (Button) findViewById(R.id.getVerifications_time);
		submit = findViewById(R.id.submit);

		getTitleView().setText("找回密码");

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});

		getVerification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getVerification();
			}
		});

		getTitleBack().setBackgroundResource(R.drawable.back);
	}

	private void getVerification() {
		// The number is trimmed before matching, so surrounding spaces don't reject a valid
		// number; an invalid one only shows a toast and sends nothing.
		if (!checkPhoneNum(userPhone.getText().toString().trim())) {
			toastMsg("请输入正确手机号");
		} else {
			RequestParams params = new RequestParams();
			params.put("mobile", userPhone.getText().toString().trim() + "");
			params.put("oper", "RETRIEVE_PASSWORD");
			HttpUtils.post("https://passport.service.example/binding/captcha", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							BCKDialog.closeDialog();
							Map<String, Object> map = ParserManager.paser(response.toString(),
									PersonInfo.class, "user");
							Status s = (Status) map.get(ParserManager.KEY_STATUS);
							String msg = CommonUtils.parserStatus(s);
							// An empty parsed message counts as success; any non-empty text is the
							// server's error and is shown as it is.
							if (CommonUtils.isEmpty(msg)) {
								toastMsg("验证码发送成功");
								// Hiding the request button during the countdown prevents another
								// captcha request until mHandler brings it back.
								getVertificatonTime.setVisibility(View.VISIBLE);
								getVerification.setVisibility(View.GONE);
								// Starts the countdown; the first tick arrives one second later
								// and shows 59s.
								mHandler.sendEmptyMessageDelayed(1, 1000);
							} else {
								toastMsg("" + msg);
							}
						};

						// loopj 1.4.4 brings a network error here, not to onFailure(int, Throwable, String).
						@Override
						public void onFailure(Throwable error) {
							BCKDialog.closeDialog();
							toastMsg("网络异常，请稍后重试");
						};
						
						@Override
						public void onStart() {
							super.onStart();
							BCKDialog.show(FindPasswordActivity.this);
						}
					});
		}
	}

	protected void resetPassword() {
		// Checks run in this order and only the first failure is reported, so a bad username hides
		// a bad phone number behind it.
		if (!CommonUtils.checkUserName(userName.getText().toString())){
			toastMsg("用户名必须为6-20位且是英文、数字和_");
		} else if (!checkPhoneNum(userPhone.getText().toString().trim())) {
			toastMsg("请输入正确手机号");
		} else if (!checkVertify(userVerification.getText().toString().trim())) {
			toastMsg("请输入正确验证码");
		} else if (!CommonUtils.checkPasswd(userNewPassword.getText().toString())) {
			toastMsg("密码长度6-32位且是英文、数字和_");
		} else {
			RequestParams params = new RequestParams();
			params.put("captcha", userVerification.getText().toString());
			params.put("username", userName.getText().toString());
			params.put("mobile", userPhone.getText().toString());
			params.put("newPassword", userNewPassword.getText().toString());

			HttpUtils.post("https://passport.service.example/user/password/forget", params,
					new JsonHttpResponseHandler() {
					
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							BCKDialog.closeDialog();
							Map<String, Object> map = ParserManager.paser(response.toString(),
									PersonInfo.class, "user");
							Status s = (Status) map.get(ParserManager.KEY_STATUS);
							String msg = CommonUtils.parserStatus(s);
							if (CommonUtils.isEmpty(msg)) {
								toastMsg("密码重置成功");
								// On success the activity closes, returning to the screen below it
								// in the back stack.
								finish();
							} else {
								toastMsg("" + msg);
							}
						};
						// loopj 1.4.4 brings a network error here, not to onFailure(int, Throwable, String).
						@Override
						public void onFailure(Throwable error) {
							BCKDialog.closeDialog();
							toastMsg("网络异常，请稍后重试");
						};
						
						@Override
						public void onStart() {
							super.onStart();
							BCKDialog.show(FindPasswordActivity.this);
						}
					});
		}
	}

	private boolean checkPhoneNum(String phoneNum) {
		/**
		 * 判断电话号码格式是否正确
		 */
		String regex = "^[1][345678][0-9]{9}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}

	private boolean checkVertify(String vertify) {
		/**
		 * 判断验证码格式是否正确
		 */
		String regex = "^[0-9]{4}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(vertify);
		return m.matches();
	}

	/**
	 * Remaining seconds of the countdown, shared by the handler ticks and set back to 60 when a
	 * countdown ends.
	 */
	private int seconds = 60;

	/**
	 * Each tick decrements seconds, shows the new value and reposts itself. Starting from 60, the
	 * label runs 59s, 58s … 1s, and the tick that finds 1 restores the request button instead of
	 * reposting, so a countdown lasts 60 seconds.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (seconds == 1) {
				getVerification.setVisibility(View.VISIBLE);
				getVertificatonTime.setVisibility(View.GONE);
				// Presetting the label to 59s means the next countdown already shows the right
				// value before its first tick.
				getVertificatonTime.setText("59s");
				seconds = 60;
			} else {
				seconds--;
				getVertificatonTime.setText(seconds + "s");
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		};
	};
}
