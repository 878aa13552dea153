/*
 * Shows an editable profile form: it loads the user's profile over HTTP, fills the text fields and
 * avatar, checks phone and email locally on submit, and posts the edited values back. init runs
 * getUserInfo once. That load fills the fields and the face value that submitUserInfo later reads,
 * so a submit before the load finishes sends whatever the fields hold at that moment. The
 * displayed name passes through the application's stored "chinaname" value rather than coming
 * straight from the response. toRoundCorner and angle2float build the rounded default avatar used
 * when no face URL was passed in.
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
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.RoundImageView;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangeUserInfoActivity extends BaseActivity {
	private EditText qq, phone, name, address, email;
	private Button submitInfo;
	/**
	 * Shared loader from the application object; here it only draws the face URL into the round
	 * avatar view.
	 */
	private ImageLoader imageLoader = BochekeApplication.getImageLoader();
	private TextView userName;
	/**
	 * Avatar URL read from the launching Intent once the profile load succeeds; it stays null
	 * until then, and submitUserInfo sends it unchanged.
	 */
	protected String face;
	PersonInfo personInfo;

	@Override
	public View getContentView() {
		return getLayoutInflater().inflate(R.layout.change_userinfo, null);
	}

	@Override
	public void init() {
		initView();
	}

	/**
	 * Binds the form views, starts the profile load and wires the submit and title-bar buttons;
	 * the load is asynchronous, so the fields are filled later in its callback.
	 */
	private void initView() {
		submitInfo = (Button) findViewById(R.id.btn_submit_userinfo);
		qq = (EditText) findViewById(R.id.et_input_qq);
		phone = (EditText) findViewById(R.id.et_input_phone);
		name = (EditText) findViewById(R.id.et_input_name);
		address = (EditText) findViewById(R.id.et_input_address);
		email = (EditText) findViewById(R.id.et_input_email);
		userName = (TextView) findViewById(R.id.userName_info);
		getUserInfo();
		submitInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Phone and email are optional and each is checked only when non-empty; the first
				// failing check shows a toast and stops the submit, so a bad phone hides any email
				// problem.
				if (!TextUtils.isEmpty(phone.getText().toString())) {
					if (!isMobileNO(phone.getText().toString())) {
						toastMsg("输入的手机号不正确");
						return;
					}
				}
				if (!TextUtils.isEmpty(email.getText().toString())) {
					if (!isEmail(email.getText().toString())) {
						toastMsg("输入的邮箱格式不正确");
						return;
					}
				}
				submitUserInfo();
			}
		});

		this.getTitleBack().setBackgroundResource(R.drawable.back);
		this.getTitleView().setText("更改资料");

		// The right-hand title button opens the about screen.
		getTitleNext().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ChangeUserInfoActivity.this,
						AboutActivity.class));

			}
		});
	}

	/**
	 * Fetches the profile with no parameters and copies its fields into the form only when the
	 * parsed status yields no error message; otherwise the form stays empty and no message is
	 * shown.
	 */
	private void getUserInfo() {

		RequestParams params = new RequestParams();
		HttpUtils.get("https://passport.parking-app.example/user/signin", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						Log.v("LM", "更改信息  " + response);
						Map<String, Object> map = ParserManager.paser(
								response.toString(), PersonInfo.class, "user");
						Status status = (Status) map
								.get(ParserManager.KEY_STATUS);
						final String errorMessage = CommonUtils
								.parserStatus(status);
						if (CommonUtils.isEmpty(errorMessage)) {
							personInfo = (PersonInfo) map
									.get(ParserManager.KEY_DATA);
							qq.setText(personInfo.getProfile().getQq());
							phone.setText(personInfo.getProfile().getMobile());
							address.setText(personInfo.getProfile()
									.getAddress());
							email.setText(personInfo.getProfile().getEmail());

							userName.setText(personInfo.getProfile().getName());

							String nameString = personInfo.getProfile()
									.getName();
							// The name is stored only when the response has one, so an empty name
							// from the server keeps the earlier saved name, and that older value
							// is what the next lines display and put in the editable field.
							if (!TextUtils.isEmpty(nameString)) {
								BochekeApplication.getApplication()
										.saveDataToXml("chinaname", nameString);
							}
							// Shows the stored name, or the placeholder "昵称" when the stored value
							// is empty. The editable name field shows the stored name alone, so the
							// placeholder is never sent back as the name.
							userName.setText(BochekeApplication
									.getApplication()
									.getStringDataFromXml("chinaname")
									.equals("") ? "昵称" : BochekeApplication
									.getApplication().getStringDataFromXml(
											"chinaname"));
							name.setText(BochekeApplication.getApplication()
									.getStringDataFromXml("chinaname"));

							// The avatar URL comes from the launching Intent, not this response.
							// The same value is sent back unchanged by submitUserInfo.
							face = getIntent().getStringExtra("face");
							// A URL containing the text "null" is treated as missing; then the
							// default head image is cropped square and rounded with a radius of a
							// quarter of its side.
							if (!TextUtils.isEmpty(face)
									&& !face.contains("null")) {

								imageLoader
										.displayImage(
												face,
												(RoundImageView) findViewById(R.id.headView_info));

							} else {
								((RoundImageView) findViewById(R.id.headView_info))
										.setImageBitmap(toRoundCorner(
												BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.default_user_head),
												CommonUtils.ANGLE.QUARTER));
							}

						}
					}

					// loopj 1.4.4 brings a network error here, not to onFailure(int, Throwable, String).
					// Without the profile the form would send empty fields over it, so the screen closes.
					@Override
					public void onFailure(Throwable error) {
						toastMsg("网络异常，请稍后重试");
						finish();
					}
				});
	}

	/**
	 * Sends every field, empty ones included, plus the unchanged avatar URL, as a POST carrying
	 * _method=PUT to request an update; status code "0" closes the screen, any other code shows
	 * the server message and keeps the form open.
	 */
	protected void submitUserInfo() {
		RequestParams params = new RequestParams();
		params.put("name", name.getText().toString());
		params.put("qq", qq.getText().toString());
		params.put("mobile", phone.getText().toString());
		params.put("address", address.getText().toString());
		params.put("email", email.getText().toString());
		params.put("face", face);
		params.put("_method", "PUT");
		HttpUtils.post("https://passport.parking-app.example/user/profile", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						Map<String, Object> map = ParserManager.paser(
								response.toString(), Object.class, "");
						Status status = (Status) map
								.get(ParserManager.KEY_STATUS);
						Log.v("LM", "response  userinfo  " + response
								+ "  status  " + status);
						if ("0".equals(status.getCode())) {
							toastMsg("修改成功");
							finish();
						} else {
							toastMsg("修改失败," + status.getMessage());
						}
					}

					// HTTP errors append the response body to the failure toast and leave the
					// screen open.
					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						toastMsg("修改失败," + content);

					}
				});
	}

	/**
	 * 验证手机格式
	 */
	public boolean isMobileNO(String mobiles) {
		// 以1开头的11位数字
		String telRegex = "^(1)\\d{10}$";
		// Example: "13912345678" matches (a 1 followed by ten digits), while "1391234567" (ten
		// digits in all) and "23912345678" fail; null returns false instead of reaching the
		// matcher.
		if (mobiles == null)
			return false;
		else {
			Pattern p = Pattern.compile(telRegex);
			Matcher m = p.matcher(mobiles);
			return m.matches();
		}
	}

	/**
	 * 验证邮箱格式
	 */
	public boolean isEmail(String email) {
		String str = "^([-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*)?@[-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/** 图片变圆角 **/

	/**
	 * 
	 * @param bitmap
	 *            原bitmap
	 * @param angle
	 *            圆角弧度
	 * @return 带圆角的bitmap
	 */
	public Bitmap toRoundCorner(Bitmap bitmap, CommonUtils.ANGLE angle) {
		if (bitmap == null) {
			return null;
		}

		int sidesize;
		Bitmap output = null;
		// Crops to a square of the shorter side; for example, a 200x300 image gives a 200x200
		// output.
		if (bitmap.getWidth() < bitmap.getHeight()) {
			sidesize = bitmap.getWidth();

		} else {
			sidesize = bitmap.getHeight();
		}
		try {
			output = Bitmap.createBitmap(sidesize, sidesize,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// Output is still null here, so a failed allocation returns null just as a null input
			// does.
			return output;
		}

		Canvas canvas = null;
		try {
			canvas = new Canvas(output);
		} catch (NullPointerException e) {
			return null;
		}

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, sidesize, sidesize);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// With QUARTER on a 200-pixel side, both corner radii are 200/4 = 50; HALF turns the
		// square into a circle.
		canvas.drawRoundRect(rectF, angle2float(sidesize, angle),
				angle2float(sidesize, angle), paint);

		// SRC_IN keeps source pixels only where the rounded shape was painted, so the fill color
		// never shows and the corners stay transparent; drawing rect to rect copies the top-left
		// square of the source without scaling.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * 圆角的角度
	 * 
	 * @param sidesize
	 * @param angle
	 * @return
	 */
	public static float angle2float(int sidesize, CommonUtils.ANGLE angle) {
		// Division happens in integers before the float conversion, so a 100-pixel side with
		// ONE_THIRTY_TWO gives 3, not 3.125; any other angle value gives radius 0, which means
		// square corners.
		float tmp;
		switch (angle) {
		case ONE_THIRTY_TWO:
			tmp = sidesize / 32;
			break;
		case ONE_SIXTEENTH:
			tmp = sidesize / 16;
			break;
		case ONE_EIGHTH:
			tmp = sidesize / 8;
			break;
		case QUARTER:
			tmp = sidesize / 4;
			break;
		case HALF:
			tmp = sidesize / 2;
			break;
		default:
			tmp = 0.0f;
		}
		return tmp;
	}

}
