/*
 * Drives the car-park map screen under Robolectric. openMap sets the device's position, opens the
 * search screen from home and switches to its map. Each test then taps markers or changes the
 * zoom, and reads the result back through layer and marker. layer reduces the overlays to one
 * "KIND:count" string, so a single assertion checks both the layer and its size. Taps and zooms
 * reload the overlays asynchronously, so every check after a change waits with ParkScreens.settle
 * and does not assert at once.
 */
package com.qualeza.android.bocheke.parkingguide;

import static com.qualeza.android.bocheke.parkingguide.ParkScreens.list;
import static com.qualeza.android.bocheke.parkingguide.ParkScreens.names;
import static com.qualeza.android.bocheke.parkingguide.ParkScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.qualeza.android.bocheke.BNavigatorActivity;
import com.qualeza.android.bocheke.FindCarCenterFragmentActivity;
import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** 停哪's car-park map page (FindCarMapItemPoint): layers by zoom from the server, a park's balloon. */
@RunWith(RobolectricTestRunner.class)
public class CarParkMapJobsTest {

	@Test
	public void tapsGoFromCitiesToCbdsToParksWhoseBalloonShowsItsListOrNavigates() {
		FindCarCenterFragmentActivity center = openMap();
		MapView map = (MapView) center.findViewById(R.id.bmapView_find_car);
		// The map starts with the two city markers that openMap already waited for.
		assertEquals("CITY:2", layer(map));

		// 北京's bubble: zoomed in on it, the CBDs
		map.getMap().performMarkerClick(marker(map, 39.915, 116.404));
		// A child count of 0 means the map shows no balloon view. The new layer only arrives after
		// the zoom animation, so settle must let the looper clock run.
		settle(() -> map.getChildCount() == 0 && "CBD:6".equals(layer(map)));
		// A city tap zooms to 13.5, centred on the city. That zoom falls inside the CBD band that
		// zoomBandsChooseTheLayer checks.
		assertEquals(13.5f, map.getMap().getMapStatus().zoom, 0);
		assertEquals(39.915, map.getMap().getMapStatus().target.latitude, 0);

		// 国贸's bubble: the parks
		map.getMap().performMarkerClick(marker(map, 39.915, 116.467));
		settle(() -> map.getChildCount() == 0 && "PARK:8".equals(layer(map)));
		// A CBD tap zooms to 16.5, the lowest zoom of the park band.
		assertEquals(16.5f, map.getMap().getMapStatus().zoom, 0);
		// Park markers carry no title, so the park is found by the name kept in its extra info. If
		// no marker matches, guomao stays null and the tap below fails.
		Marker guomao = null;
		for (Overlay o : map.getMap().getOverlays()) {
			if ("国贸中心停车场".equals(((Marker) o).getExtraInfo().getString("name"))) {
				guomao = (Marker) o;
			}
		}
		map.getMap().performMarkerClick(guomao);
		// The balloon is the map view's only child view, so one child means it is open.
		assertEquals(1, map.getChildCount());
		assertEquals("国贸中心停车场", ((TextView) center.findViewById(R.id.balloon_item_title_find)).getText().toString());
		assertEquals("白天:10.0/小时 夜间:5.0/小时", ((TextView) center.findViewById(R.id.balloon_item_fee_find)).getText().toString());
		// The remaining-spaces text must equal the count carried by the marker itself. The test
		// compares against the marker and not against a fixed number.
		assertEquals(guomao.getExtraInfo().getInt("remain") + "", ((TextView) center.findViewById(R.id.balloon_item_current_parks_find)).getText().toString());

		center.findViewById(R.id.balloon_daohang_find).performClick();
		// getNextStartedActivity takes the intent out of the shadow's queue, so a later check sees
		// only newer starts.
		Intent navi = shadowOf(center).getNextStartedActivity();
		assertEquals(BNavigatorActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals("国贸中心停车场", navi.getStringExtra("end_name"));
		// The destination latitude is the park's own, which matches the fix given in openMap to
		// within 1e-5.
		assertEquals(39.9152, navi.getDoubleExtra("end_lat", 0), 1e-5);

		// 详情: the list page (shown again, it reloads), then that park searched in its CBD, its row opened
		center.findViewById(R.id.balloon_xiangqing_find).performClick();
		// The list page fills from the server, so the group count is polled until the reload gives
		// five parks again.
		Jobs.await(() -> list(center).getExpandableListAdapter().getGroupCount() == 5);
		assertEquals(View.VISIBLE, center.findViewById(R.id.fragment_container).getVisibility());
		assertEquals("国贸中心停车场", ((EditText) center.findViewById(R.id.et_input_address_guide)).getText().toString());
		// The search box is filled with the park's name, which narrows the list to that one park,
		// and its row must end up expanded as group 0.
		settle(() -> "国贸中心停车场".equals(names(center)) && list(center).isGroupExpanded(0));
	}

	/**
	 * City layer to 10.5, CBDs above 13 and below 15.5, parks from 16.5; the zooms between keep what is shown. A
	 * park's balloon goes with the parks.
	 */
	@Test
	public void zoomBandsChooseTheLayer() {
		FindCarCenterFragmentActivity center = openMap();
		MapView map = (MapView) center.findViewById(R.id.bmapView_find_car);
		// Zoom 12 lies above the city band (up to 10.5) and below the CBD band (above 13), so what
		// is shown stays the city layer.
		zoom(map, 12);
		assertEquals("CITY:2", layer(map));
		// Zoom 13.1 is just above 13, so the CBD layer loads and any balloon is cleared.
		zoom(map, 13.1f);
		settle(() -> layer(map).startsWith("CBD:") && map.getChildCount() == 0);
		// Zoom 16 lies between 15.5 and 16.5, a gap that keeps the CBD layer.
		zoom(map, 16);
		assertTrue(layer(map).startsWith("CBD:"));
		zoom(map, 16.5f);
		settle(() -> layer(map).startsWith("PARK:") && map.getChildCount() == 0);
		// Any park marker opens a balloon. The return to 10.5 below must remove it again, which
		// settle checks as a child count of 0.
		map.getMap().performMarkerClick((Marker) map.getMap().getOverlays().get(0));
		assertEquals(1, map.getChildCount());
		// Zoom 13 is not above 13, so it is in no band and the park layer stays.
		zoom(map, 13);
		assertTrue(layer(map).startsWith("PARK:"));
		zoom(map, 10.5f);
		settle(() -> layer(map).startsWith("CITY:") && map.getChildCount() == 0);
		assertEquals("CITY:2", layer(map));
	}

	/**
	 * Puts the device at a fixed Beijing position, opens the search screen from home and taps its
	 * map tab. It returns only once two city markers are drawn and no balloon is shown, the
	 * starting state both tests assume.
	 */
	private static FindCarCenterFragmentActivity openMap() {
		ParkScreens.locate(39.9152, 116.4672, "北京市", "北京市朝阳区建国门外大街1号");
		FindCarCenterFragmentActivity center = ParkScreens.openFromHome();
		center.findViewById(R.id.tv_find_car_map).performClick();
		MapView map = (MapView) center.findViewById(R.id.bmapView_find_car);
		settle(() -> map.getMap().getOverlays().size() == 2 && map.getChildCount() == 0);
		return center;
	}

	private static void zoom(MapView map, float zoom) {
		map.getMap().animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
		// animateMapStatus does its work on the main looper. Idling one second lets the animation
		// and the zoom-change handling finish before the caller checks the layer.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** What the map shows: the layer (the markers' titles, a park's none) and how many markers. */
	private static String layer(MapView map) {
		// On a map with no overlays, kind stays empty and the result is ":0".
		String kind = "";
		for (Overlay o : map.getMap().getOverlays()) {
			// Each pass overwrites kind, so the last overlay decides it. Untitled markers count as
			// parks.
			kind = ((Marker) o).getTitle() == null ? "PARK" : ((Marker) o).getTitle();
		}
		return kind + ":" + map.getMap().getOverlays().size();
	}

	/** The marker at this place. */
	private static Marker marker(MapView map, double lat, double lon) {
		for (Overlay o : map.getMap().getOverlays()) {
			// Coordinates are compared exactly, so callers must pass the marker's position digit
			// for digit.
			if (((Marker) o).getPosition().latitude == lat && ((Marker) o).getPosition().longitude == lon) {
				return (Marker) o;
			}
		}
		throw new AssertionError("no marker at " + lat + "," + lon);
	}
}
