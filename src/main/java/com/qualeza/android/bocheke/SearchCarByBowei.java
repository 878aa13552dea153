/*
 * Collects a start and an end parking-space code from two groups of five wheels. Each group has a
 * letter wheel (A–Z) and four digit wheels, and each code is read when its group's button is
 * pressed. The buttons' labels double as state: "确定" confirms and locks a group, "重新" unlocks it
 * for editing. The second group can only be confirmed after the first. Once both are confirmed,
 * the slider is enabled. Its callback getData then validates the pair with checkInfo and opens
 * SearchMapActivity with both codes and their confirmation times.
 */
package com.qualeza.android.bocheke;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qualeza.android.bocheke.bowei.NumericWheelAdapter;
import com.qualeza.android.bocheke.bowei.OnWheelChangedListener;
import com.qualeza.android.bocheke.bowei.OnWheelScrollListener;
import com.qualeza.android.bocheke.bowei.StringWheelAdapter;
import com.qualeza.android.bocheke.bowei.WheelView;
import com.qualeza.android.bocheke.customView.SliderButton;
import com.qualeza.android.bocheke.searchmap.SearchMapActivity;
import com.qualeza.android.bocheke.util.CommonUtils;

/**
 * Fragment that receives slider drag results through CallDragTab.getData.
 */
public class SearchCarByBowei extends BaseFragement implements SliderButton.CallDragTab {

	/** 拖动按钮 */
	private SliderButton sliderButton;
	/** 左边图片 多个格式定位 */
	private ImageView leftDownMulti;
	private ImageView leftUpMulti;
	/** 左边图片 单个格式定位 */
	private ImageView leftDownSingle;
	private ImageView leftUpSingle;
	/** 中间图片 */
	private ImageView middle;
	/** 存起点的内容 */
	private String resultFirst;
	/** 存终点的内容 */
	private String resultNext;
	/** 记录起点和终点 */
	private boolean isHaveFirst = false;
	private boolean isHaveSecond = false;

	/** 拖动按钮的显示 */
	private ImageView sliderImage;
	/** 表示第一次是否点击的确定 */
	private boolean isClickFirst = false;
	/** 表示第一个滚轮的状态 */
	private boolean wheelScrolled = false;
	/** 表示第二个滚轮的状态 */
	private boolean wheelScrolledSend = false;

	private Button boweiOne;
	private Button boweiTwo;

	private LinearLayout llBoweiOne;
	private LinearLayout llBoweiTwo;

	// 开始结束的时间
	private long startTime, endTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getContentView() {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_bowei_search_car, null);
	}

	@Override
	public void init() {
		setTitleText("泊位找找车");
		
		setNextOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
				
			}
		});
		// Wheel ids passw_1–5 form the start group and passw_6–10 the end group; only the two
		// letter wheels get listeners.
		initStringWheel(R.id.passw_1);
		initWheel(R.id.passw_2);
		initWheel(R.id.passw_3);
		initWheel(R.id.passw_4);
		initWheel(R.id.passw_5);
		initStringWheelNext(R.id.passw_6);
		initWheelNext(R.id.passw_7);
		initWheelNext(R.id.passw_8);
		initWheelNext(R.id.passw_9);
		initWheelNext(R.id.passw_10);
		sliderButton = (SliderButton) findViewById(R.id.self_tab);

		leftDownMulti = (ImageView) findViewById(R.id.iv_down_bowei_left_multi);
		leftUpMulti = (ImageView) findViewById(R.id.iv_up_bowei_left_multi);

		leftDownSingle = (ImageView) findViewById(R.id.iv_down_bowei_left_single);
		leftUpSingle = (ImageView) findViewById(R.id.iv_up_bowei_left_single);

		middle = (ImageView) findViewById(R.id.iv_bowei_middle);
		sliderImage = (ImageView) findViewById(R.id.iv_slider);

		boweiOne = (Button) findViewById(R.id.btn_change_method_first);
		boweiTwo = (Button) findViewById(R.id.btn_change_method_second);

		llBoweiOne = (LinearLayout) findViewById(R.id.ll_bowei_one);
		llBoweiTwo = (LinearLayout) findViewById(R.id.LL_bowei_two);

		setBackDrawable(R.drawable.back);

		// The fragment receives the slider's drag results; the initial tab is set to 1.
		sliderButton.setCallback(this);
		sliderButton.setCurrentDrayTab(1);

		// Starts with the first group editable and highlighted and the second group locked.
		setBoweiOneState(true);
		setBoweiTwoState(false);
		boweiOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reopen path: unlocks the first group and locks the second. It clears the start
				// code, disables the slider, resets the icons to black and clears isClickFirst, so
				// the second button is ignored until the first is confirmed again.
				if (boweiOne.getText().toString().equals("重新")) {
					boweiOne.setText("确定");
					setBoweiOneState(true);
					setBoweiTwoState(false);
					isHaveFirst = false;
					resultFirst = null;
					sliderButton.setCanSlider(false);
					leftUpMulti
							.setBackgroundResource(R.drawable.search_car_multi_points_black);
					leftUpSingle
							.setBackgroundResource(R.drawable.search_car_single_black_point);
					middle.setBackgroundResource(R.drawable.search_car_middle_point_black);
					isClickFirst = false;

				} else {
					leftUpMulti
							.setBackgroundResource(R.drawable.search_car_multi_points_yellow);
					leftUpSingle
							.setBackgroundResource(R.drawable.search_car_single_yellow_point);
					// Confirm path: reads the start code, stamps the start time and locks the
					// first group. If the end code was already confirmed, this enables the slider.
					// It unlocks the second group only if that group is still unconfirmed.
					resultFirst = getAllCode();
					startTime = System.currentTimeMillis();

					isHaveFirst = true;

					setBoweiOneState(false);
					if (isHaveFirst && isHaveSecond) {
						middle.setBackgroundResource(R.drawable.search_car_middle_point_yellow);
						sliderButton.setCanSlider(true);
						sliderImage
								.setBackgroundResource(R.drawable.slider_selector);
					}
					boweiOne.setText("重新");
					if (boweiTwo.getText().toString().equals("确定")) {
						setBoweiTwoState(true);
					}
					isClickFirst = true;
				}
			}
		});

		boweiTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Ignored until the first group has been confirmed; once the first group is
				// reopened, this button does nothing until it is confirmed again.
				if (isClickFirst) {
					if (boweiTwo.getText().toString().equals("重新")) {
						boweiTwo.setText("确定");
						isHaveSecond = false;
						resultNext = null;
						sliderButton.setCanSlider(false);
						setBoweiTwoState(true);
						leftDownMulti
								.setBackgroundResource(R.drawable.search_car_multi_points_black_down);
						leftDownSingle
								.setBackgroundResource(R.drawable.search_car_single_black_point);
						middle.setBackgroundResource(R.drawable.search_car_middle_point_black);
					} else {
						leftDownMulti
								.setBackgroundResource(R.drawable.search_car_multi_points_yellow_down);
						leftDownSingle
								.setBackgroundResource(R.drawable.search_car_single_yellow_point);
						// Confirming the end group records its code and time and locks its wheels.
						// Because the first group must already be confirmed to get here, this
						// normally enables the slider.
						resultNext = getAllCodeNext();
						isHaveSecond = true;

						endTime = System.currentTimeMillis();

						setBoweiTwoState(false);
						if (isHaveFirst && isHaveSecond) {
							middle.setBackgroundResource(R.drawable.search_car_middle_point_yellow);
							sliderImage
									.setBackgroundResource(R.drawable.slider_selector);
							sliderButton.setCanSlider(true);
							llBoweiTwo
									.setBackgroundResource(R.drawable.bowei_window_bg_gray);
						}
						boweiTwo.setText("重新");
					}

				}
			}
		});

	}

	/**
	 * Locks or unlocks the five start wheels. Only unlocking changes the backgrounds, highlighting
	 * this group and greying the other.
	 */
	private void setBoweiOneState(boolean b) {
		setWheelState(R.id.passw_1, b);
		setWheelState(R.id.passw_2, b);
		setWheelState(R.id.passw_3, b);
		setWheelState(R.id.passw_4, b);
		setWheelState(R.id.passw_5, b);
		if (b) {
			llBoweiOne.setBackgroundResource(R.drawable.bowei_window_bg);
			llBoweiTwo.setBackgroundResource(R.drawable.bowei_window_bg_gray);
		}
	}

	/**
	 * Mirror of setBoweiOneState for wheels passw_6–passw_10.
	 */
	private void setBoweiTwoState(boolean b) {
		setWheelState(R.id.passw_6, b);
		setWheelState(R.id.passw_7, b);
		setWheelState(R.id.passw_8, b);
		setWheelState(R.id.passw_9, b);
		setWheelState(R.id.passw_10, b);

		if (b) {
			llBoweiOne.setBackgroundResource(R.drawable.bowei_window_bg_gray);
			llBoweiTwo.setBackgroundResource(R.drawable.bowei_window_bg);
		}
	}

	/**
	 * Flags whether a start-group letter wheel is mid-scroll.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;

		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}
	};

	OnWheelScrollListener scrolledListenerSend = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolledSend = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolledSend = false;
		}
	};

	private OnWheelChangedListener changedListenerSend = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}
	};

	/**
	 * The letter wheel spans A to Z, starts at the first item and wraps from Z back to A.
	 */
	private void initStringWheel(int id) {

		WheelView wheel = getWheel(id);
		wheel.setAdapter(new StringWheelAdapter('A', 'Z'));
		wheel.setCurrentItem(0);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);
		// 弹动效果
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	private void initStringWheelNext(int id) {
		WheelView wheel = getWheel(id);
		wheel.setAdapter(new StringWheelAdapter('A', 'Z'));
		wheel.setCurrentItem(0);
		wheel.addChangingListener(changedListenerSend);
		wheel.addScrollingListener(scrolledListenerSend);
		wheel.setCyclic(true);
		// 弹动效果
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * Initializes wheel
	 * 
	 * @param id
	 *            the wheel widget Id
	 */
	private void initWheel(int id) {
		// Digit wheels cover 0–9, wrap around and start at index 0.
		WheelView wheel = getWheel(id);
		wheel.setAdapter(new NumericWheelAdapter(0, 9));
		wheel.setCurrentItem(0);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * 设置滚轮为可以滚动 和 不可滚动
	 */
	private void setWheelState(int id, boolean bow) {

		WheelView wheel;
		wheel = getWheel(id);
		wheel.setCanScroll(bow);
	}

	/**
	 * Initializes wheel
	 * 
	 * @param id
	 *            the wheel widget Id
	 */
	private void initWheelNext(int id) {
		WheelView wheel = getWheel(id);
		wheel.setAdapter(new NumericWheelAdapter(0, 9));
		wheel.setCurrentItem(0);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * Returns wheel by Id
	 * 
	 * @param id
	 *            the wheel Id
	 * @return the wheel with passed Id
	 */
	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	/**
	 * Joins the letter wheel's displayed string with each digit wheel's current index. For
	 * example, "B" with indexes 0, 4, 2 and 7 gives "B0427".
	 */
	private String getAllCode() {
		return getWheel(R.id.passw_1).getCurrentItemForString()
				+ getWheel(R.id.passw_2).getCurrentItem()
				+ getWheel(R.id.passw_3).getCurrentItem()
				+ getWheel(R.id.passw_4).getCurrentItem()
				+ getWheel(R.id.passw_5).getCurrentItem();

	}

	private String getAllCodeNext() {
		return getWheel(R.id.passw_6).getCurrentItemForString()
				+ getWheel(R.id.passw_7).getCurrentItem()
				+ getWheel(R.id.passw_8).getCurrentItem()
				+ getWheel(R.id.passw_9).getCurrentItem()
				+ getWheel(R.id.passw_10).getCurrentItem();
	}

	/**
	 * On resume, resets the slider via setLayoutParams(0) and restores the title.
	 */
	@Override
	protected void resume() {
		sliderButton.setLayoutParams(0);
		setTitleText("泊位找找车");
	}

	@Override
	protected void pause() {

	}

	@Override
	public void getData(int curTab) {
		sliderButton.setLayoutParams(0);
		if (curTab == 2) {
			if (!TextUtils.isEmpty(resultFirst)
					&& !TextUtils.isEmpty(resultNext)) {
				if (checkInfo()) {
					Intent intent = new Intent(getActivity(), SearchMapActivity.class);
					intent.putExtra("start_point", resultFirst);
					intent.putExtra("end_point", resultNext);
					intent.putExtra("start_time", startTime);
					intent.putExtra("end_time", endTime);
					startActivity(intent);
				}
			} else {
				Toast.makeText(getActivity(), "请点击确定按钮以确认输入",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 检查泊位信息时候正确
	 */
	private boolean checkInfo() {
		// Rejects missing codes. A pair recognised as multi-point by isMultiParking is accepted at
		// once. Otherwise the parsed names must both exist and be equal. The parsed numbers must
		// both exist and differ, so a pair with the same name and the same number is rejected.
		if (CommonUtils.isEmpty(resultFirst)
				|| CommonUtils.isEmpty(resultNext)) {
			Toast.makeText(getActivity(), "泊车号有误", Toast.LENGTH_SHORT).show();
			return false;
		}
		String prefixName = CommonUtils.parserParkingName(resultFirst);
		String suffName = CommonUtils.parserParkingName(resultNext);
		if(CommonUtils.isMultiParking(prefixName, suffName)!=null){
			//属于多点格式
			return true;
		}else if (prefixName == null || suffName == null
				|| (!prefixName.equals(suffName))) {
			Toast.makeText(getActivity(), "泊车号有误", Toast.LENGTH_SHORT).show();
			return false;
		}
		String prefixNum = CommonUtils.parserParkingNum(resultFirst);
		String suffNum = CommonUtils.parserParkingNum(resultNext);
		if (prefixNum == null || suffNum == null
				|| prefixNum.equals(suffNum)) {
			Toast.makeText(getActivity(), "泊车号有误", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
		
	}
}
