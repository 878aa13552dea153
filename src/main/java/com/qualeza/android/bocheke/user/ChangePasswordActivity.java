/*
 * Changes the user's password and then signs the user out. The submit button runs local checks on
 * the three fields and only then calls submitPassword, which sends the old and new passwords as a
 * PUT-style request. When that reply carries status code "0", loginOut calls the sign-out
 * endpoint. On its own code "0", loginOut clears the locally saved login state and returns to the
 * login screen.
 */
package com.qualeza.android.bocheke.user;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.Map;

public class ChangePasswordActivity extends BaseActivity {

	private EditText oldPw;
	private EditText newPw;
	private EditText repeat;
	private Button submitPW;

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.change_password, null);
	}

	@Override
	public void init() {
		initView();

	}

	private void initView() {
		submitPW = (Button) findViewById(R.id.btn_submit);
		oldPw = (EditText) findViewById(R.id.et_input_old_pw);
		newPw = (EditText) findViewById(R.id.et_input_new_pw);
		repeat = (EditText) findViewById(R.id.et_input_new_pw_repeat);
		submitPW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure. The old and the new
				// password go through checkPasswd; the new one must also differ from the old
				// one and match the repeat.
				if (!CommonUtils.checkPasswd(oldPw.getText().toString())) {
					toastMsg("密码长度6-32位且是英文、数字和_");
					return;
				}
				if (!CommonUtils.checkPasswd(newPw.getText().toString())) {
					toastMsg("密码长度6-32位且是英文、数字和_");
					return;
				}
				if (oldPw.getText().toString().equals(newPw.getText().toString())) {
					toastMsg("新旧密码不能相同");
					return;
				}
				if (!repeat.getText().toString().equals(newPw.getText().toString())) {
					toastMsg("两次密码输入不一致");
					return;
				}
				submitPassword();
			}
		});
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleView().setText("更改密码");

		// The title bar's next control opens the about screen rather than submitting; only
		// submitPW sends the change.
		getTitleNext().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChangePasswordActivity.this, AboutActivity.class));
			}
		});
	}

	// 提交新密码
	protected void submitPassword() {
		// Called only after the click checks pass, so both values here already satisfy checkPasswd
		// and differ from each other.
		RequestParams params = new RequestParams();
		params.put("oldPassword", "" + oldPw.getText().toString());
		params.put("newPassword", "" + newPw.getText().toString());
		// The request is a POST whose _method field asks the server to handle it as a PUT.
		params.put("_method", "PUT");
		HttpUtils.post("https://passport.parking.example/user/password", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, org.json.JSONObject response) {
				Map<String, Object> map = ParserManager.paser(response.toString(), Object.class, "");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				Log.v("LM", "response  pw  " + response + "  status  " + status);
				if ("0".equals(status.getCode())) {
					toastMsg("修改成功");
					// Signing out follows the change, so the user has to log in again with the new
					// password.
					loginOut();
				} else {
					// Any code other than "0" shows the server's message and keeps the user signed
					// in.
					toastMsg("修改失败," + status.getMessage());
				}
			};
			public void onFailure(int statusCode, Throwable error, String content) {
				// A transport failure appends the response body text to the failure message.
				toastMsg("修改失败," + content);
			};

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	// 退出登录
	protected void loginOut() {
		RequestParams params = new RequestParams();
		HttpUtils.get("https://passport.parking.example/user/signout", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, org.json.JSONObject response) {
				Map<String, Object> map = ParserManager.paser(response.toString(), Object.class, "");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				if ("0".equals(status.getCode())) {
					// Local state is reset only when the server confirms the sign-out: the login
					// flag, the access token and the value stored under chinaname.
					BochekeApplication.saveLogin(false);
					BochekeApplication.setAccessToken("");
					BochekeApplication.getApplication().saveDataToXml("chinaname", "");
					Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
					// LoginActivity in the task and brings it forward; if none exists, a new one
					// is started on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			};
			// A failed sign-out is ignored, so the password has changed but the local login state
			// stays as it was and the screen does not move.
			public void onFailure(int statusCode, Throwable error, String content) {

			};

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

}
