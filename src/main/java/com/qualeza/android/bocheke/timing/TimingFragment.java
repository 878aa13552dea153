/*
 * Runs a parking-fee timer screen. The user enters a rate for the early blocks and an optional
 * later rate, then starts TimerService, and the fragment keeps a running total on screen. The
 * progress ring is handed to TimerService. A receiver for update.fate broadcasts recomputes the
 * fee each time one arrives, reading both rates back from application storage. The start, end and
 * reset buttons switch the screen between an input state and a running state. The receiver is
 * registered in init and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.qualeza.android.bocheke.timing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.BaseFragement;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.customView.TimerProgressView;
import com.qualeza.android.bocheke.service.TimerService;

public class TimingFragment extends BaseFragement {

	/**
	 * Rate per block of 900 below progress 3600; it is locked while a session runs.
	 */
	private EditText inputFeeUnion;
	/**
	 * Rate per block from 3600 on. It is stored as 0 when left blank, which setTime treats as
	 * reusing the first rate.
	 */
	private EditText inputFeeUnionTwo;
	private EditText inputTotalFee;
	private LinearLayout optionLL;
	private TimerProgressView timerProgressView;

	private ImageButton startTimer;
	private ImageButton endTime;
	private ImageButton resetTime;
	private LinearLayout hmsLL;

	@Override
	protected View getContentView() {
		return inflater.inflate(R.layout.layout_timer, null);

	}

	@Override
	protected void init() {

		initTitle();

		startTimer = (ImageButton) findViewById(R.id.ib_starttimer);
		endTime = (ImageButton) findViewById(R.id.ib_time_end);
		inputFeeUnion = (EditText) findViewById(R.id.et_input_fee_num);
		inputFeeUnionTwo = (EditText) findViewById(R.id.et_show_fee_num_two);
		inputTotalFee = (EditText) findViewById(R.id.et_show_fee_total);
		resetTime = (ImageButton) findViewById(R.id.ib_time_reset);
		optionLL = (LinearLayout) findViewById(R.id.ll_option_time);
		hmsLL = (LinearLayout) findViewById(R.id.ll_mhs);
		// Each update.fate broadcast reruns setTime for as long as this registration lasts.
		getActivity().registerReceiver(receiver,
				new IntentFilter("update.fate"));

		timerProgressView = (TimerProgressView) findViewById(R.id.timer_progress);

		timerProgressView.setCricleColor(Color.GRAY);// 设置圆环的颜色
		timerProgressView.setCricleProgressColor(getResources().getColor(
				R.color.yellow));// 设置圆环进度颜色
		timerProgressView.setTextColor(getResources().getColor(
				R.color.car_parks_yellow));// 设置进度百分比文字颜色
		timerProgressView.setTextSize(110);// 设置进度百分比文字大小
		timerProgressView.setRoundWidth(10);// 设置圆环的宽度
		// The ring maximum equals the 3600 threshold at which setTime switches to a four-block
		// base plus the later rate.
		timerProgressView.setMax(3600);
		// Done on every init, so a recreated fragment hands TimerService its current ring.
		TimerService.setTargetView(timerProgressView);

		setOnclick();

		// A rebuilt fragment finds the session still running, so it restores the running layout
		// and the current fee instead of the input layout.
		if (TimerService.getProgress() > 0) {// 如果计时未结事则
			startTimer.setVisibility(View.GONE);
			optionLL.setVisibility(View.VISIBLE);
			hmsLL.setVisibility(View.VISIBLE);
			setTime();
		}
	}

	private void setOnclick() {
		startTimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the first rate is required; the second may stay blank.
				if (TextUtils.isEmpty(inputFeeUnion.getText().toString())) {
					Toast.makeText(getActivity(), "请输入停车费单价",
							Toast.LENGTH_SHORT).show();
				} else {
					// Hiding the start button keeps a second startService from being issued until
					// reset shows it again.
					arg0.setVisibility(View.GONE);
					inputFeeUnion.setEnabled(false);
					inputFeeUnionTwo.setEnabled(false);
					optionLL.setVisibility(View.VISIBLE);
					hmsLL.setVisibility(View.VISIBLE);
					// Until the first broadcast, the total shows one block at the first rate,
					// which is what setTime gives for progress 0 to 899.
					inputTotalFee.setText(inputFeeUnion.getText().toString());
					// The rates are stored before the service starts so that setTime can read them
					// back on the first update.
					BochekeApplication.getApplication().setCarFateFromXml(
							Float.valueOf(inputFeeUnion.getText().toString()));
					// 存数据；未填的之后单价存 0，不沿用上次计时的
					BochekeApplication.getApplication().setCarFate2FromXml(
							TextUtils.isEmpty(inputFeeUnionTwo.getText().toString()) ? 0f
									: Float.valueOf(inputFeeUnionTwo.getText().toString()));

					getActivity().startService(
							new Intent(getActivity(), TimerService.class));
				}
			}
		});
		endTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only signals TimerService; the layout stays in the running state until reset.
				TimerService.endTimer();
			}
		});
		resetTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The service is stopped before its timer is reset, and the views then return to
				// the input state with all three fee fields emptied.
				getActivity().stopService(
						new Intent(getActivity(), TimerService.class));
				TimerService.resetTimer();
				startTimer.setVisibility(View.VISIBLE);
				optionLL.setVisibility(View.GONE);
				hmsLL.setVisibility(View.GONE);
				inputFeeUnion.setEnabled(true);
				inputFeeUnionTwo.setEnabled(true);
				inputFeeUnion.setText("");
				inputFeeUnionTwo.setText("");
				inputTotalFee.setText("");
			}
		});
	}

	private void initTitle() {
		super.resetTitle();
		setBackDrawable(R.drawable.back);
		setTitleText("计时");
		setNextOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(
						new Intent(getActivity(), AboutActivity.class));
			}
		});
	}

	@Override
	protected void resume() {
		initTitle();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			setTime();
		}

	};

	/**
	 * Charges per started block of 900 using integer division. Below 3600, fee = rate1 ×
	 * (progress/900 + 1): with progress 1000 and rate1 5 that is 5 × 2 = 10.0. From 3600 on, fee =
	 * rate1 × 4 + later rate × ((progress - 3600)/900 + 1): with rate1 5, rate2 3 and progress 4000
	 * that is 20 + 3 × 1 = 23.0.
	 */
	private void setTime() {
		// The fields are refilled from storage on every update, so they show the values saved at
		// start rather than anything typed since.
		inputFeeUnion.setText(BochekeApplication.getApplication()
				.getCarFateFromXml() + "");
		inputFeeUnionTwo.setText(BochekeApplication.getApplication()
				.getCarFate2FromXml() + "");
		if (TimerService.getProgress() < 3600) {
			inputTotalFee
					.setText((Float.valueOf(inputFeeUnion.getText().toString())
							* (TimerService.getProgress() / 900 + 1)) + "");
		} else {
			// A zero later rate falls back to the first rate: with rate1 5, rate2 0 and progress
			// 4000, the total is 20 + 5 × 1 = 25.0.
			if (TextUtils.isEmpty(inputFeeUnionTwo.getText().toString())
					|| Float.valueOf(inputFeeUnionTwo.getText().toString()) == 0f) {// 判断下一个时间段费用是否有
				inputTotalFee
						.setText((Float.valueOf(inputFeeUnion.getText()
								.toString())
								* 4f
								+ Float.valueOf(inputFeeUnion.getText()
										.toString())
								* ((TimerService.getProgress() - 3600) / 900 + 1)) + "");
			} else {
				inputTotalFee
						.setText((Float.valueOf(inputFeeUnion.getText()
								.toString())
								* 4f
								+ Float.valueOf(inputFeeUnionTwo.getText()
										.toString())
								* ((TimerService.getProgress() - 3600) / 900 + 1)) + "");
			}
		}
	}

	@Override
	protected void pause() {
		Log.v("LM", "pause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		Log.v("LM", "onDestroy");
	}

}
