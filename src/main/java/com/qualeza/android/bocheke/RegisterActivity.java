/*
 * Runs the account sign-up screen: checkInfo validates the form, then registInfo posts the
 * username and password and parses the reply. On a successful reply, a confirmation dialog hands
 * the typed name and password back to the calling activity as its result. optLoginResp handles a
 * sign-in reply: it stores the login flag and access token, then either closes the screen or opens
 * the user-info screen, depending on the shared GuideFragment.isFrom flag. Touching any input
 * field schedules a delayed scroll of the form to its bottom.
 */
package com.qualeza.android.bocheke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parkingguide.GuideFragment;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.user.UserInfoActivity;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen that also listens for touches on its own input fields.
 */
public class RegisterActivity extends BaseActivity implements
		View.OnTouchListener {
	/**
	 * View references; initView fills them, and the click and touch handlers read them later.
	 */
	private EditText username;
	private EditText passwd;
	private EditText repasswd;
	private CheckBox agreen;
	private TextView protolView;
	private Button submit;
	private ScrollView mScrollView;

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.register, null);
	}

	@Override
	public void init() {
		initView();
	}

	@Override
	protected boolean showTitle() {
		return true;
	}

	/**
	 * Called from init(); looks up every view before wiring listeners, so none of the handlers can
	 * see an unset field.
	 */
	private void initView() {
		getTitleView().setText("注册");
		mScrollView = (ScrollView) findViewById(R.id.sv_regist);
		username = (EditText) findViewById(R.id.username);
		passwd = (EditText) findViewById(R.id.passwd);
		repasswd = (EditText) findViewById(R.id.repasswd);
		agreen = (CheckBox) findViewById(R.id.checkbox_protol);
		submit = (Button) findViewById(R.id.submit);
		protolView = (TextView) findViewById(R.id.text_protol);
		protolView
				.setText(Html.fromHtml("<u>我同意示例停车注册相关协议</u>"));
		// All three text fields share onTouch, which returns false so the field still gets focus
		// and the keyboard as usual.
		username.setOnTouchListener(this);
		passwd.setOnTouchListener(this);
		repasswd.setOnTouchListener(this);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkInfo();
			}
		});
		// The checkbox listener only shows a toast; the agreement itself is checked in checkInfo,
		// which reads isChecked() at submit time.
		agreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					toastMsg("您同意了协议");
				} else {
					toastMsg("您不同意协议");
				}
			}
		});
		protolView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				RegisterActivity.this.startActivity(new Intent(
						RegisterActivity.this, ProtocolActivity.class));

			}
		});
		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleNext().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				RegisterActivity.this.startActivity(new Intent(
						RegisterActivity.this, AboutActivity.class));

			}
		});

		Log.v("LM",
				" check " + CommonUtils.checkUserName("user@mail.example"));

	}
	/**
	 * Checks run in a fixed order: username rule, password rule, password match, agreement. The
	 * first failure shows its message and stops, so registInfo runs only when all four pass.
	 */
	private void checkInfo() {
		if (!CommonUtils.checkUserName(username.getText().toString())) {
			toastMsg("用户名必须为6-20位且是英文、数字和_");
		} else if (!CommonUtils.checkPasswd(passwd.getText().toString())) {
			toastMsg("密码长度6-32位且是英文、数字和_");
		} else if (!passwd.getText().toString()
				.equals(repasswd.getText().toString())) {
			toastMsg("请再次确认密码");
		} else if (!agreen.isChecked()) {
			toastMsg("您还没有同意协议");
		} else {
			registInfo();
		}

	}

	/**
	 * Sends the two fields as request parameters; the handler callbacks deliver the outcome.
	 */
	protected void registInfo() {
		RequestParams params = new RequestParams();
		params.put("username", username.getText().toString());
		params.put("password", passwd.getText().toString());
		HttpUtils.post("https://passport.example/user", params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						BCKDialog.closeDialog();
						// The parser returns a map whose KEY_STATUS entry holds the reply status.
						// parserStatus turns it into an error message, which is empty on success.
						Map<String, Object> map = ParserManager.paser(response
								.toString(), PersonInfo.class,
								"user");
						Status status = (Status) map
								.get(ParserManager.KEY_STATUS);
						
						String errCode = CommonUtils.parserStatus(status);
						if (CommonUtils.isEmpty(errCode)) {// 错误码为空，注册成功
							
							// Only when the user presses the dialog button does the activity
							// return RESULT_OK with "name" and "pwd" extras and close.
							new AlertDialog.Builder(RegisterActivity.this).setMessage("注册成功").setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Intent data=new Intent();
											data.putExtra("name", username.getText().toString());
											data.putExtra("pwd", passwd.getText().toString());
											setResult(RESULT_OK, data);
											finish();
										}
									}).create().show();
							
						} else {// 有错误码，提示错误信息
							toastMsg(errCode);
						}
						
					}
					
					// loopj 1.4.4 brings a network error here, not to onFailure(int, Throwable, String).
					@Override
					public void onFailure(Throwable error) {
						toastMsg("网络异常，请稍后重试");
					}
				});
	}
	/**
	 * Posts the same two fields to the sign-in endpoint, shows the progress dialog on start and
	 * closes it on failure. A successful reply goes to optLoginResp.
	 */
	private void login() {
		RequestParams params = new RequestParams();
		params.put("username", username.getText().toString());
		params.put("password", passwd.getText().toString());
		HttpUtils.post("https://passport.example/user/signin", params,
				
		new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				optLoginResp(response);
				
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				BCKDialog.closeDialog();
				
			};
			public void onStart() {
				super.onStart();
				BCKDialog.show(RegisterActivity.this);
			};
		});
		
		
	}
	
	/**
	 * Uses the same status parsing as registration. An empty error code means signed in; otherwise
	 * the message is shown and nothing is stored.
	 */
	void optLoginResp(JSONObject response){
		BCKDialog.closeDialog();
		Map<String, Object> map = ParserManager.paser(response
				.toString(), PersonInfo.class,
				"user");
		Status status = (Status) map
				.get(ParserManager.KEY_STATUS);
		
		String errCode = CommonUtils.parserStatus(status);

		if (CommonUtils.isEmpty(errCode)) {// 错误码为空返回登陆成功
			toastMsg("登录成功");
			// The login flag is saved before the token is read, so it stays saved even if
			// "data.token" is missing.
			BochekeApplication.saveLogin(true);
			try {
				BochekeApplication.setAccessToken(response
						.getJSONObject("data")
						.getString("token"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The static flag is cleared before finishing, so a later login does not reuse it.
			// Without the flag, CLEAR_TOP drops any activities stacked above an existing user-info
			// screen.
			if (GuideFragment.isFrom){
				GuideFragment.isFrom=false;
				finish();
				}
			else{
				Intent intent = new Intent(RegisterActivity.this,
						UserInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
				
		} else {// 有错误码，提示错误信息
			toastMsg(errCode);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		changeScrollView();
		return false;
	}
	/**
	 * Runs 300 ms later on a Handler. ScrollView clamps the offset, so scrolling to its own height
	 * lands at the bottom of the form.
	 */
	private void changeScrollView() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, mScrollView.getHeight());
			}
		}, 300);

	}
}
