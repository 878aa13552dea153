/*
 * Counts seconds from a start point in elapsedRealtime, so late ticks cause no drift and
 * wall-clock changes have no effect. A Handler created with the service reruns tick every second
 * while the static counting flag is set. endTimer only clears that flag, and the pending tick then
 * returns without posting again. Starting again sets startTime back by the saved progress, so
 * counting resumes where it stopped.
 */
package com.qualeza.android.bocheke.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.qualeza.android.bocheke.customView.TimerProgressView;

/**
 * 停车计时：startService 开始（或在 endTimer 后继续）计时，每秒更新已停秒数，
 * 刷新目标进度圆环并广播 "update.fate"。计时状态是静态的，界面重建后仍可读取。
 */
public class TimerService extends Service {

	private static final String ACTION_UPDATE_FATE = "update.fate";

	/** 已计时的秒数 */
	private static int progress = 0;
	private static boolean counting = false;
	private static TimerProgressView targetView;

	private final Handler handler = new Handler();
	/** 按当前 progress 折算出的计时起点（elapsedRealtime 毫秒） */
	private long startTime;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!counting) {
				return;
			}
			// The count is recomputed from startTime on every tick, never incremented: 125.4 s
			// after the start gives 125.
			progress = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
			if (targetView != null) {
				targetView.setProgress(progress);
			}
			// setPackage limits the broadcast to receivers in this app.
			sendBroadcast(new Intent(ACTION_UPDATE_FATE).setPackage(getPackageName()));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second startService while counting changes nothing, so progress is not reset.
		if (!counting) {
			counting = true;
			// Resuming at progress 90 puts startTime 90000 ms in the past.
			startTime = SystemClock.elapsedRealtime() - progress * 1000L;
			// Removing any tick still queued from before endTimer keeps two tick loops from
			// running together.
			handler.removeCallbacks(tick);
			handler.postDelayed(tick, 1000);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		counting = false;
		handler.removeCallbacks(tick);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 由它显示进度；界面重建时传入新的 view */
	public static void setTargetView(TimerProgressView view) {
		targetView = view;
		if (view != null) {
			// Pushes the current count at once, so a new view doesn't wait for the next tick.
			view.setProgress(progress);
		}
	}

	/** 已停车的秒数 */
	public static int getProgress() {
		return progress;
	}

	/** 停止计时，保留已计的秒数 */
	public static void endTimer() {
		// The queued tick sees false and stops; the service itself keeps running until it is
		// stopped.
		counting = false;
	}

	/** 计时归零 */
	public static void resetTimer() {
		counting = false;
		progress = 0;
		if (targetView != null) {
			targetView.setProgress(0);
		}
	}
}
