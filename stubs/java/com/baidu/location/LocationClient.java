/*
 * Stand-in for the Baidu Location SDK's LocationClient: the device's position. It reports nothing
 * until a run sets a fix with LocationClient.setLocation(new BDLocation(...)); from start() on it
 * looks every scan span (through the main looper) and hands the fix, if any, to each listener.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static BDLocation sLocation;

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			BDLocation location = sLocation;
			if (location != null) {
				for (BDLocationListener listener : mListeners) {
					listener.onReceiveLocation(location);
				}
			}
			// Any positive span repeats here; the Baidu SDK locates only once for spans under 1000
			// ms.
			if (mOption.scanSpan > 0) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	/**
	 * Ignores the context.
	 */
	public LocationClient(Context context) {
	}

	/** The device's position from now on; null for none. */
	public static void setLocation(BDLocation location) {
		sLocation = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mScan);
		}
	}
}
