/*
 * Runs the parking timer from MainActivity's quick menu against a TimerService built by hand from
 * the start intent the screen sends, moving time forward by idling the main looper. Each test
 * opens the timer panel, starts it with one or two rates, advances the clock and reads the total
 * fee field. reset stops the service and destroys its controller, and the static timer and dialog
 * state is cleared after every test.
 */
package com.qualeza.android.bocheke.timing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.service.TimerService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The parking timer from the quick menu, with TimerService counting on the main looper's clock. */
@RunWith(RobolectricTestRunner.class)
public class TimingJobsTest {

	private MainActivity main;
	private ServiceController<TimerService> service;

	/**
	 * TimerService and BCKDialog keep static state that outlives the test's activity; clearing it
	 * stops the next test from finding a timer already counting.
	 */
	@After
	public void stop() {
		TimerService.resetTimer();
		BCKDialog.closeDialog();
	}

	private void openTimer() {
		// Tapping the content view brings up the quick menu, whose first item opens the timer.
		main.findViewById(R.id.contentView).performClick();
		((ViewGroup) main.findViewById(R.id.menu)).getChildAt(0).performClick();
	}

	private String fee() {
		return ((EditText) main.findViewById(R.id.et_show_fee_total)).getText().toString();
	}

	/** Enters the rates, taps start, and runs the service the tap started. */
	private void start(String rate1, String rate2) {
		((EditText) main.findViewById(R.id.et_input_fee_num)).setText(rate1);
		((EditText) main.findViewById(R.id.et_show_fee_num_two)).setText(rate2);
		main.findViewById(R.id.ib_starttimer).performClick();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the started service, so it is created here and given the start
		// command with flags 0 and start id 1.
		service = Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
	}

	private static void wait(int seconds) {
		// Moves the main looper's clock, the one TimerService counts on, and runs every tick due
		// in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void reset() {
		main.findViewById(R.id.ib_time_reset).performClick();
		// The reset tap must stop the service; destroying the controller then ends the hand-built
		// instance.
		assertEquals(TimerService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void timerStartsFeeGrowsEndsAndResets() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openTimer();
		start("5", "");
		assertEquals(View.GONE, main.findViewById(R.id.ib_starttimer).getVisibility());
		// Right after start, the field shows the rate as typed, without the .0 that later values
		// carry.
		assertEquals("5", fee());
		wait(1000);
		// 1000 s is past 900 s, so the second 15-minute block has started: 2 × 5 = 10.0.
		assertEquals("10.0", fee());

		main.findViewById(R.id.ib_time_end).performClick();
		wait(2000);
		assertEquals("10.0", fee());
		// Once ended, 2000 more seconds change nothing: the fee and the progress stay at the 1000
		// s reached.
		assertEquals(1000, TimerService.getProgress());

		reset();
		assertEquals(0, TimerService.getProgress());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ib_starttimer).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_option_time).getVisibility());
		// Reset leaves the fee field empty, the start button back, and the option row hidden.
		assertEquals("", fee());
	}

	@Test
	public void runningTimerIsShownAgainWhenReopened() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openTimer();
		start("4", "");
		wait(100);
		// back_layout closes the panel; reopening it in the same activity must show the timer
		// still running.
		main.findViewById(R.id.back_layout).performClick();
		openTimer();
		assertEquals(View.GONE, main.findViewById(R.id.ib_starttimer).getVisibility());

		// the app opened anew while the service counts on
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openTimer();
		assertEquals(View.GONE, main.findViewById(R.id.ib_starttimer).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_option_time).getVisibility());
		// At 100 s only the first block has started, so 4.0; after 1000 more seconds, 1100 s is in
		// the second block, so 8.0.
		assertEquals("4.0", fee());
		wait(1000);
		assertEquals("8.0", fee());
	}

	/** Each started 15 minutes costs the first rate in the first hour, then the second rate, or the first again when there is none. */
	@Test
	public void feeForTheFirstHourAndAfter() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openTimer();
		start("6", "4");
		// The block count is elapsed seconds / 900 + 1: 899 s gives 1 block (6.0), 900 s gives 2
		// (12.0), and 3599 s gives 4 (24.0).
		wait(899);
		assertEquals("6.0", fee());
		wait(1);
		assertEquals("12.0", fee());
		wait(2699);
		assertEquals("24.0", fee());
		wait(1);
		// At 3600 s the fifth block starts and is charged the second rate, 4 × 6 + 4 = 28.0; at
		// 4500 s a sixth block gives 32.0.
		assertEquals("28.0", fee());
		wait(900);
		assertEquals("32.0", fee());

		reset();
		// With no second rate, every block costs the first one: at 3600 s there are five blocks, 5
		// × 3.5 = 17.5.
		start("3.5", "");
		wait(3600);
		assertEquals("17.5", fee());
	}
}
