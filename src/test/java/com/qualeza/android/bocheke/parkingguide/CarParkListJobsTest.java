/*
 * Exercises 停哪's car-park list in FindCarCenterFragmentActivity under Robolectric: opening on the
 * device's city, paging when dragged to its end, searches by name and by district and CBD, and the
 * filter panel acting on both the list and the map's markers. ParkScreens fixes the location,
 * opens the screen from home and reads the list, while Jobs.sent counts requests so a test can
 * tell how many pages were asked for. drag feeds the list a real touch sequence, and settle lets
 * layout and the map catch up before a condition is checked. parks reads the marker names back
 * from the map's overlays.
 */
package com.qualeza.android.bocheke.parkingguide;

import static com.qualeza.android.bocheke.parkingguide.ParkScreens.list;
import static com.qualeza.android.bocheke.parkingguide.ParkScreens.names;
import static com.qualeza.android.bocheke.parkingguide.ParkScreens.settle;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.qualeza.android.bocheke.FindCarCenterFragmentActivity;
import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 停哪's car-park list (GuideFragment in FindCarCenterFragmentActivity), from home's "guide", against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CarParkListJobsTest {

	@Test
	public void opensOnTheDeviceCityNearestFirstAndLoadsMoreAtTheEnd() {
		ParkScreens.locate(31.2320, 121.4750, "上海市", "上海市黄浦区人民大道");
		FindCarCenterFragmentActivity center = ParkScreens.openFromHome();

		// the first visit: the app fetched the cities as it started
		assertEquals("上海", ((TextView) center.findViewById(R.id.tv_select_city)).getText().toString());
		// the server answers 陆家嘴, 东方明珠, 人民广场; the device stands at 人民广场
		assertEquals("人民广场地下停车场,东方明珠停车场,陆家嘴金融中心停车场", names(center));

		// a row opened, so the list runs off the screen, then dragged to its end: the next page is asked for, once
		// however often the list reports its end before the answer
		ExpandableListView list = list(center);
		ParkScreens.openRow(center, 0);
		// Baseline request count; every later page count is measured from here.
		int sent = Jobs.sent;
		// Starts 4 px above the bottom edge so the touch lands inside the list, and moves to the
		// top to scroll to the end.
		drag(list, list.getHeight() - 4, 0);
		assertEquals(sent + 1, Jobs.sent);
		settle(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// The empty page adds nothing: the three parks stay.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());

		// a new search (the name cleared): back to its top and down to its end, its next page is asked for again
		center.findViewById(R.id.delete_guide).performClick();
		// The cleared name sends the second request, a fresh first page of the same three parks.
		Jobs.await(() -> Jobs.sent == sent + 2 && list.getExpandableListAdapter().getGroupCount() == 3);
		// Down first to return to the top, then up to the end again; a new search must allow one
		// more page request, three since the baseline.
		drag(list, 0, list.getHeight() - 4);
		drag(list, list.getHeight() - 4, 0);
		assertEquals(sent + 3, Jobs.sent);
	}

	@Test
	public void searchesByNameAndByDistrictAndCbd() {
		ParkScreens.locate(39.9152, 116.4672, "北京市", "北京市朝阳区建国门外大街1号");
		FindCarCenterFragmentActivity center = ParkScreens.openFromHome();
		// The first page for this 北京 location holds five parks.
		assertEquals(5, list(center).getExpandableListAdapter().getGroupCount());

		((EditText) center.findViewById(R.id.et_input_address_guide)).setText("三里屯");
		center.findViewById(R.id.search_guide).performClick();
		Jobs.await(() -> "三里屯太古里北区停车场".equals(names(center)));
		center.findViewById(R.id.delete_guide).performClick();
		Jobs.await(() -> list(center).getExpandableListAdapter().getGroupCount() == 5);

		// the panel: 朝阳区 comes chosen with its CBDs; a CBD lists its parks
		center.findViewById(R.id.district).performClick();
		ListView districts = (ListView) center.findViewById(R.id.district_list);
		ListView cbds = (ListView) center.findViewById(R.id.cbd_list);
		// The CBD list fills for the district that comes chosen, with two entries.
		Jobs.await(() -> cbds.getAdapter().getCount() == 2);
		assertEquals(3, districts.getAdapter().getCount());
		// Waits for layout so the child views exist for performItemClick.
		settle(() -> cbds.getChildCount() == 2);
		// The id comes from the list itself, so the handler sees what a real tap would give.
		cbds.performItemClick(cbds.getChildAt(0), 0, cbds.getItemIdAtPosition(0));
		Jobs.await(() -> "国贸中心停车场,国贸商城地下停车场".equals(names(center)));
		assertEquals(View.GONE, center.findViewById(R.id.district_layout).getVisibility());

		center.findViewById(R.id.district).performClick();
		settle(() -> districts.getChildCount() == 3);
		// The second district reloads the CBDs down to one, 中关村.
		districts.performItemClick(districts.getChildAt(1), 1, districts.getItemIdAtPosition(1));
		Jobs.await(() -> cbds.getAdapter().getCount() == 1);
		settle(() -> cbds.getChildCount() == 1);
		assertEquals("中关村", ((TextView) cbds.getChildAt(0).findViewById(R.id.cbdName)).getText().toString());
		cbds.performItemClick(cbds.getChildAt(0), 0, cbds.getItemIdAtPosition(0));
		Jobs.await(() -> "中关村广场停车场".equals(names(center)));
	}

	/** The filter panel offers the server's properties; the list asks the server, the map's park layer filters itself. */
	@Test
	public void filterPanelNarrowsTheListAndTheMapByPropertyAndPrice() {
		ParkScreens.locate(39.9152, 116.4672, "北京市", "北京市朝阳区建国门外大街1号");
		FindCarCenterFragmentActivity center = ParkScreens.openFromHome();
		MapView map = (MapView) center.findViewById(R.id.bmapView_find_car);
		center.findViewById(R.id.tv_find_car_map).performClick();
		// The map tab is settled once two overlays are shown and no child view remains on the map.
		settle(() -> map.getMap().getOverlays().size() == 2 && map.getChildCount() == 0);
		map.getMap().animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
		// At zoom 17 the map shows eight park markers.
		settle(() -> parks(map).size() == 8 && map.getChildCount() == 0);

		center.findViewById(R.id.tv_find_car_screening).performClick();
		LinearLayout properties = (LinearLayout) center.findViewById(R.id.screening_conditions_view_properties);
		// The properties come from the server; the panel fills with four check boxes.
		Jobs.await(() -> properties.getChildCount() == 4);
		assertEquals("充电桩", ((CheckBox) properties.getChildAt(3)).getText().toString());
		// 室内 and 充电桩, not next to each other in "1,3,4,"
		((CheckBox) properties.getChildAt(0)).setChecked(true);
		((CheckBox) properties.getChildAt(3)).setChecked(true);
		center.findViewById(R.id.screening_conditions_view_ok).performClick();
		// The list is filtered by the server: two parks have both properties.
		Jobs.await(() -> "国贸中心停车场,中关村广场停车场".equals(names(center)));
		settle(() -> map.getChildCount() == 0 && parks(map).size() == 3);
		// The map filters its own layer, so it shows three parks while the list shows two.
		assertEquals("[中关村广场停车场, 国贸中心停车场, 陆家嘴金融中心停车场]", parks(map).toString());

		// a price range: by day the day price counts, by night the night price (国贸中心 10/5, 中关村 8/3, 陆家嘴 15/5)
		center.findViewById(R.id.tv_find_car_screening).performClick();
		((EditText) center.findViewById(R.id.screening_conditions_view_start)).setText("9");
		((EditText) center.findViewById(R.id.screening_conditions_view_end)).setText("12");
		center.findViewById(R.id.screening_conditions_view_ok).performClick();
		Calendar now = Calendar.getInstance();
		// Day is 07:01 to 20:59, hours 7 to 20 except 07:00 exactly; with the 9–12 range only
		// 国贸中心's day price 10 fits, while by night the prices 5, 3 and 5 are all below 9, leaving
		// nothing.
		boolean day = now.get(Calendar.HOUR_OF_DAY) > 6 && now.get(Calendar.HOUR_OF_DAY) < 21
				&& !(now.get(Calendar.HOUR_OF_DAY) == 7 && now.get(Calendar.MINUTE) == 0);
		String expected = day ? "[国贸中心停车场]" : "[]";
		settle(() -> map.getChildCount() == 0 && parks(map).toString().equals(expected));
		Jobs.await(() -> names(center).equals(day ? "国贸中心停车场" : ""));
	}

	/** A finger dragged over the list from one height to another, then lifted. */
	private static void drag(ExpandableListView list, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 20; i++) {
			// Twenty steps 10 ms apart spread the distance evenly; on a list 400 px high, from 396
			// to 0 moves 19.8 px a step.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * (to - from) / 20, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, to, 0));
		// An always-true condition, just to let the scroll and any load it starts run.
		settle(() -> true);
	}

	/** The names of the park markers on the map, sorted. */
	static List<String> parks(MapView map) {
		List<String> names = new ArrayList<String>();
		for (Overlay o : map.getMap().getOverlays()) {
			// Only markers carrying extra info count as parks; other overlays and plain markers
			// are skipped.
			if (o instanceof Marker && ((Marker) o).getExtraInfo() != null) {
				names.add(((Marker) o).getExtraInfo().getString("name"));
			}
		}
		// Sorted so the comparison does not depend on the order the markers were added.
		Collections.sort(names);
		return names;
	}
}
