/*
 * Runs the two-step QR-code car search screen: tapping a window plays its frame animation and,
 * after a 500 ms delay, opens ZxingActivity for a result with request code 1 or 2.
 * onActivityResult puts the returned "result" text into the matching slot, and a successful first
 * scan unlocks the second window. Once both slots hold successful scans, the slider is enabled,
 * and sliding to tab 2 checks the pair in checkInfo before opening SearchMapActivity with both
 * points and their scan times. One Handler carries the delayed launches and is emptied on destroy.
 */
package com.qualeza.android.bocheke;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualeza.android.bocheke.customView.SliderButton;
import com.qualeza.android.bocheke.searchmap.SearchMapActivity;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.zxing.ZxingActivity;

public class SearchCarByZxing extends BaseFragement implements SliderButton.CallDragTab {
	private TextView result_1;
	private TextView result_2;
	private TextView firstStep;
	private TextView secondStep;
	private SliderButton sliderButton;
	private ImageView leftUpMulti;
	private ImageView leftDownSingle;
	private ImageView leftUpSingle;
	private ImageView leftDownMulti;
	private ImageView middle;
	private RelativeLayout zxingFrist;
	private RelativeLayout zxingSecond;
	private ImageView frameOne;
	private ImageView frameTwo;
	private ImageView sliderImage;
	private AnimationDrawable drawable;
	private AnimationDrawable drawable2;
	/**
	 * Set only by a successful first scan; the second window ignores taps until then.
	 */
	private boolean isClickFirst = false;
	/**
	 * Wall-clock milliseconds of each successful scan, sent on as start_time and end_time.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Bound to the looper of the thread that builds the fragment; it holds the pending scanner
	 * launches.
	 */
	private Handler han = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		// Drops a pending launch so ZxingActivity is not started after the fragment is gone.
		han.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public View getContentView() {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_zxing_search_car, null);
	}

	@Override
	public void init() {
		setTitleText("二维码找车");
		result_1 = (TextView) findViewById(R.id.tv_zxing_result_frist);
		result_2 = (TextView) findViewById(R.id.tv_zxing_result_second);
		firstStep = (TextView) findViewById(R.id.tv_zxing_first_step);
		secondStep = (TextView) findViewById(R.id.tv_zxing_second_step);
		sliderButton = (SliderButton) findViewById(R.id.self_tab);
		leftUpMulti = (ImageView) findViewById(R.id.iv_zxing_left_up_multi);
		leftDownSingle = (ImageView) findViewById(R.id.iv_zxing_left_down_single);
		leftUpSingle = (ImageView) findViewById(R.id.iv_zxing_left_up_single);
		leftDownMulti = (ImageView) findViewById(R.id.iv_zxing_left_down_multi);
		middle = (ImageView) findViewById(R.id.iv_zxing_middle);
		sliderImage = (ImageView) findViewById(R.id.iv_slider);
		frameOne = (ImageView) findViewById(R.id.iv_frame_one);
		frameTwo = (ImageView) findViewById(R.id.iv_frame_two);
		zxingFrist = (RelativeLayout) findViewById(R.id.rl_zxing_first);
		zxingSecond = (RelativeLayout) findViewById(R.id.rl_zxing_next);
		setBackDrawable(R.drawable.back);

		drawable = (AnimationDrawable) frameOne.getBackground();
		drawable2 = (AnimationDrawable) frameTwo.getBackground();

		// The slider starts on tab 1 and cannot slide until both scans succeed.
		sliderButton.setCallback(this);
		sliderButton.setCurrentDrayTab(1);

		zxingFrist.setBackgroundResource(R.drawable.search_car_zxing_window_bg);
		zxingSecond
				.setBackgroundResource(R.drawable.search_car_zxing_window_bg_gray);

		sliderButton.setCanSlider(false);

		zxingFrist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				firstStep.setVisibility(View.GONE);
				frameOne.setVisibility(View.VISIBLE);
				if (!drawable.isRunning()) {
					drawable.start();
				}
				// The scanner opens 500 ms after the last tap, while the frame animation plays.
				han.removeCallbacksAndMessages(null);
				// Request code 1 and the "code" extra 1 must match case 1 in onActivityResult.
				han.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(getActivity(),
								ZxingActivity.class);
						intent.putExtra("code", 1);
						startActivityForResult(intent, 1);
					}
				}, 500);

			}
		});
		zxingSecond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isClickFirst) {
					secondStep.setVisibility(View.GONE);
					frameTwo.setVisibility(View.VISIBLE);
					if (!drawable2.isRunning()) {
						drawable2.start();
					}

					// Clearing every pending message also cancels a launch still waiting from the
					// other window, so only one scanner opens.
					han.removeCallbacksAndMessages(null);
					han.postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(getActivity(),
									ZxingActivity.class);
							intent.putExtra("code", 2);
							// Request code 2 routes the answer to case 2 in onActivityResult.
							startActivityForResult(intent, 2);
						}
					}, 500);

				}
			}
		});

	}

	private String zxingResult = "";
	private boolean isHaveFirst = false;
	private boolean isHaveSecond = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		frameOne.setVisibility(View.GONE);
		frameTwo.setVisibility(View.GONE);
		// With no data intent, both slots keep their previous text and the unlock check is
		// skipped.
		if (data == null) {
			return;
		} else {
			zxingResult = data.getStringExtra("result");
			switch (requestCode) {
			case 1:
				if (!TextUtils.isEmpty(zxingResult)) {
					isHaveFirst = true;
					startTime = System.currentTimeMillis();
					result_1.setText(zxingResult);
					leftUpMulti
							.setBackgroundResource(R.drawable.search_car_multi_points_yellow);
					leftUpSingle
							.setBackgroundResource(R.drawable.search_car_single_yellow_point);
					// Unlocks the second window; a failed first scan leaves it locked.
					isClickFirst = true;
				} else {
					result_1.setText("识别错误");
				}

				break;
			case 2:
				if (!TextUtils.isEmpty(zxingResult)) {
					isHaveSecond = true;
					endTime = System.currentTimeMillis();
					result_2.setText(zxingResult);
					leftDownMulti
							.setBackgroundResource(R.drawable.search_car_multi_points_yellow_down);
					leftDownSingle
							.setBackgroundResource(R.drawable.search_car_single_yellow_point);
				} else {
					result_2.setText("识别错误");
				}
				break;

			default:
				break;
			}
			// Needs a successful scan in each slot; only then does the slider become usable.
			if (isHaveFirst && isHaveSecond) {
				middle.setBackgroundResource(R.drawable.search_car_middle_point_yellow);
				zxingFrist
						.setBackgroundResource(R.drawable.search_car_zxing_window_bg);
				zxingSecond
						.setBackgroundResource(R.drawable.search_car_zxing_window_bg);
				sliderButton.setCanSlider(true);
				sliderImage.setBackgroundResource(R.drawable.slider_selector);
			}
		}
	}

	@Override
	protected void resume() {
		sliderButton.setLayoutParams(0);
		setTitleText("二维码找车");
		// The next button is bound again on every resume and opens AboutActivity.
		setNextOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});
	}

	@Override
	protected void pause() {

	}

	@Override
	public void getData(int curTab) {
		sliderButton.setLayoutParams(0);
		// Only tab 2 starts a search; an empty slot gives a prompt, while the error text passes on
		// to checkInfo.
		if (curTab == 2) {
			if (TextUtils.isEmpty(result_1.getText().toString())
					|| TextUtils.isEmpty(result_2.getText().toString())) {

				Toast.makeText(getActivity(), "请点击确定按钮以确认输入",
						Toast.LENGTH_SHORT).show();
			} else {
				if (checkInfo()) {
					Intent intent = new Intent(getActivity(),
							SearchMapActivity.class);
					intent.putExtra("start_point", result_1.getText()
							.toString());
					intent.putExtra("end_point", result_2.getText().toString());
					intent.putExtra("start_time", startTime);
					intent.putExtra("end_time", endTime);
					startActivity(intent);
				}

			}
		}
	}

	/**
	 * Accepts the pair when isMultiParking matches the two parsed names. Otherwise both names must
	 * parse and be equal and both numbers must parse and differ; e.g. numbers "12" and "12" under
	 * one name are refused with a toast.
	 */
	private boolean checkInfo() {
		boolean check = true;
		if (CommonUtils.isEmpty(result_1.getText().toString())
				|| CommonUtils.isEmpty(result_2.getText().toString())) {
			Toast.makeText(getActivity(), "二维码数值有误", Toast.LENGTH_SHORT)
					.show();
			check = false;
		} else {
			String startName = CommonUtils.parserParkingName(result_1.getText()
					.toString());
			String endName = CommonUtils.parserParkingName(result_2.getText()
					.toString());
			org.json.JSONObject intenalName = startName == null || endName == null ? null : CommonUtils.isMultiParking(startName, endName);
			if (intenalName == null) {

				if (startName != null && endName != null) {
					if (!startName.equals(endName)) {
						Toast.makeText(getActivity(), "二维码数值有误",
								Toast.LENGTH_SHORT).show();
						return false;
					}

				} else {
					Toast.makeText(getActivity(), "二维码数值有误",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				String startN = CommonUtils.parserParkingNum(result_1.getText()
						.toString());
				String endN = CommonUtils.parserParkingNum(result_2.getText()
						.toString());
				if (startN != null && endN != null) {
					if (startN.equals(endN)) {
						Toast.makeText(getActivity(), "二维码数值有误",
								Toast.LENGTH_SHORT).show();
						return false;
					}

				} else {
					Toast.makeText(getActivity(), "二维码数值有误",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}

		return check;
	}

}
