/*
 * Stand-in for the Baidu Navi SDK's BaiduNaviManager. initEngine reports, through the main looper,
 * init start and success, and the key check refuses (status 1): there is no key here.
 * launchNavigator hands the app a Bundle with the two points ("start_lon", "start_lat",
 * "start_name", "end_lon", "end_lat", "end_name") through onJumpToNavigator.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static final BaiduNaviManager sInstance = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return sInstance;
	}

	public void initEngine(Activity activity, String sdcardRootPath,
			final BNaviEngineManager.NaviEngineInitListener initListener, final LBSAuthManagerListener authListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				initListener.engineInitStart();
				initListener.engineInitSuccess();
				authListener.onAuthResult(1, "无有效的key");
			}
		});
	}

	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int calcMode, boolean real,
			int strategy, OnStartNavigationListener listener) {
		// calcMode, real and strategy are never read, and no route is planned before the listener
		// is called.
		Bundle params = new Bundle();
		params.putDouble("start_lon", start.longitude);
		params.putDouble("start_lat", start.latitude);
		params.putString("start_name", start.name);
		params.putDouble("end_lon", end.longitude);
		params.putDouble("end_lat", end.latitude);
		params.putString("end_name", end.name);
		listener.onJumpToNavigator(params);
	}
}
