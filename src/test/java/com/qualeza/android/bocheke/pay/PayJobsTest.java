/*
 * Drives the payment screens through Robolectric. Each test signs in through Jobs and builds an
 * activity, then swaps its WeChat api field for a lambda that records every PayReq into sent, and
 * clicks through the popup window that picks a payment method. A QR payment chains the private
 * steps in a fixed order: gate reaches the screen, scan feeds it a code, chooseCoupon picks a
 * coupon once couponBean has loaded, and payWith enters the amount and picks the method. Server
 * state is read back through Jobs.get, and WeChat requests are checked by recomputing their MD5
 * signature with the key from the server's seed file.
 */
package com.qualeza.android.bocheke.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.coupon.SelectCouponActivity;
import com.qualeza.android.bocheke.user.BindPhoneActivity;
import com.qualeza.android.bocheke.user.BindPlateActivity;
import com.qualeza.android.bocheke.user.UserInfoActivity;
import com.qualeza.android.bocheke.zxing.ZxingActivity;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Balance and top-up (ChargeActivity), pay by QR code (home "pay" → PayMethodsFragment → the gate → PayByCodeActivity)
 * and the payment history (PayOrderActivity). WeChat and Alipay are the billing stand-ins: nothing gets paid unless
 * the test says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/**
	 * Filled by each test's api lambda. JUnit builds a new instance per test, so the list starts
	 * empty and sent.get(0) is that test's first WeChat request.
	 */
	private final List<PayReq> sent = new ArrayList<>();

	/** The device has the Alipay wallet, as CommonUtils.isMobile_spExist looks for it. */
	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		alipay.applicationInfo = new ApplicationInfo();
		alipay.applicationInfo.packageName = alipay.packageName;
		alipay.applicationInfo.name = "支付宝钱包";
		alipay.applicationInfo.nonLocalizedLabel = "支付宝钱包";
		// Registering the package with the shadow package manager is what makes the wallet count
		// as installed; nothing is launched.
		shadowOf(app.getPackageManager()).installPackage(alipay);
	}

	@Test
	public void topsUpTheBalance() throws Exception {
		Jobs.signIn();
		// Order amounts are in hundredths of a yuan: 10000 here shows as a balance of 100.00, and
		// 1250 in listsPaymentsAndAllOrders lists as 12.5元.
		Jobs.paidOrder("RECHARGE", 10000);
		// user_amount is handed in as 0.0, so the 100.00 awaited below cannot come from the extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class).putExtra("user_amount", 0.0);
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
		// Replaced after setup and before any click, so the request is recorded in sent instead of
		// being handed to WeChat.
		charge.api = request -> sent.add((PayReq) request);
		TextView balance = (TextView) charge.findViewById(R.id.balance);
		Jobs.await(() -> "100.00".equals(balance.getText().toString()));

		GridView amounts = (GridView) charge.findViewById(R.id.gridview);
		// Position 2 of the amount grid is the 200-yuan choice, as the popup's ¥200 then confirms.
		amounts.performItemClick(null, 2, 2);
		charge.findViewById(R.id.submit).performClick();
		assertEquals("¥200", text(window(), R.id.recharge_money));
		window().getContentView().findViewById(R.id.recharge_wx).performClick();
		// The WeChat request is built from the server's answer, so the test waits for it to reach
		// sent.
		Jobs.await(() -> sent.size() == 1);
		assertSigned(sent.get(0));

		// A second submit opens a new popup, and window() returns the latest one.
		charge.findViewById(R.id.submit).performClick();
		window().getContentView().findViewById(R.id.recharge_alipay).performClick();
		// PayTask is not set to paid here, so the Alipay answer counts as unpaid: the cancel toast
		// shows and the balance stays 100.00.
		Jobs.await(() -> "交易已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("100.00", balance.getText().toString());
	}

	@Test
	public void paysACarParkByItsCode() throws Exception {
		Jobs.signIn();
		Jobs.bindPhone();
		Jobs.bindPlate();
		// Exchanging the code gives the user one coupon, the one chooseCoupon later picks.
		Jobs.post("https://api.lot.example/coupon/exchange", "id", "WELCOME50");
		Intent intent = gate();
		// With both a phone and a plate bound, the gate goes straight to the QR payment screen.
		assertEquals(PayByCodeActivity.class.getName(), intent.getComponent().getClassName());
		PayByCodeActivity pay = Robolectric.buildActivity(PayByCodeActivity.class, intent).setup().get();
		pay.api = request -> sent.add((PayReq) request);

		scan(pay, "{\"notifyMobile\":\"13900000001\",\"pid\":1}");
		assertEquals("扫描成功", text(pay, R.id.tv_zxing_result));
		chooseCoupon(pay);
		// The chosen coupon needs at least 20 yuan and takes 5 off, so it applies to both 30-yuan
		// payments below.
		assertEquals("满20元可用  金额5.0元", text(pay, R.id.tv_show_result));

		// Alipay answers unpaid: the order is cancelled on the server, which frees its coupon again
		payWith(pay, "30", R.id.recharge_alipay);
		Jobs.await(() -> "交易已取消".equals(ShadowToast.getTextOfLatestToast()));
		// usableCoupons counts the server's list, which regains the coupon once the cancelled
		// order lets it go.
		Jobs.await(() -> usableCoupons() == 1);

		payWith(pay, "30", R.id.recharge_wx);
		Jobs.await(() -> sent.size() == 1);
		assertSigned(sent.get(0));
		// Once a WeChat request exists, its order holds the coupon, so the server lists none as
		// usable.
		assertEquals(0, usableCoupons());
	}

	/** An amount with a decimal point is refused with a message before the payment window opens. */
	@Test
	public void refusesAnAmountInPartYuan() {
		Jobs.signIn();
		// No scan or coupon is needed, because the amount check fires on the pay tap itself.
		PayByCodeActivity pay = Robolectric.buildActivity(PayByCodeActivity.class).setup().get();
		((EditText) pay.findViewById(R.id.et_input_testprice)).setText("30.5");
		pay.findViewById(R.id.pay).performClick();
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
	}

	/** The gate before the QR payment: a phone first, then a plate (the last branch, through, is paysACarParkByItsCode's). */
	@Test
	public void payGateAsksForPhoneThenPlate() {
		Jobs.signIn();
		// Signed in with neither phone nor plate, the gate sends the user to bind a phone first.
		assertEquals(BindPhoneActivity.class.getName(), gate().getComponent().getClassName());
		Jobs.bindPhone();
		Intent plate = gate();
		assertEquals(BindPlateActivity.class.getName(), plate.getComponent().getClassName());
		// The plate screen is handed the user's details under personInfo.
		assertTrue(plate.hasExtra("personInfo"));
	}

	/** Alipay's answer: only 9000 is paid (no cancel); the code is read with or without a memo part; anything else is an error. */
	@Test
	public void alipayResultDecidesPaidOrNot() throws Exception {
		Jobs.signIn();
		Jobs.post("https://api.lot.example/coupon/exchange", "id", "QPARK2024");
		PayByCodeActivity pay = Robolectric.buildActivity(PayByCodeActivity.class).setup().get();
		scan(pay, "{\"notifyMobile\":\"13900000002\",\"pid\":2}");
		chooseCoupon(pay);
		// Makes PayTask report success, so this payment ends in a success dialog rather than a
		// toast.
		PayTask.setPaid(true);
		payWith(pay, "20", R.id.recharge_alipay);
		Jobs.await(() -> "支付成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		// A bare ChargeActivity is enough to feed raw Alipay result strings to its handler as
		// message what 0, without running PayTask.
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		// Status 4006 with an empty result part gives the failure toast.
		charge.mHandler.sendMessage(Message.obtain(charge.mHandler, 0, "resultStatus={4006};result={}"));
		Jobs.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// Status 9000 with no result part ends in a toast that starts with the system-error text.
		charge.mHandler.sendMessage(Message.obtain(charge.mHandler, 0, "resultStatus={9000}"));
		Jobs.await(() -> ShadowToast.getTextOfLatestToast().startsWith("系统错误"));
	}

	@Test
	public void listsPaymentsAndAllOrders() throws Exception {
		Jobs.signIn();
		Jobs.paidOrder("RECHARGE", 5000);
		Jobs.paidOrder("PAY", 1250);
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// total_count reads 2 only once both orders have loaded, so the clicks below see the final
		// counts.
		Jobs.await(() -> "2".equals(text(user, R.id.total_count)));
		// Clears the starts made during setup, so the next started activity is the one the click
		// opens.
		shadowOf(user).clearNextStartedActivities();
		user.findViewById(R.id.pay_count_lay).performClick();
		// The payments row opens PayOrderActivity showing only PAY orders, which is one of the
		// two.
		ListView payments = orders(shadowOf(user).getNextStartedActivity());
		assertEquals(1, payments.getCount());
		// Each row gives title, content and type; the 1250 amount shows as 12.5元.
		assertEquals(Arrays.asList("12.5元", "PAY", "支付"), row(payments, 0));
		user.findViewById(R.id.total_count_lay).performClick();
		assertEquals(2, orders(shadowOf(user).getNextStartedActivity()).getCount());
	}

	// ---------------------------------------------------------------- steps

	/** From the launcher: home "pay", then the mobile-pay tile; returns what the gate starts. */
	private static Intent gate() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.pay).performClick();
		// Runs the queued main-looper work, so the payment methods fragment is in place before its
		// tile is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Drops the home screen's earlier starts, leaving only what the gate itself starts.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.mobile_pay).performClick();
		// peek waits without consuming; getNextStartedActivity below then takes that same intent.
		Jobs.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Scans a car park's code with the scanner's camera (one 640x480 preview frame) and hands the result back; a quick second tap opens no second scanner. */
	private static void scan(PayByCodeActivity pay, String code) throws Exception {
		shadowOf(pay).clearNextStartedActivities();
		// Two taps in a row: after 500 ms of looper time, only one scanner may have been started
		// for a result.
		pay.findViewById(R.id.rl_go_zxing).performClick();
		pay.findViewById(R.id.rl_go_zxing).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		IntentForResult scan = shadowOf(pay).getNextStartedActivityForResult();
		assertNull(shadowOf(pay).getNextStartedActivityForResult());
		ZxingActivity zxing = Robolectric.buildActivity(ZxingActivity.class, scan.intent).setup().get();
		// The scanner's camera is read from its private field camera so a preview frame can be
		// pushed into it.
		Camera camera = ReflectionHelpers.getField(zxing, "camera");
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
		// Builds a YUV 4:2:0 frame: 640*480 = 307200 luminance bytes followed by half as many
		// chroma bytes, 460800 in all, with every byte first set to 255.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 400; x++) {
				// Centres the 400x400 code in the luminance plane, (640-400)/2 = 120 columns and
				// (480-400)/2 = 40 rows in, with dark modules as 0. For example, module (0,0)
				// lands at byte 40*640+120 = 25720.
				frame[(y + 40) * 640 + x + 120] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A decoded frame makes the scanner finish with its result.
		assertTrue(zxing.isFinishing());
		// The scanner's result code and intent are handed to the pay screen by hand, against the
		// intent it was started with.
		shadowOf(pay).receiveResult(scan.intent, shadowOf(zxing).getResultCode(), shadowOf(zxing).getResultIntent());
	}

	/** Picks the first of the user's coupons, once the screen has them from the server. */
	private static void chooseCoupon(PayByCodeActivity pay) {
		Jobs.await(() -> pay.couponBean != null);
		pay.findViewById(R.id.btn_go_coupon).performClick();
		IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
		SelectCouponActivity select = Robolectric.buildActivity(SelectCouponActivity.class, pick.intent).setup().get();
		ListView list = (ListView) select.findViewById(R.id.coupon_list);
		// populateItems lays out the adapter's rows so the first one can be clicked.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		// The chosen coupon reaches the pay screen only through this hand-delivered result.
		shadowOf(pay).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/**
	 * Sets the amount, taps pay, then taps the method inside the popup that the tap opened. The
	 * amount must pass the screen's check, such as a whole number of yuan, or no popup opens.
	 */
	private static void payWith(PayByCodeActivity pay, String yuan, int method) {
		((EditText) pay.findViewById(R.id.et_input_testprice)).setText(yuan);
		pay.findViewById(R.id.pay).performClick();
		window().getContentView().findViewById(method).performClick();
	}

	private static PopupWindow window() {
		// The app's most recently shown popup, which is the one opened by the last submit or pay
		// tap.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int usableCoupons() {
		try {
			// Counts the entries in data.paging.list. A malformed answer fails the test as an
			// AssertionError with the JSON error as its cause, so the method declares no checked
			// exception.
			return Jobs.get("https://api.lot.example/coupon").getJSONObject("data").getJSONObject("paging").getJSONArray("list").length();
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The request carries the five parameters the server signed for WeChat, unchanged. */
	private static void assertSigned(PayReq req) throws Exception {
		// The signing key is read from the server's seed file under pay.key.
		String key = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8))
				.getJSONObject("pay").getString("key");
		// The five fields are written as name=value pairs in alphabetical order, joined by &, with
		// &key= last; the MD5 of the UTF-8 bytes must equal sign.
		String signed = "noncestr=" + req.nonceStr + "&package=" + req.packageValue + "&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp + "&key=" + key;
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
		// BigInteger(1, …) reads the digest as positive, and %032X prints it as 32 upper-case hex
		// digits with leading zeros kept, so a digest starting with byte 0x0A begins "0A".
		assertEquals(String.format("%032X", new BigInteger(1, md5)), req.sign);
	}

	private static ListView orders(Intent intent) {
		// Built from the intent the user centre started, so the list shows what that row asked
		// for.
		PayOrderActivity orders = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	private static List<String> row(ListView list, int position) {
		// getChildAt works here because populateItems made every row a child of the list.
		return Arrays.asList(text(list.getChildAt(position).findViewById(R.id.title)), text(list.getChildAt(position).findViewById(R.id.content)),
				text(list.getChildAt(position).findViewById(R.id.type)));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	private static String text(PopupWindow window, int id) {
		return text(window.getContentView().findViewById(id));
	}
}
