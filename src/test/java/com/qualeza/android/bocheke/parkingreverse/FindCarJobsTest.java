/*
 * Tests finding a parked car from the home screen's find-car menu. The tiles lead to bay-number
 * wheels, QR scans, NFC tags, the offline-maps list and the outdoor map. launch resets the
 * application's statics and builds MainActivity. Helpers such as tile, find, wheels, slide, scan
 * and tag then drive screens inside it. downloadMaps must run before any indoor route, because the
 * route screen refuses bays whose map is absent. Route screens are built straight from intents;
 * showRoute waits for their path, and frame and colour read pixels of the drawn map.
 */
package com.qualeza.android.bocheke.parkingreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qualeza.android.bocheke.Constants;
import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.OuterFindCarActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.UpLoadCarParkingInfo;
import com.qualeza.android.bocheke.bowei.WheelView;
import com.qualeza.android.bocheke.parkingguide.ParkScreens;
import com.qualeza.android.bocheke.searchmap.SearchMapActivity;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.zxing.ZxingActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Finding one's car, reached from the launcher: home "reverse" → the find-car menu. The indoor maps
 * (park 1: floors A0 and A1 joined by lifts) come from the stand-in server through the offline-maps
 * screen; the route screen is drawn into a bitmap to see the path and the dot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindCarJobsTest {

	/**
	 * Wheel ids for the first code. The first wheel picks the letter and the other four pick the
	 * digits.
	 */
	private static final int[] FIRST = { R.id.passw_1, R.id.passw_2, R.id.passw_3, R.id.passw_4, R.id.passw_5 };
	/**
	 * Wheel ids for the second code.
	 */
	private static final int[] SECOND = { R.id.passw_6, R.id.passw_7, R.id.passw_8, R.id.passw_9, R.id.passw_10 };

	/**
	 * The controller stays in a field so tests can deliver new intents to MainActivity or destroy
	 * it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/**
	 * The app keeps its database helper and preferences in statics, which outlive a test's
	 * application: start each test (and leave) with none, and no device position.
	 */
	@After
	public void fresh() {
		// Clearing these fields makes the next getDataBase or preference use open them again for
		// the current application.
		ReflectionHelpers.setStaticField(BochekeApplication.class, "databaseOpenHelper", null);
		ReflectionHelpers.setStaticField(BochekeApplication.class, "database", null);
		ReflectionHelpers.setStaticField(BochekeApplication.class, "sharedPreferences", null);
		// Clears the location the Baidu client reports and the application's own location flags.
		LocationClient.setLocation(null);
		BochekeApplication.isHaveLocation = false;
		BochekeApplication.currentCityName = null;
	}

	@Before
	public void launch() {
		// fresh runs before each test too, so a test starts clean even after a failure left state
		// behind.
		fresh();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private static void idle() {
		// Runs every task due on the main looper now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view with this id on the screen shown (hidden fragments keep theirs). */
	private View find(int id) {
		return find(main.getWindow().getDecorView(), id);
	}

	private static View find(View view, int id) {
		// isShown is false when any ancestor is hidden. Views kept by hidden fragments are
		// therefore skipped even when they share the id.
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		// Depth-first search that returns the first match. A null result fails only where the
		// caller uses it.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Home "reverse", then a tile of the find-car menu. */
	private void tile(int id) {
		// Each step idles so the fragment switch is committed before the next lookup.
		find(R.id.reverse).performClick();
		idle();
		find(id).performClick();
		idle();
	}

	private ListView offlineList() {
		tile(R.id.ll_offline_download);
		ListView list = (ListView) find(R.id.lv_signing);
		// The list is filled from the server, so its adapter is awaited before any row is touched.
		Jobs.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Downloads park 1's map package on the offline-maps screen, then goes back home. */
	private void downloadMaps() {
		ListView list = offlineList();
		// Row 0's button starts the download of that park's package.
		list.getChildAt(0).findViewById(R.id.btn).performClick();
		// The delete button shows only once the download has finished and unpacked.
		Jobs.await(() -> list.getChildAt(0).findViewById(R.id.del_map).getVisibility() == View.VISIBLE);
		// The back press leaves the offline-maps screen so the next tile() starts from home.
		main.onBackPressed();
		idle();
	}

	/**
	 * The letter wheel's index is the letter's distance from 'A', so 'A' selects 0. The four digit
	 * wheels take their digit's value. The code must be one letter and four digits.
	 */
	private void wheels(int[] ids, String code) {
		((WheelView) find(ids[0])).setCurrentItem(code.charAt(0) - 'A');
		for (int i = 1; i < 5; i++) {
			((WheelView) find(ids[i])).setCurrentItem(code.charAt(i) - '0');
		}
	}

	/** Drags the slider's thumb to the right tab and lets go. */
	private void slide() {
		View slider = find(R.id.self_tab);
		long t = SystemClock.uptimeMillis();
		// Down near the thumb, then two moves to x 400. Each move is followed by 100 ms of looper
		// time so the drag animation keeps up.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		for (int i = 0; i < 2; i++) {
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 400, 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Lifting at the right edge finishes the slide, which starts the route if both codes are
		// confirmed.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 5, 0));
	}

	/**
	 * Takes the started intent and checks that it opens the route screen with both codes.
	 */
	private Intent routeStarted(String first, String second) {
		Intent route = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchMapActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(first, route.getStringExtra("start_point"));
		assertEquals(second, route.getStringExtra("end_point"));
		// Both times are set, with the end no earlier than the start.
		assertTrue(route.getLongExtra("start_time", 0) > 0 && route.getLongExtra("end_time", 0) >= route.getLongExtra("start_time", 0));
		return route;
	}

	/**
	 * Builds the intent the route screen reads, so indoor tests can skip the menus and choose the
	 * times.
	 */
	private static Intent route(String first, String second, long startTime, long endTime) {
		return new Intent(RuntimeEnvironment.getApplication(), SearchMapActivity.class).putExtra("start_point", first)
				.putExtra("end_point", second).putExtra("start_time", startTime).putExtra("end_time", endTime);
	}

	/** The route screen once its path is set. */
	private static SearchMapActivity showRoute(Intent intent) {
		SearchMapActivity map = Robolectric.buildActivity(SearchMapActivity.class, intent).setup().get();
		// The path is filled asynchronously after setup, so callers get the screen only once it
		// holds at least one point.
		Jobs.await(() -> !path(map).isEmpty());
		return map;
	}

	private static List<Point> path(SearchMapActivity map) {
		// Reads the map view's private mPoints list by reflection.
		return ReflectionHelpers.getField(map.findViewById(R.id.mapview), "mPoints");
	}

	/** The map view drawn as on screen. */
	private static Bitmap frame(SearchMapActivity map) {
		View view = map.findViewById(R.id.mapview);
		// Draws the view at its laid-out size, which with native graphics gives real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The colour on screen of map-image pixel p, moved by d screen pixels right and down. */
	private static int colour(SearchMapActivity map, Bitmap frame, Point p, int d) {
		float[] m = new float[9];
		((ImageView) map.findViewById(R.id.mapview)).getImageMatrix().getValues(m);
		// The image matrix maps image to screen: m[0] and m[4] scale x and y, and m[2] and m[5]
		// shift them. With scale 2 and shift 10, point (24, 8) lands at (58, 26), plus d on each
		// axis.
		return frame.getPixel((int) (p.x * m[0] + m[2]) + d, (int) (p.y * m[4] + m[5]) + d);
	}

	private static int parkingRecords() {
		// Counts every row in parking_info. The cursor is closed before returning.
		Cursor c = BochekeApplication.getDataBase().query("parking_info", null, null, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Free spaces the server counts at park 1 now. */
	private static int remain() throws Exception {
		// Reads the live free-space count through Jobs.get, so tests compare changes and not fixed
		// values.
		return Jobs.get("http://service.parking.example/parking/prediction/1").getJSONObject("data").getInt("remain");
	}

	@Test
	public void offlineMapsDownloadSeeDeleteAndFilter() {
		// the device's city from the first use: 上海's park with maps
		ParkScreens.locate(31.2320, 121.4750, "上海市", "上海市黄浦区人民大道");
		// With the Shanghai fix, the list holds only the one park in that city.
		ListView list = offlineList();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("陆家嘴金融中心停车场", ((TextView) row.findViewById(R.id.name)).getText().toString());
		row.findViewById(R.id.btn).performClick();
		Jobs.await(() -> row.findViewById(R.id.del_map).getVisibility() == View.VISIBLE);
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
		assertEquals("100%", ((TextView) row.findViewById(R.id.tv_progress)).getText().toString());
		// After unpacking, the mapping data for floor B0 is readable through CommonUtils.
		assertEquals(6, CommonUtils.getParkingIdByParkingCode("B0"));
		assertNotNull(CommonUtils.getParkingMappingData("B0"));
		assertNotNull(CommonUtils.isMultiParking("A0", "A1"));

		row.findViewById(R.id.btn).performClick();
		Intent see = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, see.getAction());
		assertEquals("image/*", see.getType());
		assertTrue(new File(see.getData().getPath()).isFile());

		row.findViewById(R.id.del_map).performClick();
		// The delete asks first. Confirming removes both the mapping data and the image file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(CommonUtils.getParkingMappingData("B0"));
		assertFalse(new File(see.getData().getPath()).exists());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.del_map).getVisibility());

		EditText search = (EditText) find(R.id.et_search_signing);
		// The filter runs as the text changes. "sh" matches no row, while "ljz" matches the one
		// park.
		search.setText("sh");
		Jobs.await(() -> list.getAdapter().getCount() == 0);
		search.setText("ljz");
		Jobs.await(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void offlineMapDownloadFailsAndIsTriedAgain() {
		ListView list = offlineList();
		// the zip can't be saved: a folder stands where it goes
		File zip = new File(Constants.getMapData_Temp_Directory(main), "1.zip");
		// A folder at the zip's path makes saving the download fail.
		zip.mkdirs();
		View row = list.getChildAt(0);
		row.findViewById(R.id.btn).performClick();
		// Two taps in a row must not start a second download or a different result.
		row.findViewById(R.id.btn).performClick();
		Jobs.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		Jobs.await(() -> list.getChildAt(0).findViewById(R.id.btn).getVisibility() == View.VISIBLE);
		// After the failure the progress area is hidden and the download button is shown again.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rl_download).getVisibility());

		// With the folder gone, the retry completes.
		zip.delete();
		list.getChildAt(0).findViewById(R.id.btn).performClick();
		Jobs.await(() -> list.getChildAt(0).findViewById(R.id.del_map).getVisibility() == View.VISIBLE);
	}

	@Test
	public void byBayNumber() {
		downloadMaps();
		tile(R.id.ll_Bowei_search);
		wheels(FIRST, "A0001");
		find(R.id.btn_change_method_first).performClick();
		wheels(SECOND, "A0008");
		find(R.id.btn_change_method_second).performClick();
		// After the second code is confirmed, its button offers to redo the entry.
		assertEquals("重新", ((TextView) find(R.id.btn_change_method_second)).getText().toString());
		slide();
		// The route screen is shown to check that the sent codes produce a path.
		showRoute(routeStarted("A0001", "A0008"));
	}

	@Test
	public void bayCodeEnteredAgainIsNotSearchedUntilConfirmed() {
		// No maps are downloaded here, because only the started intent is checked.
		tile(R.id.ll_Bowei_search);
		wheels(FIRST, "A0001");
		find(R.id.btn_change_method_first).performClick();
		wheels(SECOND, "A0008");
		find(R.id.btn_change_method_second).performClick();
		// Reopening the first code for editing unconfirms it, so the slide starts nothing.
		find(R.id.btn_change_method_first).performClick();
		slide();
		assertNull(shadowOf(main).getNextStartedActivity());
		wheels(FIRST, "A0002");
		find(R.id.btn_change_method_first).performClick();
		// Confirming the first code again reopens the second for editing, so the slide still
		// starts nothing.
		find(R.id.btn_change_method_second).performClick();
		slide();
		assertNull(shadowOf(main).getNextStartedActivity());
		wheels(SECOND, "A0007");
		find(R.id.btn_change_method_second).performClick();
		slide();
		// The route uses only the codes confirmed last.
		routeStarted("A0002", "A0007");
	}

	/** A camera frame (640x480 YUV) showing a QR code of the text. */
	private static byte[] qrFrame(String text) throws Exception {
		// A 200 by 200 module matrix for the text.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// 640 x 480 x 3 / 2 is 460800 bytes: a full luminance plane followed by chroma. Everything
		// starts at 255.
		byte[] yuv = new byte[640 * 480 * 3 / 2];
		Arrays.fill(yuv, (byte) 255);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// Only the luminance plane is written. The code is centred at (220, 140), that is
				// (640 − 200) / 2 and (480 − 200) / 2, with dark modules set to 0.
				yuv[(y + 140) * 640 + x + 220] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		return yuv;
	}

	/** Taps a scan window, shows the scanner a QR code, and hands its answer back. */
	private void scan(int window, String text) throws Exception {
		find(window).performClick();
		// Half a second of looper time lets a delayed start of the scanner run before the request
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		ZxingActivity scanner = Robolectric.buildActivity(ZxingActivity.class, request.intent).setup().get();
		// The scanner's camera is taken by reflection, and one preview frame is fed to its
		// callback.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		shadowOf(camera).invokePreviewCallback(qrFrame(text));
		// A decoded frame must finish the scanner.
		assertTrue(scanner.isFinishing());
		// The scanner's result is handed back to MainActivity by hand. The shadows do not route
		// it.
		shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		idle();
	}

	@Test
	public void byQrCode() throws Exception {
		downloadMaps();
		tile(R.id.ll_zxing_search);
		scan(R.id.rl_zxing_first, "A0001");
		assertEquals("A0001", ((TextView) find(R.id.tv_zxing_result_frist)).getText().toString());
		scan(R.id.rl_zxing_next, "A0008");
		slide();
		showRoute(routeStarted("A0001", "A0008"));
	}

	@Test
	public void qrWindowTappedTwiceOrLeftOpensOneScannerAtMost() {
		tile(R.id.ll_zxing_search);
		find(R.id.rl_zxing_first).performClick();
		find(R.id.rl_zxing_first).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Two quick taps produce exactly one scanner request.
		assertNotNull(shadowOf(main).getNextStartedActivityForResult());
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		find(R.id.rl_zxing_first).performClick();
		// Destroying the page before the delay passes must stop the pending scanner from starting.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	/** A tag holding the text touches the phone while the app is open. */
	private void tag(String text) {
		// One MIME record of type text/plain carries the code's bytes.
		NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", text.getBytes()));
		// newIntent delivers the tag to the running MainActivity the way a discovered NDEF tag
		// would arrive.
		controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message }));
		idle();
	}

	@Test
	public void byNfc() {
		downloadMaps();
		tile(R.id.ll_nfc_search);
		// Tapping the window first selects which code the next tag fills.
		find(R.id.rl_nfc_first).performClick();
		tag("A0001");
		assertEquals("A0001", ((TextView) find(R.id.tv_nfc_result_first)).getText().toString());
		find(R.id.rl_nfc_next).performClick();
		tag("A0008");
		slide();
		showRoute(routeStarted("A0001", "A0008"));
	}

	@Test
	public void indoorRouteOnOneFloor() {
		downloadMaps();
		long now = System.currentTimeMillis();
		// A one-minute stay is enough, since only the path is checked.
		SearchMapActivity map = showRoute(route("A0001", "A0008", now - 60000, now));
		List<Point> path = path(map);
		// from the second code (where one stands, A0008 at cell 4,4) to the car (A0001 at cell 1,0), 16 px cells
		assertEquals(new Point(72, 72), path.get(0));
		assertEquals(new Point(24, 8), path.get(path.size() - 1));
		Bitmap frame = frame(map);
		Point middle = path.get(path.size() / 2);
		// The path is drawn in red, so its middle point must be red on screen.
		assertEquals(Color.RED, colour(map, frame, middle, 0));
		// (8, 72) is the centre of cell (0, 4), which is off this path, so it shows the map's own
		// colour.
		assertEquals(0xFFE8E8E8, colour(map, frame, new Point(8, 72), 0));
		// Sampling 6 px beside a path point finds red only where the dot is drawn.
		assertEquals("dot at its start", Color.RED, colour(map, frame, path.get(1), 6));

		// After one second of looper time the dot has run the whole path.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		frame = frame(map);
		assertEquals("dot at the car", Color.RED, colour(map, frame, path.get(path.size() - 1), 6));
		assertTrue(Color.RED != colour(map, frame, path.get(1), 6));

		// The animation button replays from the start, so the dot is back at the first points at
		// once.
		map.findViewById(R.id.animation).performClick();
		assertEquals("replayed", Color.RED, colour(map, frame(map), path.get(1), 6));
	}

	@Test
	public void indoorRouteThroughTheLift() {
		downloadMaps();
		long now = System.currentTimeMillis();
		SearchMapActivity map = showRoute(route("A1005", "A0008", now - 60000, now));
		TextView toast = (TextView) map.findViewById(R.id.toast);
		TextView button = (TextView) map.findViewById(R.id.animation);
		// on A0 from A0008 to the nearest lift (lift 1 at A0101, cell 0,2)
		assertEquals(new Point(72, 72), path(map).get(0));
		// The first leg ends at lift 1 in cell (0, 2), that is (8, 40).
		assertEquals(new Point(8, 40), path(map).get(path(map).size() - 1));
		assertEquals(View.VISIBLE, toast.getVisibility());
		assertEquals("请坐电梯上-2层", toast.getText().toString());
		assertEquals("出电梯后下一步", button.getText().toString());

		// The next-step button switches to floor A1, keeping the lift cell as the new start.
		button.performClick();
		// on A1 from the same lift (A1101, cell 0,2) to the car (A1005, cell 1,4)
		Jobs.await(() -> path(map).get(0).equals(new Point(8, 40)) && path(map).get(path(map).size() - 1).equals(new Point(24, 72)));
		assertEquals(View.GONE, toast.getVisibility());
		assertEquals("开始", button.getText().toString());

		// A further tap starts over on A0, so the first leg and its toast come back.
		button.performClick();
		Jobs.await(() -> path(map).get(0).equals(new Point(72, 72)));
		assertEquals(View.VISIBLE, toast.getVisibility());
	}

	@Test
	public void indoorRouteWithinOneCell() throws Exception {
		downloadMaps();
		// a map whose bays 001 and 002 lie in one 16 px cell
		File coordinates = new File(CommonUtils.getParkingMappingData("A0").get("parking_mapping"));
		Files.write(coordinates.toPath(), "{\"001\":{\"x\":24,\"y\":8},\"002\":{\"x\":20,\"y\":4}}".getBytes());
		long now = System.currentTimeMillis();
		SearchMapActivity map = showRoute(route("A0001", "A0002", now - 60000, now));
		// When start and end share a cell, the path holds one point.
		assertEquals(1, path(map).size());
		assertEquals("dot on its only point", Color.RED, colour(map, frame(map), path(map).get(0), 6));
	}

	@Test
	public void codesAndMapsAreChecked() {
		// Without downloaded maps the route screen shows a toast and finishes.
		SearchMapActivity noMap = Robolectric.buildActivity(SearchMapActivity.class, route("A0001", "A0008", 1, 2)).setup().get();
		assertEquals("没有此车场地图请下载", ShadowToast.getTextOfLatestToast());
		assertTrue(noMap.isFinishing());

		downloadMaps();
		// Each second code is refused: a bay not in the map, the same bay as the first, and a
		// floor with no lift to A0.
		for (String second : new String[] { "A0099", "A0001", "B0002" }) {
			ShadowToast.reset();
			SearchMapActivity refused = Robolectric.buildActivity(SearchMapActivity.class, route("A0001", second, 1, 2)).setup().get();
			assertEquals("泊车号有误", ShadowToast.getTextOfLatestToast());
			assertTrue(refused.isFinishing());
		}

		// floors that no lift joins
		tile(R.id.ll_Bowei_search);
		// Through the menu, the same floor check refuses the slide before any route starts.
		wheels(FIRST, "A0001");
		find(R.id.btn_change_method_first).performClick();
		wheels(SECOND, "B0002");
		find(R.id.btn_change_method_second).performClick();
		slide();
		assertEquals("泊车号有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.onBackPressed();
		idle();
		find(R.id.ll_nfc_search).performClick();
		idle();
		find(R.id.rl_nfc_first).performClick();
		// A tag text that is not a bay code is refused at the slide, with its own toast.
		tag("hello");
		find(R.id.rl_nfc_next).performClick();
		tag("A0001");
		slide();
		assertEquals("NFC数值有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void parkingRecordIsUploadedAndRemovedOnceAccepted() throws Exception {
		downloadMaps();
		// The count is read before the route so the upload's effect can be measured.
		int before = remain();
		long now = System.currentTimeMillis();
		// The stay runs from an hour ago to an hour ahead. Showing the route saves the record and
		// sends it.
		showRoute(route("A0001", "A0008", now - 3600000, now + 3600000));
		// A record is deleted only after the server accepts it, so the table empties.
		Jobs.await(() -> parkingRecords() == 0);
		assertEquals("the server counts the parked car", before - 1, remain());

		UpLoadCarParkingInfo unknownPark = new UpLoadCarParkingInfo();
		// Park id 999 matches no park, so the server does not accept this record.
		unknownPark.setCarPaking_id(999);
		unknownPark.setCarParking_num("A0001");
		unknownPark.setStartTime(now);
		unknownPark.setEndTime(now + 60000);
		CommonUtils.insertParkingInfo(unknownPark);
		ShadowLog.clear();
		CommonUtils.UpLoadParkingInfo();
		// The upload is asynchronous, so the log line for its response is awaited before counting.
		Jobs.await(() -> ShadowLog.getLogsForTag("bck").stream().anyMatch(l -> l.msg.contains("upload response")));
		// The refused record stays in the table for a later try.
		assertEquals("kept to send again", 1, parkingRecords());
	}

	@Test
	public void outdoorSavedCarThenRouteFromTheUser() {
		LocationClient.setLocation(new BDLocation(39.9152, 116.4672, BDLocation.TypeGpsLocation, "北京市", "建国门外大街1号"));
		// Six seconds of looper time pass after each fix, so the app takes it in before the next
		// fix replaces it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		LocationClient.setLocation(new BDLocation(39.9100, 116.4600, BDLocation.TypeGpsLocation, "北京市", "建国门外大街"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		tile(R.id.ll_road_search);
		// The outdoor screen is built from the intent the road-search tile started.
		OuterFindCarActivity outer = Robolectric.buildActivity(OuterFindCarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		BaiduMap map = ((com.baidu.mapapi.map.MapView) outer.findViewById(R.id.bmapView_outer_find_car)).getMap();
		// The second child of rl_outer_zhuandong is the button that steps through the outdoor
		// screen.
		View step = ((ViewGroup) outer.findViewById(R.id.rl_outer_zhuandong)).getChildAt(1);

		step.performClick();
		// The first step puts a marker at the saved car position, the earlier fix, and centres the
		// map on it.
		LatLng car = ((Marker) map.getOverlays().get(0)).getPosition();
		assertEquals(39.9152, car.latitude, 1e-6);
		assertEquals(116.4672, car.longitude, 1e-6);
		assertEquals(39.9152, map.getMapStatus().target.latitude, 1e-6);

		// The second step draws a route line from the current fix to the car.
		step.performClick();
		idle();
		Polyline line = null;
		// The last Polyline among the overlays is kept. If there is none, line stays null and the
		// next check fails.
		for (Overlay o : map.getOverlays()) {
			line = o instanceof Polyline ? (Polyline) o : line;
		}
		assertNotNull(line);
		assertEquals(39.9100, line.getPoints().get(0).latitude, 1e-6);
		assertEquals(39.9152, line.getPoints().get(line.getPoints().size() - 1).latitude, 1e-6);

		// opened again before the next fix saves the car's position anew
		OuterFindCarActivity again = Robolectric.buildActivity(OuterFindCarActivity.class).setup().get();
		((ViewGroup) again.findViewById(R.id.rl_outer_zhuandong)).getChildAt(1).performClick();
		// A fresh screen opened before any new fix has no saved car, so the step shows a toast and
		// adds no marker.
		assertEquals("暂无爱车位置，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(((com.baidu.mapapi.map.MapView) again.findViewById(R.id.bmapView_outer_find_car)).getMap().getOverlays().isEmpty());
	}
}
