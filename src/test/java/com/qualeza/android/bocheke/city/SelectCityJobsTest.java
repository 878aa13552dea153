/*
 * Opens the city picker from the parks list with the device placed at a fixed location, and checks
 * the list built from the server's cities, the hot-city grid, the side bar's jumps and the filter
 * box. Choosing a hot city returns a result that is fed back into the parks screen, which then
 * shows the city's districts and, for a district's CBD, its parks. Views are read through settle
 * or Jobs.await, because layout, filtering and loading finish only after the looper runs.
 * cityNames renders every adapter row itself, so it also sees rows that are off screen.
 */
package com.qualeza.android.bocheke.city;

import static com.qualeza.android.bocheke.parkingguide.ParkScreens.names;
import static com.qualeza.android.bocheke.parkingguide.ParkScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeza.android.bocheke.FindCarCenterFragmentActivity;
import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.CityBean;
import com.qualeza.android.bocheke.parkingguide.ParkScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The city picker (SelectCityActivity) as 停哪's list opens it: the server's cities, hot cities, side bar, filter box. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityJobsTest {

	@Test
	public void picksAHotCityForTheList() {
		FindCarCenterFragmentActivity center = openAtGuomao();
		center.findViewById(R.id.city_lay).performClick();
		Intent pick = shadowOf(center).getNextStartedActivity();
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.city_select_list_view);
		// Two cities, sorted by pinyin, so B comes before S.
		assertEquals("北京,上海", cityNames(cities));

		GridView hot = (GridView) picker.findViewById(R.id.gridview);
		// The grid's cells exist only after layout, so clicking earlier would find no child.
		settle(() -> hot.getChildCount() == 2);
		// Position 1 is the second hot city; its CityBean comes back in the result under
		// city_bean.
		hot.performItemClick(hot.getChildAt(1), 1, 1);
		// The picker uses its own request code as its result code.
		assertEquals(SelectCityActivity.CITY_REQUEST_CODE, shadowOf(picker).getResultCode());
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals(66, ((CityBean) chosen.getSerializableExtra("city_bean")).getId());

		// back on the list: the city and its districts; its CBD 陆家嘴 lists its parks
		shadowOf(center).receiveResult(pick, shadowOf(picker).getResultCode(), chosen);
		assertEquals("上海", ((TextView) center.findViewById(R.id.tv_select_city)).getText().toString());
		center.findViewById(R.id.district).performClick();
		ListView cbds = (ListView) center.findViewById(R.id.cbd_list);
		settle(() -> cbds.getChildCount() == 1);
		assertEquals("陆家嘴", ((TextView) cbds.getChildAt(0).findViewById(R.id.cbdName)).getText().toString());
		cbds.performItemClick(cbds.getChildAt(0), 0, cbds.getItemIdAtPosition(0));
		// Parks load over the network, so the list is polled until it names both parks in this
		// order.
		Jobs.await(() -> "东方明珠停车场,陆家嘴金融中心停车场".equals(names(center)));
	}

	/**
	 * On a short screen the side bar's letter scrolls the list to that letter's first city (its sections are upper
	 * case, the cities' pinyin lower case), "热" back to the hot cities; the filter box matches pinyin initials or the
	 * name's start.
	 */
	@Test
	@Config(qualifiers = "h180dp")
	public void sideBarJumpsToItsSectionAndTheFilterBoxNarrows() {
		// Only the side effects are needed, namely the location and the opened parks screen; this
		// picker is built without an intent.
		openAtGuomao();
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.city_select_list_view);
		SideBar bar = (SideBar) picker.findViewById(R.id.sidebar);
		TextView letter = (TextView) picker.findViewById(R.id.dialog);
		// The hot-city header makes the list wrap its adapter, so the sort adapter is the inner
		// one.
		SortAdatper adapter = (SortAdatper) ((HeaderViewListAdapter) cities.getAdapter()).getWrappedAdapter();
		// Sections are matched against upper-case letters, so 'S' finds 上海 at row 1, and '热',
		// which has no city, gives -1.
		assertEquals(1, adapter.getPositionForSection('S'));
		assertEquals(-1, adapter.getPositionForSection('热'));
		// its letters: 热, B, S; the list: the hot cities, 北京, 上海
		touch(bar, 2.5f / 3);
		assertEquals("S", letter.getText().toString());
		// A jump to S scrolls past the first row, and 热 scrolls back to the top.
		settle(() -> cities.getFirstVisiblePosition() > 0);
		touch(bar, 0.5f / 3);
		settle(() -> cities.getFirstVisiblePosition() == 0);

		EditText box = (EditText) picker.findViewById(R.id.city_select_eidt_text);
		// "sh" matches 上海 by its pinyin initials; while the box holds text the side bar is hidden.
		box.setText("sh");
		settle(() -> "上海".equals(cityNames(cities)));
		assertEquals(View.GONE, bar.getVisibility());
		box.setText("北");
		settle(() -> "北京".equals(cityNames(cities)));
		box.setText("bj");
		settle(() -> "北京".equals(cityNames(cities)));
		// "jing" lies inside 北京's pinyin but is neither its start nor its initials, so nothing
		// matches.
		box.setText("jing");
		settle(() -> "".equals(cityNames(cities)));
		box.setText("");
		settle(() -> "北京,上海".equals(cityNames(cities)));
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	private static FindCarCenterFragmentActivity openAtGuomao() {
		ParkScreens.locate(39.9152, 116.4672, "北京市", "北京市朝阳区建国门外大街1号");
		return ParkScreens.openFromHome();
	}

	/** The cities the list shows (the adapter's rows, without the hot-city header). */
	private static String cityNames(ListView cities) {
		// getView with a null convertView inflates a fresh row for each position, so rows past the
		// visible area are counted too.
		SortAdatper adapter = (SortAdatper) ((HeaderViewListAdapter) cities.getAdapter()).getWrappedAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, cities);
			// Names are joined by commas with no spaces, and an empty adapter gives an empty
			// string.
			sb.append(sb.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.city_select_name)).getText());
		}
		return sb.toString();
	}

	/** A finger put down on the side bar at this share of its height, then lifted. */
	private static void touch(SideBar bar, float at) {
		// The bar must be laid out first; at height 0 every touch would land at y 0, the first
		// letter.
		settle(() -> bar.getHeight() > 0);
		long t = SystemClock.uptimeMillis();
		// Down and up at one point, with x at 1 so the touch stays inside the bar's left edge.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * at, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, bar.getHeight() * at, 0));
	}
}
