/*
 * Walks from the parks list through the guide map to the navigator, then tests picking points by
 * tapping the map and the button that opens the park's own map. The order of steps matters: the
 * pick type is set before each tap, a confirm acts on the last tapped point, and back clears a
 * pending pick before the next confirm. tap builds an ACTION_UP event and hands it straight to the
 * map controller singleton, and its x and y arrive as E6 longitude and latitude, so the results
 * are read from the route-guide singleton rather than from views.
 */
package com.qualeza.android.bocheke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.navisdk.R.id;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.qualeza.android.bocheke.parkingguide.ParkScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Navigation: CommonUtils.startNavi → BNavigatorActivity → the navigation stand-in's route guide and its pick-point view u. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

	@Test
	public void navigatorPicksAViaOrEndPointOnTheMapAndShowsTheParksMap() {
		// The location is fixed before home opens, so the parks screen is built around that
		// position.
		ParkScreens.locate(31.2320, 121.4750, "上海市", "上海市黄浦区人民大道");
		FindCarCenterFragmentActivity center = ParkScreens.openFromHome();
		ParkScreens.openRow(center, 0).findViewById(R.id.rl_show_car_parks_guide).performClick();
		// Each activity is built from the intent the previous one started, as the system would
		// start it.
		GuidActivity guid = Robolectric.buildActivity(GuidActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		guid.findViewById(R.id.balloon_daohang).performClick();
		Intent intent = shadowOf(guid).getNextStartedActivity();
		assertEquals(BNavigatorActivity.class.getName(), intent.getComponent().getClassName());
		BNavigatorActivity navigator = Robolectric.buildActivity(BNavigatorActivity.class, intent).setup().get();
		ViewGroup guide = (ViewGroup) navigator.findViewById(R.id.fl_navigator);
		// The pop-up is taken to be the guide's last child; a view added to fl_navigator after it
		// would change which view this reads.
		TextView popup = (TextView) guide.getChildAt(guide.getChildCount() - 1);

		// an end point: tapped (the pop-up says what is picked), confirmed
		RGCacheStatus.sPickPointType = 2;
		// 121480000 and 31240000 come back unchanged as the end point's E6 longitude and latitude.
		tap(121480000, 31240000);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals(navigator.getString(com.baidu.navisdk.R.string.nsdk_string_rg_pick_end_point), popup.getText().toString());
		navigator.findViewById(id.btn_confirm_pickpoint).performClick();
		GeoPoint end = com.baidu.navisdk.ui.routeguide.a.b.a().endPoint;
		assertEquals(121480000, end.getLongitudeE6());
		assertEquals(31240000, end.getLatitudeE6());

		// a via point; back leaves picking, so a later confirm adds nothing
		RGCacheStatus.sPickPointType = 1;
		// Counted first, so the checks are relative to whatever via points the singleton already
		// holds.
		int vias = com.baidu.navisdk.ui.routeguide.a.b.a().viaPoints.size();
		tap(121470000, 31230000);
		navigator.findViewById(id.btn_confirm_pickpoint).performClick();
		assertEquals(vias + 1, com.baidu.navisdk.ui.routeguide.a.b.a().viaPoints.size());
		tap(121460000, 31220000);
		// Back after a tap drops the pending pick and hides the pop-up, so the next confirm leaves
		// the via count unchanged.
		navigator.findViewById(id.btn_pickpoint_back).performClick();
		assertEquals(View.GONE, popup.getVisibility());
		navigator.findViewById(id.btn_confirm_pickpoint).performClick();
		assertEquals(vias + 1, com.baidu.navisdk.ui.routeguide.a.b.a().viaPoints.size());

		// the park's own map, without the voice guide
		navigator.findViewById(R.id.btn_navigator_park_map).performClick();
		Intent parkMap = shadowOf(navigator).getNextStartedActivity();
		VoiceMapActivity voiceMap = Robolectric.buildActivity(VoiceMapActivity.class, parkMap).setup().get();
		assertEquals(View.INVISIBLE, voiceMap.findViewById(R.id.iv_voice).getVisibility());
		// getStringExtra returns null when "pic" is absent, so a missing map fails here with an
		// exception rather than an assertion.
		assertFalse(parkMap.getStringExtra("pic").isEmpty());
	}

	private static void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP whose down time and event time are equal, sent to the controller
		// directly rather than through a view.
		BNMapController.getInstance().performSingleTap(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}
}
