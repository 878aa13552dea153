/*
 * Checks the 停车周边 page of MainActivity under Robolectric: the date, today's car limit and weather
 * from the server, and the paged grid of app tiles with its add and remove flows. openArea must
 * run first in each test; it fills the main and pages fields every helper reads and waits until
 * the pager's adapter has been replaced after the server's app list arrives. Tiles are identified
 * by their name text, with "+" for the add tile, and pages by their first tile. Added and removed
 * apps are saved through CommonUtils, which the tests read back, and the spinner is closed after
 * each test.
 */
package com.qualeza.android.bocheke.parkingarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.qualeza.android.bocheke.AddAppsActivity;
import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.NewsActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.ShowAppActivity;
import com.qualeza.android.bocheke.beans.RecommendAppBean;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 停车周边 from the quick menu: date, car limit, weather and the app grid. */
@RunWith(RobolectricTestRunner.class)
public class AreaJobsTest {

	/**
	 * Set by openArea; every helper below reads these two fields, so they are null until it has
	 * run.
	 */
	private MainActivity main;
	private ViewPager pages;

	@After
	public void closeSpinner() {
		// BCKDialog is closed statically, so whatever it holds outlives the activity and would
		// otherwise carry into the next test.
		BCKDialog.closeDialog();
	}

	/** Opens 停车周边 from the quick menu and waits for the server's app list to rebuild the pages. */
	private void openArea() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the content opens the quick menu; the second child of the menu is the 停车周边
		// entry.
		main.findViewById(R.id.contentView).performClick();
		((ViewGroup) main.findViewById(R.id.menu)).getChildAt(1).performClick();
		pages = (ViewPager) main.findViewById(R.id.vp_apps);
		PagerAdapter first = pages.getAdapter();
		// The pager starts with one adapter; a different instance means the server's list was
		// applied, and a matching child count means every page has been instantiated.
		Jobs.await(() -> pages.getAdapter() != first && pages.getChildCount() == pages.getAdapter().getCount());
	}

	/** The page whose first tile is that app ("+" for the add tile). */
	private GridView page(String firstTile) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			GridView grid = (GridView) pages.getChildAt(i);
			// Comparing tile 0 finds the page; "+" matches a page made only of the add tile.
			if (firstTile.equals(tile(grid, 0))) {
				return grid;
			}
		}
		throw new AssertionError("no page starting with " + firstTile);
	}

	private static View view(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String tile(GridView grid, int position) {
		TextView name = (TextView) view(grid, position).findViewById(R.id.tv_recommend_app_name);
		// The add tile's view has no name TextView, so a missing one reads as "+".
		return name == null ? "+" : name.getText().toString();
	}

	private static List<String> tiles(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(tile(grid, i));
		}
		return names;
	}

	private static void longPress(GridView grid, int position) {
		// Calls the listener directly, with the position as id too, so no touch timing is needed.
		grid.getOnItemLongClickListener().onItemLongClick(grid, view(grid, position), position, position);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the click lets the removal rebuild the pages before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void surroundingsShowTheDayTheServersLimitAndWeatherAndTheAppGrid() throws Exception {
		openArea();
		// The date line uses the app's own formatter on the current time, so the check holds on
		// any day.
		assertEquals(CommonUtils.formatTime4Area(System.currentTimeMillis()), ((TextView) main.findViewById(R.id.today)).getText().toString());

		// the car limit for today's weekday (Sunday reads limitWeek7), "1,6" shown as "1和6"
		TextView limit = (TextView) main.findViewById(R.id.carLimit);
		Jobs.await(() -> limit.getText().length() > 0);
		// DAY_OF_WEEK runs Sunday 1 to Saturday 7; minus one gives Monday 1 to Saturday 6 and
		// Sunday 0, which the next line maps to 7.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		String rule = Jobs.get("http://service.app.example/carlimit").getJSONObject("data").getJSONObject("carLimit").getString("limitWeek" + (day == 0 ? 7 : day));
		// An empty rule shows 不限号 instead.
		assertEquals(rule.isEmpty() ? "不限号" : rule.replace(",", "和"), limit.getText().toString());

		TextView wind = (TextView) main.findViewById(R.id.wind);
		Jobs.await(() -> wind.getText().length() > 0);
		// The same request the page makes, for 北京 and day 0, so the shown values can be compared
		// field by field.
		JSONObject weather = Jobs.get("http://service.app.example/weather", "city", "北京", "day", "0").getJSONObject("data").getJSONObject("weather");
		// Wind joins direction and power with no space; temperature joins the two values with a
		// slash.
		assertEquals(weather.getString("direction1") + weather.getString("power1"), wind.getText().toString());
		assertEquals(weather.getString("humidity"), ((TextView) main.findViewById(R.id.humidity)).getText().toString());
		assertEquals(weather.getString("temperature1") + "/" + weather.getString("temperature2"),
				((TextView) main.findViewById(R.id.temperature)).getText().toString());

		// the built-in 停车政务 opens the news
		GridView grid = page("停车政务");
		assertEquals("[停车政务, +]", tiles(grid).toString());
		grid.performItemClick(view(grid, 0), 0, 0);
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		// Passes whether the cuxiao extra is false or missing, because the default is false.
		assertFalse(news.getBooleanExtra("cuxiao", false));

		// add a server app through AddAppsActivity, which does not offer the built-in one again
		view(grid, 1).performClick();
		// The add tile starts AddAppsActivity for a result, so its Intent is taken from that
		// queue.
		Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
		AddAppsActivity adding = Robolectric.buildActivity(AddAppsActivity.class, add).setup().get();
		GridView choices = (GridView) adding.findViewById(R.id.gv_add_apps);
		// Scans every offered app, failing if the built-in one appears, and remembers where 停车须知
		// is.
		int pick = -1;
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			String name = ((RecommendAppBean) choices.getAdapter().getItem(i)).getAppName();
			assertNotEquals("停车政务", name);
			if ("停车须知".equals(name)) {
				pick = i;
			}
		}
		View choice = choices.getAdapter().getView(pick, null, choices);
		choices.performItemClick(choice, pick, pick);
		// The title's next button finishes with the chosen apps as the result, which is handed
		// back to main by hand.
		adding.getTitleNext().performClick();
		shadowOf(main).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
		grid = page("停车政务");
		assertEquals("[停车政务, 停车须知, +]", tiles(grid).toString());

		// its page opens in ShowAppActivity
		grid.performItemClick(view(grid, 1), 1, 1);
		Intent app = shadowOf(main).getNextStartedActivity();
		ShowAppActivity show = Robolectric.buildActivity(ShowAppActivity.class, app).setup().get();
		assertEquals("停车须知", show.getTitleView().getText().toString());
		// The app's page loads its own address in the web view.
		assertEquals("http://service.app.example/news/1",
				shadowOf((android.webkit.WebView) show.findViewById(R.id.wv_show_news)).getLastLoadedUrl());

		// a long press removes it, for good
		longPress(grid, 1);
		confirm();
		assertEquals("[停车政务, +]", tiles(page("停车政务")).toString());
		// Only the built-in app is left in storage, so the removal is saved, not just hidden.
		assertEquals(1, CommonUtils.getNativeApp().size());
	}

	/** Pages of 9: every app shows, the add tile only at the very end; a long press removes the app it is on, and none on the add tile. */
	@Test
	public void appGridPages() {
		List<RecommendAppBean> device = new ArrayList<RecommendAppBean>();
		for (int i = 0; i < 10; i++) {
			RecommendAppBean bean = new RecommendAppBean();
			bean.setId(100 + i);
			bean.setAppName(i == 0 ? "停车政务" : "app" + i);
			bean.setUrl(i == 0 ? "activity" : "http://service.app.example/news/" + i);
			device.add(bean);
		}
		// Ten apps, the first the built-in one, are stored before the screen opens so the grid is
		// built from them.
		CommonUtils.saveNativeApp(device);
		openArea();
		// Nine per page: the first page holds apps 0 to 8 and no add tile.
		assertEquals("[停车政务, app1, app2, app3, app4, app5, app6, app7, app8]", tiles(page("停车政务")).toString());
		// The tenth app and the add tile share the second page.
		assertEquals("[app9, +]", tiles(page("app9")).toString());

		longPress(page("停车政务"), 0);
		// The built-in tile refuses removal with a toast and opens no dialog.
		assertEquals("停车政务暂不支持删除", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		pages.setCurrentItem(1);
		longPress(page("app9"), 0);
		confirm();
		assertEquals("[停车政务, app1, app2, app3, app4, app5, app6, app7, app8]", tiles(page("停车政务")).toString());
		assertEquals("[+]", tiles(page("+")).toString());
		// Kept to show that a long press on the add tile opens no new dialog.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		pages.setCurrentItem(1);
		longPress(page("+"), 0);
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());

		pages.setCurrentItem(0);
		longPress(page("停车政务"), 3);
		confirm();
		// Removing app3 shifts the rest up; the add tile now fits as the ninth tile, and the
		// second page is no longer needed.
		assertEquals("[停车政务, app1, app2, app4, app5, app6, app7, app8, +]", tiles(page("停车政务")).toString());
	}
}
