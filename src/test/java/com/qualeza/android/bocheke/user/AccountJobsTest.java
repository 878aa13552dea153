/*
 * Walks the account screens as a user reaches them. Each test signs in through the signIn helper,
 * builds screens with Robolectric and types into their fields, then checks both what the screen
 * shows and what the server now holds, read back through Jobs.get. Screens that start others are
 * checked with next, which waits for and consumes the next started activity; results between
 * screens are passed by hand with receiveResult. The stored name and the access token live in
 * statics on BochekeApplication, so they are cleared before each test and inside signIn.
 */
package com.qualeza.android.bocheke.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.GuidActivity;
import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.ProtocolActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.RegisterActivity;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.coupon.CouponActivity;
import com.qualeza.android.bocheke.invoice.InvoiceActivity;
import com.qualeza.android.bocheke.pay.ChargeActivity;
import com.qualeza.android.bocheke.pay.PayOrderActivity;
import com.qualeza.android.bocheke.share.ShareActivity;
import com.qualeza.android.bocheke.util.HttpUtils;


import java.util.concurrent.TimeUnit;

import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The account jobs as a user reaches them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** The app keeps its "dataKey" preferences (the stored name) in a static, which outlives a test's application. */
	@Before
	public void forgetStoredName() {
		// commit writes synchronously, so the cleared values are gone before the test body runs.
		BochekeApplication.getXmlInstance().edit().clear().commit();
	}

	@Test
	public void quickMenuUserItemOpensLoginOrUserCentre() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fourth quick-menu item is the user entry.
		View userItem = ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(3);
		userItem.performClick();
		// While signed out, the user entry leads to LoginActivity; once signed in, the same item
		// opens the user centre.
		assertEquals(LoginActivity.class, next(main));
		assertFalse(BochekeApplication.isLogin());
		signIn();
		userItem.performClick();
		assertEquals(UserInfoActivity.class, next(main));
		assertTrue(BochekeApplication.isLogin());
	}

	@Test
	public void logInRefusesWrongPasswordThenStoresTokenThatLaterRequestsCarry() throws Exception {
		// The remainder of nanoTime modulo 10^9 gives a fresh name such as "l123456789", so
		// repeated runs do not meet an existing account.
		String name = "l" + System.nanoTime() % 1000000000L;
		Jobs.register(name, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(name);
		((EditText) login.findViewById(R.id.et_login_passwd)).setText("secret2");
		login.findViewById(R.id.btn_login).performClick();
		Jobs.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login leaves the stored token empty and the screen open.
		assertEquals("", BochekeApplication.getAccessToken());
		((EditText) login.findViewById(R.id.et_login_passwd)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		Jobs.await(login::isFinishing);
		// On success, the login screen finishes and opens the user centre.
		assertEquals(UserInfoActivity.class, next(login));
		assertTrue(BochekeApplication.isLogin());
		// HttpUtils sends the stored token over https and http alike: both get this user's profile
		for (String scheme : new String[] {"https", "http"}) {
			JSONObject me = Jobs.get(scheme + "://passport.app.example/user/signin");
			assertEquals(name, me.getJSONObject("data").getJSONObject("user").getString("username"));
		}
	}

	@Test
	public void registerFromLoginReturnsNameAndPasswordAndShowsTheAgreement() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_register).performClick();
		// Register is started for a result, which is how the name and password come back to login.
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		register.findViewById(R.id.text_protol).performClick();
		Intent toProtocol = shadowOf(register).getNextStartedActivity();
		ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, toProtocol).setup().get();
		// The agreement link opens ProtocolActivity, whose WebView loads the agreement page.
		assertEquals("http://api.parking-service.example/appagreement",
				shadowOf((WebView) protocol.findViewById(R.id.wv_protocol)).getLastLoadedUrl());

		String name = "r" + System.nanoTime() % 1000000000L;
		((EditText) register.findViewById(R.id.username)).setText(name);
		((EditText) register.findViewById(R.id.passwd)).setText("secret1");
		((EditText) register.findViewById(R.id.repasswd)).setText("secret1");
		((CheckBox) register.findViewById(R.id.checkbox_protol)).setChecked(true);
		register.findViewById(R.id.submit).performClick();
		// Registration ends in a dialog; confirming it finishes the register screen with its
		// result.
		Jobs.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Jobs.await(register::isFinishing);
		// The register screen's code and intent are handed to login by hand, against the intent
		// that started it.
		shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(name, text(login, R.id.et_login_username));
		assertEquals("secret1", text(login, R.id.et_login_passwd));
		// The filled-in fields are enough to log in without retyping.
		login.findViewById(R.id.btn_login).performClick();
		Jobs.await(BochekeApplication::isLogin);
	}

	@Test
	public void userCentreShowsTheServersDataAndEachRowOpensItsScreen() throws Exception {
		signIn();
		// _method=PUT makes this POST a profile update that sets the name and the face image.
		Jobs.post("https://passport.parking-app.example/user/profile", "_method", "PUT", "name", "小明",
				"face", "http://download.parking.example/files/img/face-7.png");
		Jobs.bindPlate();
		// Two PAY orders and one RECHARGE, so total_count should read 3 and pay_count 2.
		for (String type : new String[] {"PAY", "RECHARGE", "PAY"}) {
			Jobs.paidOrder(type, 500);
		}
		UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The counts, the plate state and the name arrive asynchronously, so all three are awaited
		// together before the rest is read.
		Jobs.await(() -> "3".equals(text(centre, R.id.total_count)) && "已经绑定".equals(detail(centre, R.id.userinfo_bind_plate))
				&& "小明".equals(text(centre, R.id.userName)));
		assertEquals("2", text(centre, R.id.pay_count));
		assertEquals("暂未绑定", detail(centre, R.id.userinfo_bind_phone));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.userinfo_changepwd).getVisibility());
		// The head image is loaded from the face address, so it can appear after the text.
		Jobs.await(() -> ((ImageView) centre.findViewById(R.id.headView)).getDrawable() != null);

		// Each row's view id is paired with the activity its click must start. next consumes each
		// start, so every row is checked on its own.
		Object[][] rows = {{R.id.charge, ChargeActivity.class}, {R.id.coupon, CouponActivity.class}, {R.id.invoice, InvoiceActivity.class},
				{R.id.favorite, CollectParkingActivity.class}, {R.id.userinfo_bind_phone, BindPhoneActivity.class},
				{R.id.userinfo_bind_plate, BindPlateActivity.class}, {R.id.userinfo_changepwd, ChangePasswordActivity.class},
				{R.id.userinfo_info, ChangeUserInfoActivity.class}, {R.id.recommend, ShareActivity.class},
				{R.id.pay_count_lay, PayOrderActivity.class}, {R.id.total_count_lay, PayOrderActivity.class}, {R.id.next, AboutActivity.class}};
		for (Object[] row : rows) {
			centre.findViewById((Integer) row[0]).performClick();
			assertEquals(row[1], next(centre));
		}
	}

	@Test
	public void signOutEndsTheSession() {
		signIn();
		UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		centre.findViewById(R.id.loginOut).performClick();
		Jobs.await(centre::isFinishing);
		assertEquals(LoginActivity.class, next(centre));
		assertFalse(BochekeApplication.isLogin());
		assertEquals("", BochekeApplication.getAccessToken());
	}

	@Test
	public void changePasswordSignsOutAndTheNewOneWorks() {
		String name = signIn();
		// A stored name is saved so the test can check that the password change wipes it from the
		// preferences too.
		BochekeApplication.getApplication().saveDataToXml("chinaname", "小红");
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		((EditText) change.findViewById(R.id.et_input_old_pw)).setText("secret1");
		((EditText) change.findViewById(R.id.et_input_new_pw)).setText("secret2");
		((EditText) change.findViewById(R.id.et_input_new_pw_repeat)).setText("secret2");
		change.findViewById(R.id.btn_submit).performClick();
		// Login is started only after the server accepts the change, so its start is what the test
		// waits for.
		Jobs.await(() -> shadowOf(change).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class, next(change));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(BochekeApplication.isLogin());
		assertEquals("", BochekeApplication.getAccessToken());
		// The password change also clears the stored name.
		assertEquals("", BochekeApplication.getApplication().getStringDataFromXml("chinaname"));
		logIn(name, "secret2");
	}

	@Test
	public void findPasswordSendsCaptchaCountsDownAndResets() {
		String name = signIn();
		String mobile = bindPhone();
		// Clearing the token makes the find-password flow start signed out.
		BochekeApplication.setAccessToken("");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_find_password).performClick();
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) find.findViewById(R.id.user_phone)).setText(mobile);
		find.findViewById(R.id.getVerification).performClick();
		Jobs.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The send button stays hidden while the countdown runs.
		assertEquals(View.GONE, find.findViewById(R.id.getVerification).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// One second of looper time makes the countdown read 59s, so it counts down from 60.
		assertEquals("59s", text(find, R.id.getVerifications_time));
		// Sixty more seconds run past the end, which brings the send button back and hides the
		// timer.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, find.findViewById(R.id.getVerification).getVisibility());
		assertEquals(View.GONE, find.findViewById(R.id.getVerifications_time).getVisibility());

		((EditText) find.findViewById(R.id.user_name)).setText(name);
		((EditText) find.findViewById(R.id.verification)).setText(BackendServer.captcha(mobile));
		((EditText) find.findViewById(R.id.newpassword)).setText("secret3");
		find.findViewById(R.id.submit).performClick();
		Jobs.await(find::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		logIn(name, "secret3");
	}

	@Test
	public void editedProfileIsReadBack() {
		signIn();
		ChangeUserInfoActivity edit = Robolectric.buildActivity(ChangeUserInfoActivity.class, new Intent().putExtra("face", "")).setup().get();
		// Typing waits until the screen has set its head image, the sign that its own loading is
		// done.
		Jobs.await(() -> ((ImageView) edit.findViewById(R.id.headView_info)).getDrawable() != null);
		((EditText) edit.findViewById(R.id.et_input_name)).setText("李雷");
		((EditText) edit.findViewById(R.id.et_input_qq)).setText("12345");
		String mobile = newMobile();
		((EditText) edit.findViewById(R.id.et_input_phone)).setText(mobile);
		((EditText) edit.findViewById(R.id.et_input_address)).setText("上海市浦东新区");
		((EditText) edit.findViewById(R.id.et_input_email)).setText("lei@mail.com");
		edit.findViewById(R.id.btn_submit_userinfo).performClick();
		Jobs.await(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		ChangeUserInfoActivity again = Robolectric.buildActivity(ChangeUserInfoActivity.class, new Intent().putExtra("face", "")).setup().get();
		// A new screen fills its fields from the server; the QQ field turning 12345 shows that
		// load has finished.
		Jobs.await(() -> "12345".equals(text(again, R.id.et_input_qq)));
		assertEquals("李雷", text(again, R.id.et_input_name));
		assertEquals(mobile, text(again, R.id.et_input_phone));
		assertEquals("上海市浦东新区", text(again, R.id.et_input_address));
		assertEquals("lei@mail.com", text(again, R.id.et_input_email));
	}

	@Test
	public void aProfileWithNoNameKeepsNoneWhenTheQqIsEdited() throws Exception {
		signIn();
		ChangeUserInfoActivity edit = Robolectric.buildActivity(ChangeUserInfoActivity.class, new Intent().putExtra("face", "")).setup().get();
		Jobs.await(() -> ((ImageView) edit.findViewById(R.id.headView_info)).getDrawable() != null);
		((EditText) edit.findViewById(R.id.et_input_qq)).setText("12345");
		edit.findViewById(R.id.btn_submit_userinfo).performClick();
		Jobs.await(edit::isFinishing);
		// The name field was never touched, so the stored name stays empty.
		assertEquals("", Jobs.get("https://passport.app.example/user/signin").getJSONObject("data").getJSONObject("user")
				.getJSONObject("profile").getString("name"));
	}

	@Test
	public void editProfileClosesWithANoticeWhenTheNetworkFails() {
		signIn();
		HttpUtils.getClient().setProxy("127.0.0.1", 9); // nothing listens there: the connection fails
		try {
			ChangeUserInfoActivity edit = Robolectric.buildActivity(ChangeUserInfoActivity.class, new Intent().putExtra("face", "")).setup().get();
			// With no connection, the screen closes itself and shows the network-error toast.
			Jobs.await(edit::isFinishing);
			assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		} finally {
			// Removing the proxy in finally keeps later requests through the client that
			// HttpUtils.getClient returns from going to the unreachable proxy, even if an
			// assertion failed.
			HttpUtils.getClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	@Test
	public void bindPhoneWithCaptchaThenUnbindIt() throws Exception {
		signIn();
		String mobile = newMobile();
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.phone)).setText(mobile);
		bind.findViewById(R.id.getVerification).performClick();
		Jobs.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The countdown view shows once the code has been sent.
		assertEquals(View.VISIBLE, bind.findViewById(R.id.getVerification_time).getVisibility());
		((EditText) bind.findViewById(R.id.verification)).setText(BackendServer.captcha(mobile));
		bind.findViewById(R.id.submit).performClick();
		// A correct code replaces the bind form with the success layout.
		Jobs.await(() -> bind.findViewById(R.id.success_lay).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, bind.findViewById(R.id.bind_lay).getVisibility());
		bind.findViewById(R.id.success).performClick();
		assertTrue(bind.isFinishing());

		UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		Jobs.await(() -> "已经绑定".equals(detail(centre, R.id.userinfo_bind_phone)));
		// With a phone bound, the same row opens UnbindPhoneActivity, which shows the bound
		// number.
		centre.findViewById(R.id.userinfo_bind_phone).performClick();
		Intent toUnbind = shadowOf(centre).getNextStartedActivity();
		UnbindPhoneActivity unbind = Robolectric.buildActivity(UnbindPhoneActivity.class, toUnbind).setup().get();
		assertEquals(mobile, text(unbind, R.id.mobile));
		unbind.findViewById(R.id.submit).performClick();
		Jobs.await(unbind::isFinishing);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		// After unbinding, the screen goes back to the user centre, and the server profile's
		// mobile is empty.
		assertEquals(UserInfoActivity.class, next(unbind));
		assertEquals("", Jobs.get("https://passport.app.example/user/signin").getJSONObject("data").getJSONObject("user")
				.getJSONObject("profile").getString("mobile"));
	}

	@Test
	public void platesListAddRefusingABadOneAndRemove() {
		signIn();
		String mobile = bindPhone();
		// The screen gets the user's name and mobile as extras; its list stays hidden while the
		// user has no plates.
		ActivityController<BindPlateActivity> controller = Robolectric.buildActivity(BindPlateActivity.class,
				new Intent().putExtra(UserInfoActivity.USER_NAME, "").putExtra(UserInfoActivity.USER_MOBILE, mobile)).setup();
		BindPlateActivity plates = controller.get();
		ListView list = (ListView) plates.findViewById(R.id.list);
		Jobs.await(() -> list.getVisibility() == View.GONE);
		plates.findViewById(R.id.addPlate).performClick();
		BindPlateAddActivity add = Robolectric.buildActivity(BindPlateAddActivity.class, shadowOf(plates).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.plate_num)).setText("京12345A");
		// The first plate is refused with a toast and the add screen stays open; the corrected one
		// below is accepted and the screen finishes.
		add.findViewById(R.id.addPlate).performClick();
		assertEquals("车牌不正确", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.plate_num)).setText("沪C1234D");
		add.findViewById(R.id.addPlate).performClick();
		Jobs.await(add::isFinishing);
		assertEquals("车牌绑定成功", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming the plate screen is what brings the new plate into its list.
		controller.pause().resume();
		Jobs.await(() -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
		// The adapter builds the row directly, so its delete button can be clicked.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("沪C1234D", ((TextView) row.findViewById(R.id.plate_num)).getText().toString());
		row.findViewById(R.id.delete).performClick();
		// Delete asks for confirmation, and the positive button unbinds the plate.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Jobs.await(() -> list.getAdapter().getCount() == 0);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesListExpandGoThereAndCancel() {
		signIn();
		// Two favourites, car parks 1 and 3; the list shows 3 first, as the id checks below show.
		Jobs.post("http://service.parkguide.example/favorites", "pid", "1");
		Jobs.post("http://service.parkguide.example/favorites", "pid", "3");
		ActivityController<CollectParkingActivity> controller = Robolectric.buildActivity(CollectParkingActivity.class).setup();
		CollectParkingActivity collect = controller.get();
		ExpandableListView list = (ExpandableListView) collect.findViewById(R.id.el_show_car_collect);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		Jobs.await(() -> adapter.getGroupCount() == 2);
		assertEquals("三里屯太古里北区停车场", ((CarParkingListItem) adapter.getGroup(0)).getName());

		// Runs pending layout, so group 0's view exists before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, adapter.getGroupId(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isGroupExpanded(0));
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.tv_show_car_park_group_icon_collect)).isChecked());

		// With group 0 expanded, child view 1 is that group's detail row.
		View detail = list.getChildAt(1);
		detail.findViewById(R.id.rl_show_car_parks_guide).performClick();
		Intent toMap = shadowOf(collect).getNextStartedActivity();
		assertEquals(GuidActivity.class.getName(), toMap.getComponent().getClassName());
		// The guide intent carries the car park as the serializable extra hasInfo.
		assertEquals(3, ((CarParkingListItem) toMap.getSerializableExtra("hasInfo")).getId());
		GuidActivity map = Robolectric.buildActivity(GuidActivity.class, toMap).setup().get();
		assertEquals("三里屯太古里北区停车场", text(map, R.id.balloon_item_title));

		// The store button in the detail row cancels the favourite, leaving only car park 1.
		detail.findViewById(R.id.rl_show_car_parks_store).performClick();
		Jobs.await(() -> adapter.getGroupCount() == 1);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((CarParkingListItem) adapter.getGroup(0)).getId());

		controller.pause().stop().destroy();
		// After destroy, no broadcast receiver declared inside CollectParkingActivity may still be
		// registered.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertNotEquals(CollectParkingActivity.class, receiver.broadcastReceiver.getClass().getEnclosingClass());
		}
	}

	@Test
	public void recommendOpensTheShareBoard() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// ShareActivity shows its share board as an AlertDialog while it is created.
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(board.isShowing());
		assertTrue(shadowOf(board).getMessage().toString().contains("推荐给你"));
		assertEquals("推荐", share.getTitleView().getText().toString());
	}

	// ---------------------------------------------------------------- helpers

	/** Jobs.signIn (which waits for a token, so first forget any), forgetting the screens it started. */
	static String signIn() {
		// Jobs.signIn waits for a token, so any earlier token is cleared first.
		BochekeApplication.setAccessToken("");
		String name = Jobs.signIn();
		// Drains every activity that signing in started from the application's queue, so next()
		// sees only the test's own starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return name;
	}

	/** The class of the next activity the screen started. */
	static Class<?> next(Activity from) {
		// Waits for a start, then consumes it, so each call takes exactly one started activity.
		Jobs.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		try {
			return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A started class that cannot be loaded fails the test.
			throw new AssertionError(e);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String detail(Activity a, int row) {
		// The user centre's rows hold their value in a user_info_view_detail child.
		return ((TextView) a.findViewById(row).findViewById(R.id.user_info_view_detail)).getText().toString();
	}

	static void logIn(String name, String password) {
		// Unlike signIn, this goes through the login screen itself and requires it to finish
		// signed in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(name);
		((EditText) login.findViewById(R.id.et_login_passwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Jobs.await(login::isFinishing);
		assertTrue(BochekeApplication.isLogin());
	}

	static String newMobile() {
		// "139" followed by the last eight digits of nanoTime, zero-padded; for example, a
		// nanoTime ending in 00001234 gives 13900001234.
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** Set-up: binds a new phone number to the signed-in user with the captcha the server sent. */
	static String bindPhone() {
		String mobile = newMobile();
		// The captcha is requested with oper BIND, and the binding then posts the code
		// BackendServer reports for this number.
		Jobs.post("https://passport.carpark.example/binding/captcha", "mobile", mobile, "oper", "BIND");
		Jobs.post("https://passport.carpark.example/binding/mobile", "mobile", mobile, "captcha", BackendServer.captcha(mobile));
		return mobile;
	}
}
