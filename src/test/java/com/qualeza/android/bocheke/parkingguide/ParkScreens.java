/*
 * Helpers shared by the car-park search tests. locate sets the device's fix and restarts the
 * application. openFromHome reaches the search screen through the home button. list, names,
 * openRow and row read or drive that screen's expandable list. settle wraps Jobs.await so the main
 * looper's clock also advances between polls. locate must run before openFromHome, because the
 * screen uses the fix and city list that the restart loads.
 */
package com.qualeza.android.bocheke.parkingguide;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.qualeza.android.bocheke.FindCarCenterFragmentActivity;
import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the car-park search tests share: the device's place, 停哪 opened from home, its list rows. */
public final class ParkScreens {

	/**
	 * Only static helpers, so no instances.
	 */
	private ParkScreens() {
	}

	/**
	 * The app starts with the device at (lat, lon) in the city as Baidu names it ("上海市"); waits until it has the fix
	 * and the server's cities, which it asks for as it starts. Robolectric started it before Jobs kept its answers
	 * (see Jobs.keepAnswers), so it starts again.
	 */
	public static void locate(double lat, double lon, String city, String address) {
		// keepAnswers comes before the restart so the requests the restarted application makes get
		// answered.
		Jobs.keepAnswers();
		LocationClient.setLocation(new BDLocation(lat, lon, BDLocation.TypeGpsLocation, city, address));
		// onCreate runs a second time on the same application object, so it picks up the new
		// location and asks for the cities again.
		RuntimeEnvironment.getApplication().onCreate();
		// The wait ends only when the application's latitude equals (int) (lat * 1e6) and the city
		// list is non-empty. A fix from an earlier test does not satisfy it.
		Jobs.await(() -> BochekeApplication.getApplication().latitude == (int) (lat * 1e6) && !BochekeApplication.getCityList().isEmpty());
	}

	/** Opens 停哪 from home's "guide" button. */
	public static FindCarCenterFragmentActivity openFromHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.guide).performClick();
		// The home button's intent is only recorded by the shadow, so the search screen is built
		// from it here.
		Intent intent = shadowOf(main).getNextStartedActivity();
		FindCarCenterFragmentActivity center = Robolectric.buildActivity(FindCarCenterFragmentActivity.class, intent).setup().get();
		// Returns once the first answer has filled at least one group.
		Jobs.await(() -> list(center).getExpandableListAdapter().getGroupCount() > 0);
		return center;
	}

	public static ExpandableListView list(FindCarCenterFragmentActivity center) {
		return (ExpandableListView) center.findViewById(R.id.el_show_car_area_guide);
	}

	/** The names of the list's rows, top to bottom. */
	public static String names(FindCarCenterFragmentActivity center) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list(center).getExpandableListAdapter().getGroupCount(); i++) {
			// Names are joined by commas with none leading or trailing. An empty list gives "".
			sb.append(sb.length() > 0 ? "," : "").append(((com.qualeza.android.bocheke.beans.CarParkingListItem) list(center).getExpandableListAdapter().getGroup(i)).getName());
		}
		return sb.toString();
	}

	/** Taps the row of group g (scrolled to first): it opens; returns its action row once laid out. */
	public static View openRow(FindCarCenterFragmentActivity center, int g) {
		ExpandableListView list = list(center);
		// Flat positions count child rows too. So when an earlier group is expanded, group g's
		// flat position is larger than g.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
		// setSelection scrolls the group to the top, so its view gets laid out and row() can find
		// it.
		list.setSelection(flat);
		settle(() -> row(list, flat) != null);
		list.performItemClick(row(list, flat), flat, list.getItemIdAtPosition(flat));
		// The tap also scrolls the list to show the opened row, checking once a frame until it can see it. Robolectric
		// runs all due frames at once, so a scroll that cannot get there would never yield: a touch ends it, as a
		// finger put on the list does.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		// The action row is the child laid out at flat + 1. It is known by containing
		// rl_show_car_parks_car.
		settle(() -> row(list, flat + 1) != null && row(list, flat + 1).findViewById(R.id.rl_show_car_parks_car) != null);
		return row(list, flat + 1);
	}

	/** The list's view at this flat position, if laid out. */
	public static View row(ExpandableListView list, int flat) {
		// Child views exist only for visible positions. With the first visible at 3, flat 5 is
		// child 2, and flat 2 gives null.
		int i = flat - list.getFirstVisiblePosition();
		return i >= 0 && i < list.getChildCount() ? list.getChildAt(i) : null;
	}

	/** Like Jobs.await, letting the main looper's clock run too (animations, delayed posts, layout). */
	public static void settle(BooleanSupplier condition) {
		Jobs.await(() -> {
			// Each poll advances the main looper by 100 ms before testing the condition.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}
}
