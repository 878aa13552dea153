/*
 * Builds the user-center screen: it inflates a layout, labels each menu row and wires it to its
 * destination activity, and on every resume sends three asynchronous GET requests (profile, order
 * list, bound plates) whose callbacks fill in the name, avatar, order counters and binding labels.
 * The callbacks write personInfo, face and payOrderBeans, and the click listeners read them, so a
 * tap before a response arrives sees a null personInfo, an empty face or the initial empty list.
 * Logging out clears the session only after the server confirms. toRoundCorner crops a bitmap into
 * a rounded square for the default avatar.
 */
package com.qualeza.android.bocheke.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.coupon.CouponActivity;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.customView.RoundImageView;
import com.qualeza.android.bocheke.customView.UserInfoView;
import com.qualeza.android.bocheke.invoice.InvoiceActivity;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.pay.ChargeActivity;
import com.qualeza.android.bocheke.pay.PayOrderActivity;
import com.qualeza.android.bocheke.pay.PayOrderBean;
import com.qualeza.android.bocheke.share.ShareActivity;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.CommonUtils.ANGLE;
import com.qualeza.android.bocheke.util.HttpUtils;
import com.qualeza.android.bocheke.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心模块
 */
public class UserInfoActivity extends BaseActivity {
	/**
	 * Intent extra keys; the receiving activities must read these same strings.
	 */
	public static final String USER_AMOUNT = "user_amount";
	public static final String USER_MOBILE = "user_mobile";
	public static final String USER_NAME = "user_info";
	public static final String PAY_ORDER_LIST = "pay_order_list";
	private Button loginOut;

	private TextView userName, pay_count, total_count;

	/**
	 * No click listener is attached to bind_phone in initView; getUserInfo attaches one once the
	 * profile has loaded.
	 */
	private UserInfoView coupon, favorite, changepwd, info, recommend, bind_phone, bind_plate, invoice, charge;
	ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;
	/**
	 * Stays null until the first profile response with status "0"; the charge and bind_plate
	 * listeners check for null before using it.
	 */
	PersonInfo personInfo;
	private View pay_count_lay, total_count_lay;
	/**
	 * Starts empty, so tapping a counter before the order response arrives opens the order screen
	 * with no rows; getPayOrderList replaces the whole list rather than adding to it.
	 */
	private List<PayOrderBean> payOrderBeans = new ArrayList<PayOrderBean>();

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.userinfo, null);
	}

	@Override
	public void init() {
		// Obtained once here; getUserInfo later uses it to load a remote avatar into the head
		// view.
		imageLoader = BochekeApplication.getImageLoader();

		initData();
		initView();
	}

	/**
	 * Takes the shorter side s, allocates an s×s ARGB canvas, paints an opaque rounded rect with
	 * radius from angle2float, then draws the source with SRC_IN so only pixels inside that shape
	 * survive. Returns null for null input or a failed allocation.
	 */
	public Bitmap toRoundCorner(Bitmap bitmap, ANGLE angle) {

		if (bitmap == null) {
			return null;
		}
		// For a 200×300 bitmap this gives 200, so only the top-left 200×200 region is kept.
		int side_size = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();

		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(side_size, side_size, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// output is still null here, so the caller gets null, as for null input.
			return output;
		}

		Canvas canvas = null;
		try {
			canvas = new Canvas(output);
		} catch (NullPointerException ex) {
			return null;
		}

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, side_size, side_size);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears to fully transparent so the corners outside the rounded rect stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, angle2float(side_size, angle), angle2float(side_size, angle), paint);
		// SRC_IN keeps source pixels only where the rounded rect already painted opaque pixels,
		// which clips the image to that shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// The same rect for source and destination means no scaling, just a crop from the top-left
		// corner.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Integer division happens before the float conversion: side 100 with QUARTER gives 25.0, and
	 * with ONE_THIRTY_TWO gives 3.0 rather than 3.125. An ANGLE not matched below leaves 0, which
	 * gives square corners.
	 */
	public static float angle2float(int side_size, ANGLE angle) {
		float fangle = 0;
		switch (angle) {
		case HALF:
			fangle = side_size / 2;
			break;
		case QUARTER:
			fangle = side_size / 4;
			break;
		case ONE_EIGHTH:
			fangle = side_size / 8;
			break;
		case ONE_SIXTEENTH:
			fangle = side_size / 16;
			break;
		case ONE_THIRTY_TWO:
			fangle = side_size / 32;
			break;
		}
		return fangle;
	}

	private void initData() {

	}

	private void initView() {
		loginOut = (Button) findViewById(R.id.loginOut);

		userName = (TextView) findViewById(R.id.userName);
		pay_count = (TextView) findViewById(R.id.pay_count);

		total_count = (TextView) findViewById(R.id.total_count);
		pay_count_lay = findViewById(R.id.pay_count_lay);
		total_count_lay = findViewById(R.id.total_count_lay);
		charge = (UserInfoView) findViewById(R.id.charge);
		coupon = (UserInfoView) findViewById(R.id.coupon);
		favorite = (UserInfoView) findViewById(R.id.favorite);
		changepwd = (UserInfoView) findViewById(R.id.userinfo_changepwd);
		info = (UserInfoView) findViewById(R.id.userinfo_info);
		recommend = (UserInfoView) findViewById(R.id.recommend);
		bind_phone = (UserInfoView) findViewById(R.id.userinfo_bind_phone);
		bind_plate = (UserInfoView) findViewById(R.id.userinfo_bind_plate);

		invoice = (UserInfoView) findViewById(R.id.invoice);

		// Only static texts and icons are set here; the binding rows show "暂未绑定" until the profile
		// and plate responses update them.
		charge.setTitle("用户余额");
		charge.setDetail("您的余额");
		charge.setIcon(R.drawable.icon_charge);
		favorite.setTitle("偏好车场");
		favorite.setDetail("查看您的偏好");
		favorite.setIcon(R.drawable.icon_parking);
		bind_phone.setTitle("绑定手机");
		bind_phone.setDetail("暂未绑定");
		bind_phone.setIcon(R.drawable.icon_bind_yellow);
		bind_plate.setTitle("绑定车牌");
		bind_plate.setDetail("暂未绑定");
		bind_plate.setIcon(R.drawable.icon_bind_yellow);
		coupon.setTitle("优惠券");
		coupon.setDetail("我的优惠券");
		coupon.setIcon(R.drawable.icon_coupon);
		changepwd.setTitle("密码修改");
		changepwd.setDetail("修改您的账户密码");
		changepwd.setIcon(R.drawable.login_pwd);
		info.setTitle("用户资料修改");
		info.setDetail("查看和修改您的用户资料");
		info.setIcon(R.drawable.login_username);
		recommend.setTitle("推荐");
		recommend.setDetail("把app推荐给好友");
		recommend.setIcon(R.drawable.icon_recommendicon_);
		invoice.setTitle("可开发票额度");
		invoice.setDetail("您的发票");
		invoice.setIcon(R.drawable.icon_invoiceicon);
		// These calls replace the title and detail set for changepwd a few lines above, so these
		// are the texts shown.
		changepwd.setTitle("更改密码");
		changepwd.setDetail("密码安全相关修改");

		getTitleBack().setBackgroundResource(R.drawable.back);
		getTitleView().setText("设置");
		// The title bar's next button opens the About screen.
		getTitleNext().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		charge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, ChargeActivity.class);
				// Falls back to a 0.0 balance when the profile or its account has not loaded.
				if (personInfo == null || personInfo.getAccount() == null) {
					intent.putExtra(USER_AMOUNT, 0.0);
				} else {
					intent.putExtra(USER_AMOUNT, personInfo.getAccount().getAmount());
				}

				startActivity(intent);
			}
		});

		invoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, InvoiceActivity.class);
				startActivity(intent);
			}
		});

		coupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, CouponActivity.class);
				startActivity(intent);
			}
		});

		changepwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, ChangePasswordActivity.class); //修改密码
				startActivity(intent);
			}
		});

		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, ChangeUserInfoActivity.class); // 用户信息修改
				// Passes the current avatar URL, which is still "" if the profile has not loaded.
				intent.putExtra("face", face);
				startActivity(intent);
			}
		});

		recommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, ShareActivity.class); // 推荐
				startActivity(intent);
			}
		});

		loginOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginOut();
			}
		});

		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, CollectParkingActivity.class); //收藏车场
				startActivity(intent);
			}
		});

		bind_plate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against a tap before the profile loads; otherwise name and mobile from
				// the profile are forwarded.
				if (personInfo == null) {
					toastMsg("未获取到用户信息");
				} else {
					Intent intent = new Intent(UserInfoActivity.this, BindPlateActivity.class); //绑定车牌
					intent.putExtra(USER_NAME, personInfo.getProfile().getName());
					intent.putExtra(USER_MOBILE, personInfo.getProfile().getMobile());
					startActivity(intent);
				}

			}
		});

		pay_count_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, PayOrderActivity.class);
				List<PayOrderBean> temp = new ArrayList<PayOrderBean>();
				for (int i = 0; i < payOrderBeans.size(); i++) {
					// Uses the same "PAY" filter as the pay counter in getPayOrderList, so the
					// list opened here matches the number shown.
					if ("PAY".equals(payOrderBeans.get(i).getType())) {
						temp.add(payOrderBeans.get(i));
					}
				}
				// The list and each PayOrderBean must be serializable for the extra to be written
				// when the activity starts.
				intent.putExtra(PAY_ORDER_LIST, (Serializable) temp);
				startActivity(intent);
			}
		});

		total_count_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, PayOrderActivity.class);
				// Passes the field itself, which holds whatever list the parser returned.
				intent.putExtra(PAY_ORDER_LIST, (Serializable) payOrderBeans);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on every resume, so coming back from the bind, charge or edit screens refreshes all
	 * labels. The three requests are independent and their callbacks can arrive in any order.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getUserInfo();
		getPayOrderList();
		checkPlate();
	}

	private void getUserInfo() {
		RequestParams params = new RequestParams();
		HttpUtils.get("https://passport.app.example/user/signin", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// The profile object is read from the "user" key of the response.
				Map<String, Object> map = ParserManager.paser(response.toString(), PersonInfo.class, "user");
				// Only status code "0" counts as success; any other code leaves the screen as it
				// was.
				if ("0".equals(((Status) map.get(ParserManager.KEY_STATUS)).getCode())) {
					personInfo = (PersonInfo) map.get(ParserManager.KEY_DATA);
					// The mobile number is cached in app storage on every successful load.
					BochekeApplication.getApplication().saveDataToXml("mobile", personInfo.getProfile().getMobile());

					face = personInfo.getProfile().getFace();
					String china=personInfo.getProfile().getName();
					// A blank name is not cached, so the previously cached name stays; the label
					// then shows the cached value or the "昵称" placeholder when the cache holds an
					// empty string.
					if (!TextUtils.isEmpty(china)) {	
						BochekeApplication.getApplication().saveDataToXml("chinaname", china);				
					}
					userName.setText(BochekeApplication.getApplication().getStringDataFromXml("chinaname").equals("") ? "昵称" : BochekeApplication.getApplication().getStringDataFromXml("chinaname"));
					// The avatar counts as missing when empty or when it contains the text "null";
					// the default drawable is then rounded with QUARTER, a radius of a quarter of
					// its shorter side.
					if (TextUtils.isEmpty(face) || face.contains("null")) {
						((RoundImageView) findViewById(R.id.headView)).setImageBitmap(toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_head), ANGLE.QUARTER));//用于设置默认头像
					} else {
						imageLoader.displayImage(personInfo.getProfile().getFace(), ((RoundImageView) findViewById(R.id.headView)));
					}
					// The password-change row is shown only for accounts whose signinType is
					// "SELF".
					if (personInfo.getSigninType().equals("SELF")) {
						changepwd.setVisibility(View.VISIBLE);
					} else {
						changepwd.setVisibility(View.GONE);
					}
					Log.v("LM", "userinfo " + response + "   userinfo  face ----" + personInfo.getProfile().getFace() + "  name" + "  " + personInfo.getProfile().getName());
					final String bindPhone = personInfo.getProfile().getMobile();
					// The label and the destination depend on whether a mobile is set: no number
					// opens the bind screen, and a number opens the unbind screen, which receives
					// it under "userinfo_mobile".
					if (CommonUtils.isEmpty(bindPhone)) {
						bind_phone.setDetail("暂未绑定");
						bind_phone.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(UserInfoActivity.this, BindPhoneActivity.class); //绑定手机
								startActivity(intent);
							}
						});
					} else {
						bind_phone.setDetail("已经绑定");
						bind_phone.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(UserInfoActivity.this, UnbindPhoneActivity.class); //解绑手机
								intent.putExtra("userinfo_mobile", bindPhone);
								startActivity(intent);
							}
						});
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
			}
		});
	}

	private void getPayOrderList() {
		RequestParams params = new RequestParams();
		// Integer.MAX_VALUE rows ask the server for every order in one page so both
		// counters cover the whole history.
		params.put("rows", Integer.MAX_VALUE + "");
		HttpUtils.get("https://service.app.example/order", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Closes the shared BCKDialog as soon as a response arrives, before the status is
				// checked.
				BCKDialog.closeDialog();
				// The order array is read from the "list" field inside "paging".
				Map<String, Object> map = ParserManager.paserArray(response.toString(), PayOrderBean.class, "paging", "list");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				String result = CommonUtils.parserStatus(status);
				// An empty string from parserStatus means success; a non-empty one is the message
				// shown as a toast.
				if (CommonUtils.isEmpty(result)) {
					payOrderBeans = (List<PayOrderBean>) map.get(ParserManager.KEY_DATA);
					// The total counts every order and the pay counter only those of type "PAY": 5
					// orders with 2 of type PAY show 5 and 2.
					total_count.setText("" + payOrderBeans.size());

					int temp = 0;
					for (int i = 0; i < payOrderBeans.size(); i++) {
						if ("PAY".equals(payOrderBeans.get(i).getType())) {
							temp++;
						}
					}
					pay_count.setText("" + temp);

				} else {
					toastMsg(String.valueOf(result));
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
			}
		});
	}

	protected void loginOut() {
		RequestParams params = new RequestParams();
		// Sends the sign-out request; local state changes only in the success callback.
		HttpUtils.get("https://passport.app.example/user/signout", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Map<String, Object> map = ParserManager.paser(response.toString(), Object.class, "");
				if ("0".equals(((Status) map.get(ParserManager.KEY_STATUS)).getCode())) {
					// The token, login flag and cached name are cleared only when the server
					// answers with "0"; any other answer leaves the user signed in.
					BochekeApplication.setAccessToken("");
					BochekeApplication.saveLogin(false);
					Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
					// CLEAR_TOP drops activities above an existing login screen, and finish()
					// closes this one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// Clearing the cached name makes the next account show the placeholder until
					// its own profile loads.
					BochekeApplication.getApplication().saveDataToXml("chinaname", "");

					finish();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
			}
		});
	}

	/**
	 * Avatar URL from the last profile load; "" until then, and it is forwarded to the user-info
	 * edit screen.
	 */
	protected String face = "";

	/**
	 * 检测车牌
	 * */
	private void checkPlate() {
		RequestParams params = new RequestParams();
		HttpUtils.get("https://service.app.example/binding/car", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Parsed without a bean class only to read the status; the plate list is then read
				// directly from the raw JSON.
				Map<String, Object> map = ParserManager.paser(response.toString(), null, null);
				if ("0".equals(((Status) map.get(ParserManager.KEY_STATUS)).getCode())) {
					ArrayList<String> plateArrayList = new ArrayList<String>();
					JSONArray plateNumberArray;
					try {
						// Expects data.list to be an array of objects; a missing key throws
						// JSONException and leaves the label unchanged.
						plateNumberArray = response.getJSONObject("data").getJSONArray("list");
						for (int i = 0; i < plateNumberArray.length(); i++) {
							JSONObject jb = plateNumberArray.getJSONObject(i);
							plateArrayList.add(jb.optString("number"));
						}
						// Only whether at least one entry exists decides the label; an empty array
						// shows "暂未绑定".
						if (plateArrayList.size() > 0) {
							bind_plate.setDetail("已经绑定");
						} else {
							bind_plate.setDetail("暂未绑定");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				// A failed request only logs the response body; the plate label keeps its previous
				// text.
				Logger.e("aaron", "aaron    content :" + content);
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});

	}
}
