/*
 * Runs the real launch path under Robolectric against BackendServer and checks what the home
 * screen shows. The start helper launches whatever the manifest names as launcher, then waits
 * until the banner has an adapter and no progress dialog is showing, so each check looks at a
 * settled screen. Any backend version, interceptor or location a test changes is put back in
 * finally, so later tests start from the defaults. The pages helper taps each banner page and
 * collects the news the tap opens, and both the banner assertion and the -Dprint output use it.
 */
package com.qualeza.android.bocheke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.NewsEntity;
import com.qualeza.android.bocheke.beans.UpLoadCarParkingInfo;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import backend.BackendServer;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app starts as its users start it: the manifest's launcher activity under BochekeApplication, to the home
 * screen. With -Dprint (README "Start") the start test prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Two requests at once each get their answer: the first waits in its interceptors while the second is answered,
	 * which in one context shared by all requests handed the first the second's released connection.
	 */
	@Test
	public void requestsAtOnceEachGetTheirAnswer() throws Exception {
		Jobs.keepAnswers();
		// getClient returns the one static client, so an interceptor added to its HttpClient also
		// sees the requests sent below through HttpUtils.get.
		DefaultHttpClient http = (DefaultHttpClient) HttpUtils.getClient().getHttpClient();
		CountDownLatch waiting = new CountDownLatch(1);
		HttpRequestInterceptor firstWaits = (request, context) -> {
			// Only the first request through counts the latch down and stalls for one second;
			// every later request passes straight through.
			if (waiting.getCount() > 0) {
				waiting.countDown();
				LockSupport.parkNanos(1000000000L);
			}
		};
		// Index 0 places it ahead of the client's other request interceptors.
		http.addRequestInterceptor(firstWaits, 0);
		try {
			AtomicInteger answers = new AtomicInteger();
			JsonHttpResponseHandler count = new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, org.json.JSONObject response) {
					answers.incrementAndGet();
				}
			};
			HttpUtils.get("http://service.app.example/carlimit", null, count);
			// The second request goes out only once the first is known to be stalled, which makes
			// the two overlap.
			assertTrue(waiting.await(10, TimeUnit.SECONDS));
			HttpUtils.get("http://service.app.example/carlimit", null, count);
			// Passes only when both handlers reach onSuccess; a request that never gets its answer
			// leaves the count at 1.
			Jobs.await(() -> answers.get() == 2);
		} finally {
			// Removing it by class takes this lambda off the static client, so it cannot delay
			// requests in other tests.
			http.removeRequestInterceptorByClass(firstWaits.getClass());
		}
	}

	@Test
	public void startsToHomeWithTheServersNewsInTheBanner() throws Exception {
		Jobs.keepAnswers();
		// 上次未能上传的停车记录, 下次启动时上传
		UpLoadCarParkingInfo record = new UpLoadCarParkingInfo();
		// The record is inserted before onCreate runs again, so the start-up path finds it; the
		// test later waits for the parking_info table to empty.
		record.setCarPaking_id(1);
		record.setCarParking_num("B0123");
		// The record spans from one hour before now up to now, 3600000 ms.
		record.setStartTime(System.currentTimeMillis() - 3600000);
		record.setEndTime(System.currentTimeMillis());
		CommonUtils.insertParkingInfo(record);
		RuntimeEnvironment.getApplication().onCreate();

		MainActivity main = start();
		if (System.getProperty("print") != null) {
			print(main);
		}
		assertEquals("Q泊士", ((TextView) main.findViewById(R.id.title)).getText().toString());
		// Under the default backend version no alert is expected, unlike in the update test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 横幅: 服务器新闻中最早的4条 (HomeFragement 按时间升序取前4条)
		List<String> expected = JSON.parseObject(Files.readString(Path.of("stubs/server/seed.json"))).getJSONArray("news")
				.stream().map(n -> (JSONObject) n).sorted(Comparator.comparingLong(n -> n.getLongValue("modifiedTime")))
				.limit(4).map(n -> n.getString("title")).collect(Collectors.toList());
		// The expected list is built independently from the seed file: items with modifiedTime 5,
		// 1, 3, 9, 7 give the titles of 1, 3, 5 and 7, in that order.
		assertEquals(expected, pages(main).stream().map(NewsEntity::getTitle).collect(Collectors.toList()));

		Jobs.await(() -> DatabaseUtils.queryNumEntries(BochekeApplication.getDataBase(), "parking_info") == 0);
		LocationClient.setLocation(new BDLocation(39.915, 116.404, BDLocation.TypeGpsLocation, "天津市", "天津市和平区"));
		try {
			// Idling the main looper for five seconds lets the location callback set the current
			// city; setLocation(null) in finally clears the fix for other tests.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals("天津市", BochekeApplication.currentCityName);
		} finally {
			LocationClient.setLocation(null);
		}
	}

	@Test
	public void offersTheUpdateWhenTheServerHasANewerVersion() {
		Jobs.keepAnswers();
		String url = "http://download.app.example/files/bocheke-2.0.apk";
		// Raising the newest version to 2 makes start show the update dialog; finally puts version
		// 1 back.
		BackendServer.setNewestVersion(2, "2.0", url, "Q泊士 2.0");
		try {
			MainActivity main = start();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Q泊士 2.0", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling lets the work posted by the click run before the started intent is read,
			// which must be a view of the download link.
			shadowOf(Looper.getMainLooper()).idle();
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		} finally {
			BackendServer.setNewestVersion(1, "1.0", "http://download.app.example/files/bocheke-1.0.apk", "Q泊士 1.0");
		}
	}

	/** Starts the manifest's launcher activity and waits for the banner and for the answer to the update check. */
	private static MainActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Fails here first if the manifest's launcher ever stops being MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Waits for the pager's adapter and for some dialog to have appeared that is not a
		// still-showing BCKDialog, meaning the progress dialog has closed or an alert came up.
		Jobs.await(() -> pager.getAdapter() != null && ShadowDialog.getLatestDialog() != null
				&& !(ShadowDialog.getLatestDialog() instanceof BCKDialog && ShadowDialog.getLatestDialog().isShowing()));
		return main;
	}

	/** The news each banner page opens when tapped. */
	private static List<NewsEntity> pages(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		List<NewsEntity> news = new ArrayList<>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Jumps without smooth scrolling, and the idle lets the pager lay out that page.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				// The child whose left edge equals the scroll offset is the page on screen, and
				// only that child is clicked.
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
					pager.getChildAt(c).performClick();
				}
			}
			// Each tap starts an activity carrying the page's NewsEntity as entity_news; reading
			// the intent also consumes it, so the next page reads its own.
			news.add((NewsEntity) shadowOf(main).getNextStartedActivity().getSerializableExtra("entity_news"));
		}
		return news;
	}

	private static void print(MainActivity main) {
		System.out.println("[screen] " + main.getClass().getSimpleName());
		print(main.getWindow().getDecorView());
		for (NewsEntity n : pages(main)) {
			System.out.println("  banner page: " + n.getTitle() + " (" + n.getBanner() + ")");
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("  dialog: " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() : "none"));
	}

	/** Every text the view tree holds, by id, marking what is not on screen. */
	private static void print(View v) {
		if (v instanceof TextView) {
			// Views with no id print without a name.
			String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + " ";
			System.out.println("  " + id + "\"" + ((TextView) v).getText() + "\"" + (v.isShown() ? "" : " (hidden)"));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
