/*
 * Collects a user name and password and posts them to URLS.LOGIN. A response with no error code
 * marks the app logged in and stores the token from data.token, then the screen either just
 * finishes (when GuideFragment.isFrom is set) or opens UserInfoActivity first. A busy dialog is
 * shown when the request starts and closed on both success and failure. Registration runs for a
 * result so that a new account's credentials can be filled into the form.
 */
package com.qualeza.android.bocheke;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parkingguide.GuideFragment;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.user.FindPasswordActivity;
import com.qualeza.android.bocheke.user.UserInfoActivity;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：用户名和密码；可进入注册与找回密码
 */
public class LoginActivity extends BaseActivity {

	/**
	 * The only request code onActivityResult reacts to; results for other codes are ignored.
	 */
	private static final int REGISTER_REQUEST_CODE = 1;

	private EditText username;
	private EditText passwd;

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.login, null);
	}

	@Override
	public void init() {
		getTitleView().setText("登录");
		getTitleBack().setBackgroundResource(R.drawable.back);
		username = (EditText) findViewById(R.id.et_login_username);
		passwd = (EditText) findViewById(R.id.et_login_passwd);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.tv_login_register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REGISTER_REQUEST_CODE);
			}
		});
		findViewById(R.id.tv_login_find_password).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
			}
		});
	}

	/**
	 * 注册成功后带回用户名和密码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three must hold. A cancelled registration or a result with no Intent leaves the
		// fields as they are.
		if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			username.setText(data.getStringExtra("name"));
			passwd.setText(data.getStringExtra("pwd"));
		}
	}

	private void login() {
		RequestParams params = new RequestParams();
		// Sent as typed, with no trimming or empty check. Any rejection comes back through the
		// status parsed in optLoginResp.
		params.put("username", username.getText().toString());
		params.put("password", passwd.getText().toString());
		HttpUtils.post(URLS.LOGIN, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				optLoginResp(response);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				// A failed request only closes the dialog; no message is shown.
				BCKDialog.closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				// Shown when the request starts; each outcome path closes it.
				BCKDialog.show(LoginActivity.this);
			}
		});
	}

	private void optLoginResp(JSONObject response) {
		// Closed before parsing, so the dialog is gone before either toast appears.
		BCKDialog.closeDialog();
		// The body is parsed with PersonInfo mapped from the "user" key, but only the status entry
		// of the result map is used here.
		Map<String, Object> map = ParserManager.paser(response.toString(), PersonInfo.class, "user");
		Status status = (Status) map.get(ParserManager.KEY_STATUS);
		// The same string serves as the success test and as the message shown in the else branch.
		String errCode = CommonUtils.parserStatus(status);
		if (CommonUtils.isEmpty(errCode)) {// 错误码为空返回登陆成功
			toastMsg("登录成功");
			// The login flag is saved before the token is read. A JSONException from the token
			// lookup is caught and printed, so the flag stays set either way.
			BochekeApplication.saveLogin(true);
			try {
				BochekeApplication.setAccessToken(response.getJSONObject("data").getString("token"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 从停车场收藏过来的，登录后直接返回
			if (GuideFragment.isFrom) {
				// Cleared so that a later login from elsewhere goes on to UserInfoActivity again.
				GuideFragment.isFrom = false;
			} else {
				Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
				// With CLEAR_TOP, if UserInfoActivity is already in the task, the activities above
				// it are closed and that instance is reached instead of a new one being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// Runs on both success paths, so a successful login always closes this screen; a
			// failed one keeps it open for another try.
			finish();
		} else {// 有错误码，提示错误信息
			toastMsg(errCode);
		}
	}
}
