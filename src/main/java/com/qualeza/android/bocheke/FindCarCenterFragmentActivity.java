/*
 * Switches between a parking-lot list (GuideFragment in fragment_container) and a map view by
 * toggling the visibility of the two containers, not through fragment transactions. Because of
 * that, the fragment's pause/resume hooks are driven by hand through onHiddenChanged, from page
 * switches and from this activity's onPause/onResume. A shared filter panel publishes through an
 * Observable that both GuideFragment and an observer here receive. A broadcast from the map's
 * detail action switches to the list and forwards its extras as a search broadcast.
 */
package com.qualeza.android.bocheke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.qualeza.android.bocheke.customView.ScreeningConditionsView;
import com.qualeza.android.bocheke.parkingguide.FindCarMapItemPoint;
import com.qualeza.android.bocheke.parkingguide.GuideFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * 停哪：车场列表页（GuideFragment）与车场地图页（FindCarMapItemPoint），共用筛选面板
 */
public class FindCarCenterFragmentActivity extends CustomFragmentActivity {

	/**
	 * Written by launch() and read once in onCreate.
	 */
	private static final String EXTRA_INDEX = "index";
	/** 地图气泡"详情"发出的广播 */
	private static final String CHANGEACTION = "com.changeaction";

	private GuideFragment mGuideFragment;
	private MapView mMapView;
	private FindCarMapItemPoint mItemPoint;
	private ScreeningConditionsView mScreening;
	private View mListPage;
	/**
	 * The page currently shown. showPage compares against it to skip no-op switches, and
	 * onPause/onResume use it to decide whether the list fragment gets paused or resumed.
	 */
	private boolean isListPage;
	/**
	 * True only until the first onResume.
	 */
	private boolean isInit = true;

	/**
	 * @param index 0 车场列表，1 车场地图
	 */
	public static void launch(Context context, int index) {
		Intent intent = new Intent(context, FindCarCenterFragmentActivity.class);
		intent.putExtra(EXTRA_INDEX, index);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_car_center);
		// super.onCreate bound the title views to the base layout. After setContentView swaps in
		// find_car_center they must be looked up again.
		initTitle();
		mListPage = findViewById(R.id.fragment_container);
		mMapView = (MapView) findViewById(R.id.bmapView_find_car);
		mScreening = (ScreeningConditionsView) findViewById(R.id.screening_conditions);

		// 筛选确定后：列表（GuideFragment 为观察者）重新搜索，地图重新筛选车场
		mGuideFragment = new GuideFragment(mScreening.getObservable());
		mScreening.getObservable().addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				mScreening.setVisibility(View.GONE);
				// mItemPoint is read when the notification arrives, not when this observer is
				// created, so its assignment further down in onCreate is seen here.
				mItemPoint.changeParkers();
			}
		});
		// Adds the list fragment once; page switches after this only change container visibility
		// and never remove it.
		replaceFragment(mGuideFragment);
		mItemPoint = new FindCarMapItemPoint(this, mMapView);
		mItemPoint.create();

		findViewById(R.id.tv_find_car_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(0);
			}
		});
		findViewById(R.id.tv_find_car_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(1);
			}
		});
		findViewById(R.id.tv_find_car_screening).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the filter panel. setPageVisible also hides it on every page change.
				mScreening.setVisibility(mScreening.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// A missing extra defaults to 0, the list page, and any other value opens the map. For
		// example, launch(context, 1) gives false here, which shows mMapView and hides
		// fragment_container.
		setPageVisible(getIntent().getIntExtra(EXTRA_INDEX, 0) == 0);
		// Stays registered for the activity's whole life and is unregistered in onDestroy.
		registerReceiver(mChangeReceiver, new IntentFilter(CHANGEACTION));
	}

	/**
	 * 地图气泡"详情"：切到列表页，按该车场所在区域搜索
	 */
	private BroadcastReceiver mChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showPage(0);
			Intent search = new Intent(GuideFragment.SEARCHLISTACTION);
			// Copies every extra of the incoming broadcast into the search broadcast, so
			// GuideFragment receives the same keys the map sent.
			search.putExtras(intent);
			sendBroadcast(search);
		}
	};

	private void showPage(int index) {
		boolean isList = index == 0;
		// A tap on the page already shown does nothing, so the fragment never gets two pause() or
		// two resume() calls in a row.
		if (isList != isListPage) {
			setPageVisible(isList);
			// The fragment is never hidden in the FragmentManager, so this call stands in for that
			// callback: switching to the map passes true (pause), switching to the list passes
			// false (resume).
			mGuideFragment.onHiddenChanged(!isList);
		}
	}

	private void setPageVisible(boolean isList) {
		isListPage = isList;
		mScreening.setVisibility(View.GONE);
		mListPage.setVisibility(isList ? View.VISIBLE : View.GONE);
		mMapView.setVisibility(isList ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 首次显示时列表刚初始化过，之后回到列表页时刷新
		if (isInit) {
			isInit = false;
		} else if (isListPage) {
			mGuideFragment.onHiddenChanged(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the fragment is paused only when the list is the visible page.
		if (isListPage) {
			mGuideFragment.onHiddenChanged(true);
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered and the MapView's onDestroy forwarded by hand, both before
		// super.onDestroy().
		unregisterReceiver(mChangeReceiver);
		mMapView.onDestroy();
		super.onDestroy();
	}
}
