/*
 * Runs the two-step NFC car search screen: the user taps the first window, an NFC read arrives as
 * a broadcast carrying a "result" extra, and that read fills the first slot; the second window
 * then works the same way for the second slot. The receiver is registered in onCreate and
 * unregistered in onDestroy, and it sends each read to a slot according to isClickFirst, which the
 * first window sets and the second clears. MainActivity.isNFC is raised while a read is awaited,
 * and lowered when a read arrives, on pause and on destroy. Once both slots hold successful reads,
 * the slider is enabled; sliding to tab 2 checks both values in checkInfo and opens
 * SearchMapActivity with both points and their read times.
 */
package com.qualeza.android.bocheke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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

public class SearchCarByNfc extends BaseFragement implements SliderButton.CallDragTab {

	/**
	 * Action the receiver is registered for; it reads the scanned text from the broadcast's
	 * "result" string extra.
	 */
	public static final String NFCACTION = "nfc_recever_action";
	
	private TextView result_1;
	private TextView result_2;
	private TextView firstStep;
	private TextView secondStep;
	private ImageView leftDownMulti;
	private ImageView leftUpMulti;
	private ImageView leftUpSingle;
	private ImageView leftDownSingle;
	private ImageView middle;
	private SliderButton mSlidingButton;
	private ImageView frameOne;
	private AnimationDrawable drawable;
	private ImageView frameTwo;
	private AnimationDrawable drawable2;
	private ImageView sliderImage;
	private RelativeLayout nfcFirst;
	private RelativeLayout nfcNext;
	/**
	 * Wall-clock milliseconds of the successful first read; endTime is the same for the second.
	 * They are sent to SearchMapActivity as start_time and end_time.
	 */
	private long startTime;
	private long endTime;
	/**
	 * True from a first-window tap until a second-window tap. It tells the receiver which slot an
	 * incoming read fills, and the second window ignores taps while it is false.
	 */
	private boolean isClickFirst = false;
	private boolean isRegnised = false;// 是否正在识别

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered against the host activity, so reads are delivered for the fragment's whole
		// life until onDestroy unregisters it, not only while it is visible.
		getActivity().registerReceiver(nfcRecever,
				new IntentFilter(NFCACTION));

	}

	/**
	 * Handles one NFC read per broadcast, whichever window is waiting, and unlocks the slider when
	 * both slots have a successful read.
	 */
	private BroadcastReceiver nfcRecever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives null, which TextUtils.isEmpty treats like an empty string, so
			// the slot shows the error text.
			nfcResult = intent.getStringExtra("result");
			// Cleared for every broadcast, good or bad, so either window can be tapped again.
			isRegnised = false;
			// isClickFirst stays true after a first-slot read, so the second window becomes
			// tappable even when that read failed.
			if (isClickFirst) {
				if (!TextUtils.isEmpty(nfcResult)) {
					isHaveFirst = true;
					startTime = System.currentTimeMillis();
					result_1.setText(nfcResult);
					leftUpMulti.setBackgroundResource(R.drawable.search_car_multi_points_yellow);
					leftUpSingle.setBackgroundResource(R.drawable.search_car_single_yellow_point);
				} else {
					result_1.setText("识别错误");
				}

				drawable.stop();
				frameOne.setVisibility(View.GONE);
			} else {
				if (!TextUtils.isEmpty(nfcResult)) {
					isHaveSecond = true;
					endTime = System.currentTimeMillis();
					result_2.setText(nfcResult);
					leftDownMulti.setBackgroundResource(R.drawable.search_car_multi_points_yellow_down);
					leftDownSingle.setBackgroundResource(R.drawable.search_car_single_yellow_point);
				} else {
					result_2.setText("识别错误");
				}
				drawable2.stop();
				frameTwo.setVisibility(View.GONE);
			}
			// Both flags are set only by successful reads, so an error text in either slot keeps
			// the slider locked.
			if (isHaveFirst && isHaveSecond) {
				middle.setBackgroundResource(R.drawable.search_car_middle_point_yellow);
				nfcFirst.setBackgroundResource(R.drawable.search_nfc_window_bg);
				nfcNext.setBackgroundResource(R.drawable.search_nfc_window_bg);
				sliderImage.setBackgroundResource(R.drawable.slider_selector);
				mSlidingButton.setCanSlider(true);
			}
			// Pairs with the true set by each window tap; one read ends the wait.
			MainActivity.isNFC = false;
		}
	};
	/**
	 * Last text received from a broadcast; the two flags below record a successful read per slot.
	 */
	private String nfcResult = "";
	private boolean isHaveFirst = false;
	private boolean isHaveSecond = false;

	@Override
	public View getContentView() {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_nfc_search_car, null);
	}

	@Override
	public void init() {

		setTitleText("NFC找车");
		
		setNextOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});
		result_1 = (TextView) findViewById(R.id.tv_nfc_result_first);
		result_2 = (TextView) findViewById(R.id.tv_nfc_result_second);
		firstStep = (TextView) findViewById(R.id.tv_nfc_first_step);
		secondStep = (TextView) findViewById(R.id.tv_nfc_second_step);
		// 左边那个图会有变化
		leftDownMulti = (ImageView) findViewById(R.id.iv_down_nfc_multi);
		leftUpMulti = (ImageView) findViewById(R.id.iv_up_nfc_multi);
		leftUpSingle = (ImageView) findViewById(R.id.iv_up_nfc_left_single);
		leftDownSingle = (ImageView) findViewById(R.id.iv_down_nfc_left_single);
		middle = (ImageView) findViewById(R.id.iv_nfc_middle);
		mSlidingButton = (SliderButton) findViewById(R.id.self_tab);
		frameOne = (ImageView) findViewById(R.id.iv_frame_one);
		frameTwo = (ImageView) findViewById(R.id.iv_frame_two);
		sliderImage = (ImageView) findViewById(R.id.iv_slider);
		nfcFirst = (RelativeLayout) findViewById(R.id.rl_nfc_first);
		nfcNext = (RelativeLayout) findViewById(R.id.rl_nfc_next);
		nfcFirst.setBackgroundResource(R.drawable.search_nfc_window_bg);
		nfcNext.setBackgroundResource(R.drawable.search_nfc_window_bg_gray);

		setBackDrawable(R.drawable.back);
		drawable = (AnimationDrawable) frameOne.getBackground();
		drawable2 = (AnimationDrawable) frameTwo.getBackground();

		// The slider starts on tab 1 with sliding disabled; the receiver turns sliding on once
		// both reads succeed.
		mSlidingButton.setCurrentDrayTab(1);
		mSlidingButton.setCallback(this);
		mSlidingButton.setCanSlider(false);

		nfcFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a read is pending, so a second tap cannot restart the
				// wait.
				if (!isRegnised) {
					MainActivity.isNFC = true;
					isClickFirst = true;
					firstStep.setVisibility(View.GONE);
					frameOne.setVisibility(View.VISIBLE);
					// If the animation is still running, the background is swapped for a fresh
					// animation_nfc and the field is rebound to its AnimationDrawable, so drawable
					// always refers to the one on screen.
					if (!drawable.isRunning()) {
						drawable.start();
					} else {
						frameOne.setBackgroundDrawable(null);
						frameOne.setBackgroundResource(R.anim.animation_nfc);
						drawable = (AnimationDrawable) frameOne
								.getBackground();
						drawable.start();
					}
					isRegnised = true;
				}
			}
		});

		nfcNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRegnised) {
					// Responds only after the first window was tapped; clearing isClickFirst sends
					// the next read to the second slot.
					if (isClickFirst) {
						MainActivity.isNFC = true;
						isClickFirst = false;
						secondStep.setVisibility(View.GONE);
						frameTwo.setVisibility(View.VISIBLE);
						if (!drawable2.isRunning()) {
							drawable2.start();
						} else {
							frameTwo.setBackgroundDrawable(null);
							frameTwo.setBackgroundResource(R.anim.animation_nfc);
							drawable2 = (AnimationDrawable) frameTwo
									.getBackground();
							drawable2.start();
						}
						isRegnised = true;
					}
				}
			}
		});
	}

	@Override
	protected void resume() {
		mSlidingButton.setLayoutParams(0);
		setTitleText("NFC找车");
	}

	@Override
	protected void pause() {
		// Abandons any pending read: stops both animations, clears the busy and routing flags and
		// both texts, and turns the point images back to black. The have-flags and the slider's
		// enabled state are not touched here.
		MainActivity.isNFC = false;
		if (drawable.isRunning()) {
			drawable.stop();
		}
		if (drawable2.isRunning()) {
			drawable2.stop();
		}
		frameOne.setVisibility(View.GONE);
		frameTwo.setVisibility(View.GONE);
		isClickFirst = false;
		isRegnised = false;
		result_1.setText("");
		result_2.setText("");

		leftUpMulti
				.setBackgroundResource(R.drawable.search_car_multi_points_black);
		leftUpSingle
				.setBackgroundResource(R.drawable.search_car_single_black_point);
		leftDownMulti
				.setBackgroundResource(R.drawable.search_car_multi_points_black_down);
		leftDownSingle
				.setBackgroundResource(R.drawable.search_car_single_black_point);
		middle.setBackgroundResource(R.drawable.search_car_middle_point_black);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (nfcRecever != null) {
			getActivity().unregisterReceiver(nfcRecever);
		}
		MainActivity.isNFC = false;
	}

	@Override
	public void getData(int curTab) {
		mSlidingButton.setLayoutParams(0);
		// Only tab 2 starts a search. Empty text in either slot stops it with a prompt; the error
		// text is not empty, so it goes on to checkInfo.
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
	 * Returns true when the two texts form a valid pair and shows a toast otherwise. Both must be
	 * non-empty; then either isMultiParking accepts the two parsed names, or the names must match
	 * and the parsed numbers differ.
	 */
	private boolean checkInfo() {
		boolean check = true;
		if (CommonUtils.isEmpty(result_1.getText().toString())
				|| CommonUtils.isEmpty(result_2.getText().toString())) {
			Toast.makeText(getActivity(), "NFC数值有误", Toast.LENGTH_SHORT).show();
			check = false;
		} else {
			String startName = CommonUtils.parserParkingName(result_1.getText()
					.toString());
			String endName = CommonUtils.parserParkingName(result_2.getText()
					.toString());
			// isMultiParking is called only when both names parsed. A non-null answer accepts the
			// pair at once and skips the name and number checks below.
			org.json.JSONObject intenalName = startName == null || endName == null ? null : CommonUtils.isMultiParking(startName, endName);
			if (intenalName == null) {

				if (startName != null && endName != null) {
					// Example: names "A" and "A" with numbers "12" and "15" pass; names "A" and
					// "B" fail here.
					if (!startName.equals(endName)) {
						Toast.makeText(getActivity(), "NFC数值有误",
								Toast.LENGTH_SHORT).show();
						return false;
					}

				} else {
					Toast.makeText(getActivity(), "NFC数值有误",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				String startN = CommonUtils.parserParkingNum(result_1.getText()
						.toString());
				String endN = CommonUtils.parserParkingNum(result_2.getText()
						.toString());
				if (startN != null && endN != null) {
					// Identical numbers are refused, so "12" and "12" under the same name fail; a
					// number that does not parse fails too.
					if (startN.equals(endN)) {
						Toast.makeText(getActivity(), "NFC数值有误",
								Toast.LENGTH_SHORT).show();
						return false;
					}

				} else {
					Toast.makeText(getActivity(), "NFC数值有误",
							Toast.LENGTH_SHORT).show();
					return false;
				}

			}
		}

		return check;
	}

}
