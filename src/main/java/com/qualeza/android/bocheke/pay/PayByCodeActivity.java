/*
 * Lets a logged-in user scan a QR code, enter a whole amount and optionally pick a coupon, then
 * start a WeChat or Alipay payment through the payment service. The scanned text is kept in
 * codeResult and must parse as JSON; its notifyMobile and pid go to the server along with the
 * amount in cents and the coupon id. The server's reply gives an order id, kept in the static
 * orderId, plus the data for the payment SDK. Alipay's result string comes back through mHandler,
 * which shows the outcome and cancels the order on anything but success. Coupons are fetched again
 * on every resume.
 */
package com.qualeza.android.bocheke.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.CouponBean;
import com.qualeza.android.bocheke.beans.CouponItemBean;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.coupon.SelectCouponActivity;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;
import com.qualeza.android.bocheke.zxing.ZxingActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * 二维码支付
 * </pre>
 */
public class PayByCodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText price;// 充值金额
	private Button pay;// 立即支付
	private Button mSelectCoupon;
	private RelativeLayout zxing;
	private TextView textTag;
	private AnimationDrawable zxingDrawable;
	private ImageView animationView;
	private TextView resultText;
	private TextView showText;
	
	private String codeResult = "";

	private Button coupon;
	CouponBean couponBean;
	private CouponItemBean selectCoupon;

	IWXAPI api;
	/**
	 * Shared by all instances so the static cancelOrder can reach it; -1 means no order is
	 * pending.
	 */
	private static long orderId = -1;
	
	/**
	 * Runs on the thread that built the activity and receives the raw result string of the Alipay
	 * PayTask from payByAlipay(String).
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String ret = (String) msg.obj;
			String tradeStatus = "resultStatus={";
			// Extracts the text between "resultStatus={" and "};memo=": for
			// "resultStatus={9000};memo={}" the start is 0 + 14 = 14 and the end is 18, which
			// gives "9000".
			int imemoStart = ret.indexOf("resultStatus=");
			imemoStart += tradeStatus.length();
			int imemoEnd = ret.indexOf("};memo=");
			try {
				tradeStatus = ret.substring(imemoStart, imemoEnd);
			} catch (StringIndexOutOfBoundsException e) {
				try {
					int len = "resultStatus={".length();
					int start = ret.indexOf("resultStatus={") + len;
					int end = ret.indexOf("};result=");
					tradeStatus = ret.substring(start, end);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// If neither form matched, tradeStatus still holds its initial literal, which equals
			// no code, so the generic error toast is shown.
			if (tradeStatus.equals("9000")) {
				CommonUtils.callAlert(PayByCodeActivity.this, "支付", "支付成功", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			
			} else {
				if (tradeStatus.equals("4000")) {
					Toast.makeText(PayByCodeActivity.this, "系统异常，请稍候重试", Toast.LENGTH_LONG).show();
				} else if (tradeStatus.equals("4001")) {
					Toast.makeText(PayByCodeActivity.this, "系统异常，请稍候重试", Toast.LENGTH_LONG).show();
				} else if (tradeStatus.equals("4003")) {
					Toast.makeText(PayByCodeActivity.this, "您的支付宝账户被冻结或不允许支付，请更换账户重试", Toast.LENGTH_LONG).show();
				} else if (tradeStatus.equals("4004")) {
					Toast.makeText(PayByCodeActivity.this, "支付宝账户异常，请更换账户支付宝账户异常，请更换账户", Toast.LENGTH_LONG).show();
				} else if (tradeStatus.equals("4005")) {
					Toast.makeText(PayByCodeActivity.this, "支付宝账户异常，请更换账户", Toast.LENGTH_LONG).show();
				} else if (tradeStatus.equals("4006")) {
					Toast.makeText(PayByCodeActivity.this, "支付失败", Toast.LENGTH_LONG).show();
				} else if (tradeStatus.equals("4010")) {
					Toast.makeText(PayByCodeActivity.this, "支付宝账户异常，请更换账户", Toast.LENGTH_LONG).show();
				} else if (tradeStatus.equals("6000")) {
					Toast.makeText(PayByCodeActivity.this, "支付宝服务正在升级", Toast.LENGTH_LONG).show();
				} else if (tradeStatus.equals("6001")) {
					Toast.makeText(PayByCodeActivity.this, "交易已取消", Toast.LENGTH_LONG).show();
				} else if (tradeStatus.equals("6002")) {
					Toast.makeText(PayByCodeActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(PayByCodeActivity.this, "系统错误，请稍候重试 ", Toast.LENGTH_LONG).show();
				}
				// Every non-success status, including an unknown one, asks the server to cancel
				// the order recorded in orderId.
				PayByCodeActivity.cancelOrder();
			}
		}
	};

	/** Opens the scanner after the tap's animation; leaving the screen cancels the opening. */
	private Handler zxingHandler = new Handler();

	@Override
	public void onDestroy() {
		zxingHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public View getContentView() {
		// The WeChat API object created here is what payByWX later uses to send the PayReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		return getLayoutInflater().inflate(R.layout.pay_by_code, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on each resume keeps couponBean current when the user comes back from another
		// screen.
		getCoupon();
	}
	
	@Override
	public void init() {
		getTitleView().setText("二维码支付");
		getTitleBack().setBackgroundResource(R.drawable.back);
		zxing = (RelativeLayout) findViewById(R.id.rl_go_zxing);
		mSelectCoupon = (Button) findViewById(R.id.btn_go_coupon);
		pay = (Button) findViewById(R.id.pay);
		price = (EditText) findViewById(R.id.et_input_testprice);
		resultText = (TextView) findViewById(R.id.tv_zxing_result);
		showText = (TextView) findViewById(R.id.tv_show_result);
		textTag = (TextView) findViewById(R.id.tv_zxing_result_tag);
		animationView = (ImageView) findViewById(R.id.iv_zxing_frame);
		zxingDrawable = (AnimationDrawable) animationView.getBackground();
		zxing.setOnClickListener(this);
		mSelectCoupon.setOnClickListener(this);
		getTitleBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pay.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			ChargeWindow window = new ChargeWindow(this);
			if (CommonUtils.isEmpty(price.getText().toString())) {
				toastMsg("请输入金额");
				return;
			}
			// One to nine digits, so the value is at most 999,999,999 and fits in an int for
			// Integer.valueOf.
			if (!price.getText().toString().matches("^[0-9]{1,9}$")) {
				toastMsg("请输入正确的金额");
				return;
			}
			window.show(Integer.valueOf(price.getText().toString()), 2);
			break;
		case R.id.rl_go_zxing:
			if (BochekeApplication.isLogin()) {
				animationView.setVisibility(View.VISIBLE);
				// Repeated taps leave a running animation as it is instead of restarting it.
				if (!zxingDrawable.isRunning()) {
					zxingDrawable.start();
				}
				// The 500 ms delay after the last tap lets the frame animation show before the scanner
				// opens. Request code 0 comes back in onActivityResult.
				zxingHandler.removeCallbacksAndMessages(null);
				zxingHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						animationView.setVisibility(View.GONE);
						Intent intent = new Intent(PayByCodeActivity.this, ZxingActivity.class);
						intent.putExtra("code", 0);
						startActivityForResult(intent, 0);
					}
				}, 500);
			} else {
				// Without a login the scanner is not opened; the user is sent to the login screen
				// instead.
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.btn_go_coupon:
			if (BochekeApplication.isLogin()) {
				// A missing or empty coupon list from getCoupon blocks the picker and shows a
				// toast.
				if (couponBean == null || couponBean.getList() == null || couponBean.getList().size() == 0) {
					toastMsg("您还没有优惠券");
					return;
				}
				Intent intents = new Intent(this, SelectCouponActivity.class);
				intents.putExtra("coupon", couponBean);
				startActivityForResult(intents, 1);
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the scanner and any other code from the coupon picker. A null
		// result leaves any earlier codeResult in place.
		if (requestCode == 0) {
			if (data == null) {
				resultText.setText("扫描失败");
			} else {
				String result = data.getStringExtra("result");
				resultText.setVisibility(View.VISIBLE);
				textTag.setVisibility(View.GONE);
				resultText.setText("扫描成功");
				codeResult = result;
			}
		} else {
			if (resultCode == RESULT_OK && data != null) {
				selectCoupon = (CouponItemBean) data.getSerializableExtra("coupon");
				// Coupon amounts are in cents: an amount of 500 is shown as 5.0 元.
				showText.setText(selectCoupon.getDescription() + "  金额" + selectCoupon.getAmount() / 100.0 + "元");
				toastMsg("最低消费金额" + CommonUtils.optPrice((selectCoupon.getMinConsume() / 100.0)) + "元才可使用");
			} else {
				// Backing out of the picker, or a null result, clears any coupon chosen earlier.
				showText.setText("暂不使用优惠券");
				selectCoupon = null;
			}
		}

	}

	// the scanned code is valid only if it parses as a JSON object
	private boolean checkoutParams() {
		// codeResult starts empty, so this returns false until a scan succeeds.
		boolean ret = false;
		try {
			JSONObject checkoutParams = new JSONObject(codeResult);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Validates the scan, then posts the order to the WeChat endpoint. On status "0" it records
	 * the order id and builds a PayReq from data.payment.
	 */
	void payByWX() {
		if (!checkoutParams()) {
			toastMsg("二维码扫描数据出错");
			BCKDialog.closeDialog();
		} else {
			String phone = "";
			String pid = "";
			try {
				JSONObject jsonObject = new JSONObject(codeResult);
				phone = jsonObject.optString("notifyMobile");
				pid = jsonObject.optString("pid");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			final RequestParams params = new RequestParams();
			params.put("type", "PAY");
			params.put("title", "Q泊士支付");
			params.put("description", "Q泊士支付");
			// Amount is sent in cents, so an input of 25 becomes "2500".
			params.put("amount", ("" + (Long.valueOf(price.getText().toString()) * 100)));
			// The coupon parameter is an empty string when no coupon is selected.
			params.put("coupon", (selectCoupon == null ? "" : selectCoupon.getId()) + "");
			params.put("notifyMobile", (phone) + "");
			params.put("pid", (pid) + "");

			HttpUtils.post("https://service.payapp.example/payment/weixin", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					BCKDialog.closeDialog();
					Map<String, Object> map = ParserManager.paser(response.toString(), PersonInfo.class, "user");
					Status status = (Status) map.get(ParserManager.KEY_STATUS);
					if ("0".equals(status.getCode())) {

						JSONObject jsonObject = new JSONObject();
						try {
							// Reset before parsing, so a reply without an order id leaves no stale
							// id for cancelOrder to use.
							orderId = -1;
							orderId = response.getJSONObject("data").getJSONObject("order").getLong("id");

							jsonObject = response.getJSONObject("data").getJSONObject("payment");
							PayReq req = new PayReq();
							req.appId = "YOUR_WX_APP_ID";
							req.partnerId = jsonObject.getString("partnerid");
							req.prepayId = jsonObject.getString("prepayid");
							req.nonceStr = jsonObject.getString("noncestr");
							req.timeStamp = jsonObject.getString("timestamp");
							req.packageValue = jsonObject.getString("package");
							req.sign = jsonObject.getString("sign");
							req.extData = "app data"; // optional
							api.sendReq(req);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						toastMsg(status.getMessage() + "");
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					BCKDialog.closeDialog();
				}

				@Override
				public void onStart() {
					super.onStart();
				}
			});
		}
	}

	/**
	 * Works like payByWX, but it shows the progress dialog itself and accepts status "1" as well
	 * as "0". It then hands the server's signed string to the Alipay SDK.
	 */
	void payByAlipay() {
		if (!checkoutParams()) {
			toastMsg("二维码扫描数据出错");
		} else {
			String phone = "";
			String pid = "";
			try {
				JSONObject jsonObject = new JSONObject(codeResult);
				phone = jsonObject.optString("notifyMobile");
				pid = jsonObject.optString("pid");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			BCKDialog.show(this);
			RequestParams params = new RequestParams();
			params.put("type", "PAY");
			params.put("title", "Q泊士支付");
			params.put("description", "Q泊士支付");
			params.put("amount", ("" + (Long.valueOf(price.getText().toString()) * 100)));
			params.put("coupon", (selectCoupon == null ? "" : selectCoupon.getId()) + "");
			params.put("notifyMobile", (phone) + "");
			params.put("pid", (pid) + "");
			HttpUtils.post("https://service.payapp.example/payment/alipay", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					BCKDialog.closeDialog();
					Map<String, Object> map = ParserManager.paser(response.toString(), PersonInfo.class, "user");
					Status status = (Status) map.get(ParserManager.KEY_STATUS);
					if (("1".equals(status.getCode())) || ("0".equals(status.getCode()))) {
						try {
							orderId = -1;
							orderId = response.getJSONObject("data").getJSONObject("order").getLong("id");
							payByAlipay(response.getJSONObject("data").getString("sign"));
						} catch (JSONException e) {
							e.printStackTrace();
							toastMsg("网络错误");
						}

					} else {
						toastMsg(status.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					BCKDialog.closeDialog();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

			});
		}
	}

	/**
	 * Stops early if CommonUtils reports that the Alipay app is missing. PayTask.pay runs on a new
	 * thread, and its result string is posted to mHandler so the UI is updated back on the
	 * handler's thread.
	 */
	private void payByAlipay(final String charge) {
		if (!CommonUtils.isMobile_spExist(this)) {
			toastMsg("支付宝支付服务没有安装");
			return;
		}
		Runnable payRunnable = new Runnable() {// 这里注意要放在子线程
			@Override
			public void run() {

				PayTask alipay = new PayTask(PayByCodeActivity.this);// 构造PayTask 对象

				String result = alipay.pay(charge);// 调用支付接口

				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Walks every installed package and returns true on the first name that matches, ignoring
	 * case. It returns false when the list is empty.
	 */
	public boolean isMobile_spExist() {
		PackageManager manager = getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		boolean flag = false;
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Sends a fire-and-forget cancel request for the recorded order; responses are ignored and
	 * orderId is left unchanged.
	 */
	public static void cancelOrder() {
		if (orderId != -1) {
			final long id = orderId;
			RequestParams params = new RequestParams();
			params.put("id", id + "");
			HttpUtils.get("https://service.payapp.example/payment/cancel", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
				}

				@Override
				public void onStart() {
				}
			});
		}
	}

	/**
	 * Fetches the user's coupons. couponBean is replaced only when the status is "0", so a failed
	 * request keeps the earlier list.
	 */
	private void getCoupon() {
		RequestParams params = new RequestParams();
		HttpUtils.get("https://service.payapp.example/coupon", params, new JsonHttpResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Map<String, Object> map = ParserManager.paser(response.toString(), CouponBean.class, "paging");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				if ("0".equals(status.getCode())) {
					couponBean = (CouponBean) map.get(ParserManager.KEY_DATA);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {

			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
}
