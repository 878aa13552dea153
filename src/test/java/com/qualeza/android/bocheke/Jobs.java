package com.qualeza.android.bocheke;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.util.HttpUtils_2;

import org.json.JSONObject;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the job tests share: waiting for the stand-in server's answers, and a signed-in user. */
public final class Jobs {

	private Jobs() {
	}

	/** Runs the main looper (where loopj delivers) until the condition holds; fails after 15 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Signs a new user in through the login screen, as a user would; returns the user name. */
	public static String signIn() {
		String name = "u" + System.nanoTime() % 1000000000L;
		register(name, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(name);
		((EditText) login.findViewById(R.id.et_login_passwd)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		await(() -> BochekeApplication.getAccessToken() != null && !BochekeApplication.getAccessToken().isEmpty());
		return name;
	}

	/** Registers a user with the stand-in server through the register screen. */
	public static void register(String name, String password) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.username)).setText(name);
		((EditText) register.findViewById(R.id.passwd)).setText(password);
		((EditText) register.findViewById(R.id.repasswd)).setText(password);
		((CheckBox) register.findViewById(R.id.checkbox_protol)).setChecked(true);
		register.findViewById(R.id.submit).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Binds a new phone number (the server's captcha) and a plate to the signed-in user: the gate of CommonUtils.getUserInfo. */
	public static void bindPhoneAndPlate() {
		String mobile = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
		post("https://passport.carpark.example/binding/captcha", "mobile", mobile, "oper", "BIND");
		post("https://passport.carpark.example/binding/mobile", "mobile", mobile, "captcha", BackendServer.captcha(mobile));
		post("https://service.parking.example/binding/car", "number", "京A" + mobile.substring(6));
	}

	private static void post(String url, String... pairs) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		final String[] code = new String[1];
		HttpUtils_2.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				code[0] = response.optJSONObject("status").optString("code");
			}
		});
		await(() -> code[0] != null);
		if (!"0".equals(code[0])) {
			throw new AssertionError(url + " refused: " + code[0]);
		}
	}
}
