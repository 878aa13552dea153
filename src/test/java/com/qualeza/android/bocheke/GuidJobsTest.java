/*
 * Drives GuidActivity from two entry points, the park list's guide action and the About screen's
 * address, with a set location and added POIs. Each activity is built from the intent the previous
 * screen actually started, read through its Robolectric shadow, so the tests follow the real
 * hand-offs instead of building intents by hand. The first test checks the marker icon chosen by
 * free spaces and the balloon's details button; the second checks picking a city, a POI search in
 * that city, and the navigation intent.
 */
package com.qualeza.android.bocheke;

import static com.qualeza.android.bocheke.parkingguide.ParkScreens.list;
import static com.qualeza.android.bocheke.parkingguide.ParkScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.city.SelectCityActivity;
import com.qualeza.android.bocheke.parkingguide.ParkScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map screen GuidActivity: a chosen park, a POI search in a chosen city. */
@RunWith(RobolectricTestRunner.class)
public class GuidJobsTest {

	/** From a row's "go there": the park's marker (its icon by free spaces) and balloon; 详情 goes back to its row. */
	@Test
	public void chosenParkShowsItsBalloonAndDetailsOpensItsRow() {
		ParkScreens.locate(31.2320, 121.4750, "上海市", "上海市黄浦区人民大道");
		FindCarCenterFragmentActivity center = ParkScreens.openFromHome();
		// Row 1 is opened before row 0, so the later checks can see that details collapses row 1
		// while row 0 stays open.
		ParkScreens.openRow(center, 1);
		View actions = ParkScreens.openRow(center, 0);
		// The guide action starts GuidActivity with the park in extra hasInfo, and the test builds
		// the map screen from that very intent.
		actions.findViewById(R.id.rl_show_car_parks_guide).performClick();
		Intent there = shadowOf(center).getNextStartedActivity();
		GuidActivity guid = Robolectric.buildActivity(GuidActivity.class, there).setup().get();
		MapView map = (MapView) guid.findViewById(R.id.bmapViews);

		// 人民广场: 600 spaces, never fewer than 150 free
		CarParkingListItem park = (CarParkingListItem) there.getSerializableExtra("hasInfo");
		// This guards the icon assertion below, which expects icon_one_hundred when 100 or more
		// spaces are free.
		assertTrue(park.getRemain() >= 100);
		Marker marker = (Marker) map.getMap().getOverlays().get(0);
		assertEquals(R.drawable.icon_one_hundred, marker.getIcon().getResourceId());
		assertEquals("人民广场地下停车场", ((TextView) guid.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals(park.getRemain() + "", ((TextView) guid.findViewById(R.id.balloon_item_current_parks)).getText().toString());

		// Clicking this park's own marker shows the non-Baidu balloon and hides the Baidu one.
		map.getMap().performMarkerClick(marker);
		assertEquals(View.VISIBLE, guid.findViewById(R.id.ll_no_baidu_popview).getVisibility());
		assertEquals(View.GONE, guid.findViewById(R.id.ll_baidu_popview).getVisibility());

		guid.findViewById(R.id.balloon_xiangqing).performClick();
		// Details finishes GuidActivity; settle then waits for the list to collapse row 1, and row
		// 0 must still be expanded.
		assertTrue(guid.isFinishing());
		settle(() -> !list(center).isGroupExpanded(1));
		assertTrue(list(center).isGroupExpanded(0));

		// with 11-49 free, the marker for fewer than 50
		park.setRemain(30);
		// Built from a copy of the same intent with remain set to 30, so the free count is the
		// only difference.
		GuidActivity few = Robolectric.buildActivity(GuidActivity.class, new Intent(there).putExtra("hasInfo", park)).setup().get();
		assertEquals(R.drawable.icon_ten, ((Marker) ((MapView) few.findViewById(R.id.bmapViews)).getMap().getOverlays().get(0)).getIcon().getResourceId());
	}

	/** A city picked for the search box; a found place's balloon navigates there. Backing out of the picker keeps the city. */
	@Test
	public void searchesPlacesInTheChosenCityAndNavigatesToOne() {
		ParkScreens.locate(39.9152, 116.4672, "北京市", "北京市朝阳区建国门外大街1号");
		ParkScreens.openFromHome();
		// Both places contain 东方明珠 but lie in different cities, so a single match shows that the
		// search stays within the chosen city.
		PoiSearch.addPoi("北京", "东方明珠大酒店", "北京市东城区", new LatLng(39.9, 116.41));
		PoiSearch.addPoi("上海", "东方明珠广播电视塔", "上海市浦东新区世纪大道1号", new LatLng(31.2397, 121.4998));
		GuidActivity guid = fromAboutsAddress();

		guid.findViewById(R.id.city).performClick();
		Intent pick = shadowOf(guid).getNextStartedActivity();
		// Delivering RESULT_CANCELED with no data plays backing out of the picker before the real
		// pick is made.
		shadowOf(guid).receiveResult(pick, Activity.RESULT_CANCELED, null);
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		GridView hot = (GridView) picker.findViewById(R.id.gridview);
		// Waits for the two hot cities to be laid out; picking item 1 returns 上海.
		settle(() -> hot.getChildCount() == 2);
		hot.performItemClick(hot.getChildAt(1), 1, 1);
		// The picker's own result code and intent are handed back to GuidActivity as the system
		// would hand them.
		shadowOf(guid).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("上海", ((TextView) guid.findViewById(R.id.city)).getText().toString());

		((EditText) guid.findViewById(R.id.et_search_near_map)).setText("东方明珠");
		guid.findViewById(R.id.search_near).performClick();
		MapView map = (MapView) guid.findViewById(R.id.bmapViews);
		// With only the tower matching in 上海, exactly one overlay is expected.
		Jobs.await(() -> map.getMap().getOverlays().size() == 1);
		Marker tower = (Marker) map.getMap().getOverlays().get(0);
		assertEquals("东方明珠广播电视塔", tower.getTitle());
		map.getMap().performMarkerClick(tower);
		assertEquals(View.VISIBLE, guid.findViewById(R.id.ll_baidu_popview).getVisibility());
		assertEquals("东方明珠广播电视塔", ((TextView) guid.findViewById(R.id.balloon_item_baidu_title)).getText().toString());

		((ViewGroup) guid.findViewById(R.id.ll_baidu_popview)).getChildAt(1).performClick();
		// The click above, on child 1 of the Baidu balloon, starts navigation carrying the found
		// place's address as end_name and its latitude as end_lat.
		Intent navi = shadowOf(guid).getNextStartedActivity();
		assertEquals(BNavigatorActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals("上海市浦东新区世纪大道1号", navi.getStringExtra("end_name"));
		assertEquals(31.2397, navi.getDoubleExtra("end_lat", 0), 1e-5);
	}

	private static GuidActivity fromAboutsAddress() {
		// Reaches GuidActivity through About's address link, so the second test starts from the
		// intent that screen builds.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.address).performClick();
		return Robolectric.buildActivity(GuidActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
	}
}
