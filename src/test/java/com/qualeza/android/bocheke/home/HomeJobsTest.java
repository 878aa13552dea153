/*
 * Tests the home screen as a user reaches it: the banner opens a news page, the promotions and
 * news lists open items and contact actions, the about screen routes to the company, a failed
 * account lookup is reported, and the title-bar back steps back through every screen. Each started
 * activity is rebuilt from the intent the previous one recorded, so a chain of screens runs
 * without the system. page fetches a URL over the network to check what was loaded. assertRouteTo
 * builds the guide map from an address intent and checks both ends of the planned polyline.
 */
package com.qualeza.android.bocheke.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.GuidActivity;
import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.NewsActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.ShowNewsActivity;
import com.qualeza.android.bocheke.beans.NewsEntity;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parkingguide.ParkScreens;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Home (banner, promotions, about) and the main activity's title-bar back, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@After
	public void closeSpinner() {
		// Runs after every test, whether it passed or failed, so a spinner a test left open is
		// closed before the next test starts.
		BCKDialog.closeDialog();
	}

	private static String page(String url) throws Exception {
		// With the \A delimiter, next() returns the whole stream as one token; an empty body
		// throws NoSuchElementException.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static TextView title(MainActivity main) {
		return (TextView) main.findViewById(R.id.title);
	}

	@Test
	public void bannerTapLoadsThatNewsPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// The banner fills only after the news answer arrives; clicking earlier would find no
		// page.
		Jobs.await(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowNewsActivity.class.getName(), intent.getComponent().getClassName());
		NewsEntity entity = (NewsEntity) intent.getSerializableExtra("entity_news");
		ShowNewsActivity show = Robolectric.buildActivity(ShowNewsActivity.class, intent).setup().get();
		// The page's URL is taken from the web view's last load rather than from the intent.
		String url = shadowOf((android.webkit.WebView) show.findViewById(R.id.wv_show_news)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/news/" + entity.getId()));
		// The page, fetched over the network, must carry the title of the entity the banner sent.
		assertTrue(page(url).contains(entity.getTitle()));
	}

	@Test
	public void promotionsOpenTheirPagesAndTheFooterLeadsToTheCompany() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On home this view opens the promotions list, marked by the cuxiao extra.
		main.findViewById(R.id.back_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("cuxiao", false));
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		ListView list = (ListView) news.findViewById(R.id.list);
		Jobs.await(() -> list.getAdapter().getCount() > 0);

		// Rows are rendered straight from the adapter with no convertView, so a row exists without
		// a layout pass.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.img).performClick();
		NewsEntity first = (NewsEntity) shadowOf(news).getNextStartedActivity().getSerializableExtra("entity_news");
		assertEquals(((TextView) row.findViewById(R.id.img_title)).getText(), first.getTitle());
		ViewGroup more = (ViewGroup) row.findViewById(R.id.moreView);
		// Each extra line under a row's first item opens its own news entity, whose title matches
		// that line.
		for (int i = 0; i < more.getChildCount(); i++) {
			more.getChildAt(i).performClick();
			NewsEntity line = (NewsEntity) shadowOf(news).getNextStartedActivity().getSerializableExtra("entity_news");
			assertEquals(((TextView) more.getChildAt(i).findViewById(R.id.title)).getText(), line.getTitle());
		}

		news.findViewById(R.id.tel).performClick();
		assertEquals("tel:010-55501234", shadowOf(news).getNextStartedActivity().getDataString());
		news.findViewById(R.id.email).performClick();
		assertEquals("feedback@parking-service.example",
				shadowOf(news).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		news.findViewById(R.id.address).performClick();
		// The address entry plans a route, and assertRouteTo checks where it ends.
		assertRouteTo(shadowOf(news).getNextStartedActivity(), 39.937113, 116.460999);
	}

	/** The news list from the 停车政务 tile: one row a day, every news item in one of them (the server's run into a new year). */
	@Test
	public void newsAreGroupedByDay() throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.list);
		Jobs.await(() -> list.getAdapter().getCount() > 0);
		// The total is taken from the server's own list, fetched through the app's client, to
		// compare with what the screen shows.
		int total = Jobs.get("http://api.parking-service.example/news").getJSONObject("data")
				.getJSONObject("paging").getJSONArray("list").length();
		Set<String> days = new HashSet<String>();
		int shown = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The first six characters of the time label serve as the day key; a repeated key
			// would mean two rows for one day.
			String day = ((TextView) row.findViewById(R.id.time)).getText().toString().substring(0, 6);
			assertTrue(days.add(day));
			ViewGroup more = (ViewGroup) row.findViewById(R.id.moreView);
			row.findViewById(R.id.img).performClick();
			// j starts at -1, so the image clicked before the loop counts as the row's first item;
			// from j = 0 each extra line is clicked.
			for (int j = -1; j < more.getChildCount(); j++) {
				if (j >= 0) {
					more.getChildAt(j).performClick();
				}
				NewsEntity entity = (NewsEntity) shadowOf(news).getNextStartedActivity().getSerializableExtra("entity_news");
				// Each item's own time, formatted the same way, must give its row's day, so no
				// item sits under the wrong day.
				assertEquals(day, CommonUtils.formatTime4News(entity.getModifiedTime()).substring(0, 6));
				shown++;
			}
		}
		// Together with the unique days, equal counts mean every server item appears in exactly
		// one row.
		assertEquals(total, shown);
	}

	@Test
	public void aboutCallsMailsAndRoutesToTheCompany() {
		ParkScreens.locate(39.9152, 116.4672, "北京市", "北京市朝阳区建国门外大街1号");
		// then the fixes fail (no network): the last position stays
		LocationClient.setLocation(new BDLocation(4.9E-324, 4.9E-324, BDLocation.TypeNetWorkException, null, null));
		// Five seconds of looper time let the pending location callbacks run before home is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.next_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

		about.findViewById(R.id.tel).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-55550100", call.getDataString());
		about.findViewById(R.id.email).performClick();
		assertEquals("contact@company.example",
				shadowOf(about).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		about.findViewById(R.id.address).performClick();
		// The first point of the route lies within 1e-6 of the earlier good fix's latitude, so the
		// failed fixes did not move the start.
		assertEquals(39.9152, assertRouteTo(shadowOf(about).getNextStartedActivity(), 39.937113, 116.460999).latitude, 1e-6);
		// the device finds itself again, for the tests after
		LocationClient.setLocation(new BDLocation(39.9152, 116.4672, BDLocation.TypeGpsLocation, "北京市", "北京市朝阳区建国门外大街1号"));
	}

	/** 我的 in the quick menu when the server fails: the spinner goes and the failure is told. */
	@Test
	public void accountLookupFailureIsReported() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The failure is armed after home is set up, so it applies to the lookup that the menu
		// item sends.
		BackendServer.fail("/user/signin");
		// Tapping contentView opens the quick menu, whose fourth child is 我的.
		main.findViewById(R.id.contentView).performClick();
		((ViewGroup) main.findViewById(R.id.menu)).getChildAt(3).performClick();
		Jobs.await(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
		// The spinner must also be dismissed on failure, not only on success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The route map planned from the address's intent runs from where the device is to the company; its start. */
	private static LatLng assertRouteTo(Intent intent, double lat, double lon) {
		assertEquals(GuidActivity.class.getName(), intent.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(GuidActivity.class, intent).setup().get();
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.bmapViews)).getMap().getOverlays();
		// The route is planned asynchronously, so the overlays are polled until a Polyline
		// appears.
		Jobs.await(() -> overlays.stream().anyMatch(o -> o instanceof Polyline));
		Polyline route = (Polyline) overlays.stream().filter(o -> o instanceof Polyline).findFirst().get();
		// The application keeps its position in E6, so dividing by 1e6 gives degrees to compare
		// with the route's first point.
		assertEquals(BochekeApplication.getApplication().latitude / 1e6, route.getPoints().get(0).latitude, 1e-6);
		LatLng end = route.getPoints().get(route.getPoints().size() - 1);
		assertEquals(lat, end.latitude, 1e-6);
		assertEquals(lon, end.longitude, 1e-6);
		// The start is returned so a caller can compare it with a known position.
		return route.getPoints().get(0);
	}

	/** Back in the title bar: the find-car screens step back to 车呢, every other screen to home; home's hardware back leaves. */
	@Test
	public void titleBackOnEveryScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View back = main.findViewById(R.id.back_layout);
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.menu);
		// Each of the first three quick-menu entries changes the title, and back restores the home
		// title.
		for (int item = 0; item < 3; item++) {
			main.findViewById(R.id.contentView).performClick();
			menu.getChildAt(item).performClick();
			assertFalse("Q泊士".equals(title(main).getText().toString()));
			back.performClick();
			assertEquals("Q泊士", title(main).getText().toString());
		}
		// The same check for the three home tiles.
		for (int id : new int[] { R.id.pay, R.id.order, R.id.reverse }) {
			main.findViewById(id).performClick();
			assertFalse("Q泊士".equals(title(main).getText().toString()));
			back.performClick();
			assertEquals("Q泊士", title(main).getText().toString());
		}
		// The reverse screen's three search screens step back to it rather than to home.
		main.findViewById(R.id.reverse).performClick();
		String reverse = title(main).getText().toString();
		for (int id : new int[] { R.id.ll_zxing_search, R.id.ll_Bowei_search, R.id.ll_nfc_search }) {
			main.findViewById(id).performClick();
			assertFalse(reverse.equals(title(main).getText().toString()));
			back.performClick();
			assertEquals(reverse, title(main).getText().toString());
		}
		// A further back from the reverse screen reaches home; only then does the hardware back
		// finish the activity.
		back.performClick();
		assertEquals("Q泊士", title(main).getText().toString());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
