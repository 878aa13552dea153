/*
 * Drives the app's own screens and HTTP client from Robolectric tests, and blocks until the
 * answers have been delivered. Every helper that sends a request ends in await, which idles the
 * main looper where the client's handlers run, so callers get their results synchronously. signIn
 * builds on register and then waits for an access token; post and get share call, and bindPhone,
 * bindPlate and paidOrder build on post and on BackendServer's hooks. The static initialiser runs
 * keepAnswers when the class first loads, and the kept flag and the sent counter are shared by
 * every test that runs in the same class loader.
 */
package com.qualeza.android.bocheke;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.util.HttpUtils;

import backend.BackendServer;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the job tests share: waiting for the stand-in server's answers, and a signed-in user. */
public final class Jobs {

	/**
	 * Set once the client's thread pool has been replaced, so later calls leave it alone; it is
	 * read and written only under the class lock that keepAnswers holds.
	 */
	private static boolean kept;
	/** Requests the app's client has sent since keepAnswers. */
	public static int sent;

	static {
		// Runs on first use of Jobs, so a test that touches any helper has its answers protected
		// from that point on.
		keepAnswers();
	}

	private Jobs() {
	}

	/**
	 * loopj 1.4.4 holds a finished request's handler only weakly while its answer waits in the main looper, which
	 * Robolectric runs only when a test idles it: a garbage collection meanwhile drops the answer, and await()
	 * times out. From this call on (made once Jobs is first used), the app's client keeps its last requests and
	 * so their handlers; a test whose answers come before its first use of Jobs calls this first.
	 */
	public static synchronized void keepAnswers() {
		// An already wrapped client or a null client ends the call; kept is set only after a
		// successful swap, so a call made while the client is still null can succeed later.
		AsyncHttpClient client = kept ? null : HttpUtils.getClient();
		if (client == null) {
			return;
		}
		// Holds strong references to the last submitted request runnables, so they stay reachable
		// until a test idles the looper.
		Deque<Runnable> last = new ArrayDeque<>();
		// Ten fixed threads and an unbounded queue, so a submission is never rejected for lack of
		// room.
		client.setThreadPool(new ThreadPoolExecutor(10, 10, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()) {
			@Override
			public Future<?> submit(Runnable request) {
				// Locking on last serialises concurrent submits, so the list, its trimming and the
				// sent count stay consistent with one another.
				synchronized (last) {
					last.addLast(request);
					sent++;
					// The bound keeps memory in check: the 101st request drops the first, so a
					// test must idle before more than 100 newer requests queue behind its own.
					if (last.size() > 100) {
						last.removeFirst();
					}
				}
				return super.submit(request);
			}
		});
		kept = true;
	}

	/** Runs the main looper (where loopj delivers) until the condition holds; fails after 60 s. */
	public static void await(BooleanSupplier condition) {
		// Deadline of 60 000 ms by wall clock; the condition is checked after each idle and before
		// the deadline, so one that already holds returns without sleeping.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Idling runs every task queued on the main looper, which is where answers reach their
			// handlers; without it no callback would ever run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short sleep gives the worker threads time to finish the exchange before the
				// next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption becomes a test failure instead of an early return.
				throw new AssertionError(e);
			}
		}
	}

	/** Signs a new user in through the login screen, as a user would; returns the user name. */
	public static String signIn() {
		// A fresh name on each call from nanoTime mod 10^9: for example 12 345 678 901 234 gives
		// u678901234, so repeated sign-ins seldom clash at registration.
		String name = "u" + System.nanoTime() % 1000000000L;
		register(name, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(name);
		((EditText) login.findViewById(R.id.et_login_passwd)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// Sign-in counts as done only when the application holds a non-empty access token; a login
		// that is refused never sets one, and this wait times out.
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
		// The register screen reports its outcome in an alert dialog; the test waits for one to
		// show, then presses its positive button as a user would.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Posts through the app's client, as its screens do, and returns the server's answer. */
	public static JSONObject post(String url, String... namesAndValues) {
		return call(true, url, namesAndValues);
	}

	/** Gets through the app's client, as its screens do, and returns the server's answer. */
	public static JSONObject get(String url, String... namesAndValues) {
		return call(false, url, namesAndValues);
	}

	private static JSONObject call(boolean post, String url, String... namesAndValues) {
		RequestParams params = new RequestParams();
		// Arguments are name,value pairs read two at a time; an odd count reaches past the end and
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		// A one-slot array lets the anonymous handler store the answer that this method reads
		// after await.
		JSONObject[] answer = new JSONObject[1];
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				answer[0] = response;
			}
		};
		if (post) {
			HttpUtils.post(url, params, handler);
		} else {
			HttpUtils.get(url, params, handler);
		}
		await(() -> answer[0] != null);
		return answer[0];
	}

	/** Binds a new phone number to the signed-in user with the server's captcha, as BindPhoneActivity does. */
	public static void bindPhone() {
		// An eleven-digit number starting 139: the last eight digits are nanoTime mod 10^8 padded
		// with zeros, so 42 becomes 13900000042.
		String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		// The captcha is requested before the binding, whose captcha value is read from
		// BackendServer for this same mobile.
		post("https://passport.carpark.example/binding/captcha", "mobile", mobile, "oper", "BIND");
		post("https://passport.carpark.example/binding/mobile", "mobile", mobile, "captcha", BackendServer.captcha(mobile));
	}

	/** Binds a plate to the signed-in user, as BindPlateAddActivity does. */
	public static void bindPlate() {
		post("https://service.parking.example/binding/car", "number", "京A12345");
	}

	/** An order of the signed-in user, created as the pay screens do and paid through the server's test hook. */
	public static void paidOrder(String type, long fen) throws Exception {
		// The amount is sent in fen as a string, so 12345 is 123.45 yuan; a missing data, order or
		// id level throws JSONException, hence the throws clause.
		JSONObject answer = post("https://service.payapp.example/payment/weixin", "type", type, "title", type, "description", type, "amount", String.valueOf(fen));
		// The id of the order just created is handed to BackendServer.pay, so the order is paid
		// without going through a payment screen.
		BackendServer.pay(answer.getJSONObject("data").getJSONObject("order").getLong("id"));
	}
}
