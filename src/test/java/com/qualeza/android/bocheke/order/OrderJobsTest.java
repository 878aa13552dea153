/*
 * Drives the car-park reservation screens end to end under Robolectric: the home order menu, the
 * park picker SelectOrderCarActivity, the order form OrderCarActivity with its stay list and
 * date-time wheels, and the status screen OrderCarStateActivity. Each test builds the activities
 * itself, passes Intents and results between them through Robolectric shadows, and waits on
 * background loads with Jobs.await. ParkScreens.locate fixes the device's position and city before
 * a picker opens. Jobs.signIn, bindPhone and bindPlate must run before the order menu leads to the
 * form instead of to login. The clock is set to real time before each test and the default time
 * zone is restored after it, because the wheels and the fee checks depend on both.
 */
package com.qualeza.android.bocheke.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.city.SelectCityActivity;
import com.qualeza.android.bocheke.parkingguide.ParkScreens;

import backend.BackendServer;

import java.util.Calendar;
import java.util.TimeZone;

import net.simonvt.numberpicker.view.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reserving a car park, reached from home "order" (OrderMethodsFragment), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Captured when the test instance is built, before any test changes the default zone;
	 * tooEarlyEntryTimeIsMovedOn replaces the default, and tearDown puts this one back so later
	 * tests see the original zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** The device's clock: Robolectric's starts in 1970, and the pickers read the date from it. */
	@Before
	public void setUp() {
		// assertHalfAnHourOn compares the wheels against System.currentTimeMillis(), so the device
		// clock must agree with the real one or every half-hour check would be off by decades.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Opens home "order" and taps one of its two entries; returns the Intent it started. */
	private static Intent tapOrderMenu(int entry) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clears any activities queued while MainActivity set itself up, so the Intent returned
		// below is the one the menu entry started.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.order).performClick();
		// Runs the main looper so the menu opened by the order button is in place before its entry
		// is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(entry).performClick();
		// The entry may start its activity only after background work, so this polls until one is
		// queued; getNextStartedActivity then removes it from the queue.
		Jobs.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	private static SelectOrderCarActivity openPicker() {
		SelectOrderCarActivity select = Robolectric.buildActivity(SelectOrderCarActivity.class).setup().get();
		// The adapter also counts the load-more footer, so a count above one means at least one
		// park has arrived.
		Jobs.await(() -> parks(select).getAdapter().getCount() > 1);
		return select;
	}

	private static ListView parks(Activity select) {
		return (ListView) select.findViewById(R.id.el_show_car_area_guide_select);
	}

	/** The names in the picker's list (the load-more footer left out). */
	private static String names(Activity select) {
		StringBuilder names = new StringBuilder();
		// Stops one short of the count because the last adapter item is the footer; with only the
		// footer loaded the result is empty.
		for (int i = 0; i < parks(select).getAdapter().getCount() - 1; i++) {
			// Joins with commas, so two parks give "A,B"; every item before the footer is cast to
			// CarParkingListItem.
			names.append(names.length() == 0 ? "" : ",").append(((CarParkingListItem) parks(select).getAdapter().getItem(i)).getName());
		}
		return names.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static NumberPicker picker(Activity activity, int id) {
		return (NumberPicker) activity.findViewById(id);
	}

	private static String pickedTime(Activity order) {
		// Month, day, hour and minute are zero-padded to two digits, matching the entry-time text
		// that reserveACarPark reads from the status row.
		return String.format("%d-%02d-%02d %02d:%02d", picker(order, R.id.year).getValue(), picker(order, R.id.month).getValue(),
				picker(order, R.id.day).getValue(), picker(order, R.id.hour).getValue(), picker(order, R.id.fen).getValue());
	}

	/** Taps a row of the stay list (1小时 … 常停) once it shows. */
	private static void chooseStay(Activity order, int position) {
		order.findViewById(R.id.rl_order_car_stop_time).performClick();
		// The tap shows the stay list; idling lets it lay out so getChildAt returns a real row.
		shadowOf(Looper.getMainLooper()).idle();
		ListView stays = (ListView) order.findViewById(R.id.lv_stop_time);
		// The position is passed as both position and id; 1 selects the second row, which
		// reserveACarPark expects to read 2小时.
		stays.performItemClick(stays.getChildAt(position), position, position);
	}

	/** Books a park as its row in the car-park list does (through the gate, with "parkItem"). */
	private static void book(long pid, String name) {
		CarParkingListItem item = new CarParkingListItem();
		item.setId(pid);
		item.setName(name);
		// Only id and name are set, and the order button is pressed without choosing a stay or a
		// time, so the form books whatever defaults it opens with.
		OrderCarActivity order = Robolectric.buildActivity(OrderCarActivity.class,
				new Intent().putExtra("parkItem", item)).setup().get();
		order.findViewById(R.id.btn_order).performClick();
		// The form finishing is taken as the booking being answered; the status test then expects
		// one reservation per call.
		Jobs.await(order::isFinishing);
	}

	@Test
	public void reserveACarPark() {
		// Before signing in, the reservation entry leads to LoginActivity instead of the form.
		assertEquals(LoginActivity.class.getName(), tapOrderMenu(R.id.order_car).getComponent().getClassName());

		ParkScreens.locate(39.9381, 116.4567, "北京市", "北京市朝阳区三里屯路11号");
		Jobs.signIn();
		Jobs.bindPhone();
		Jobs.bindPlate();
		// Signed in with phone and plate bound, the same entry now starts OrderCarActivity, and
		// its Intent is reused to build the form.
		Intent gate = tapOrderMenu(R.id.order_car);
		assertEquals(OrderCarActivity.class.getName(), gate.getComponent().getClassName());
		OrderCarActivity order = Robolectric.buildActivity(OrderCarActivity.class, gate).setup().get();

		order.findViewById(R.id.rl_order_car_address).performClick();
		// The address row starts the picker; its Intent is kept because receiveResult matches the
		// result to it.
		Intent pick = shadowOf(order).getNextStartedActivity();
		SelectOrderCarActivity select = Robolectric.buildActivity(SelectOrderCarActivity.class, pick).setup().get();
		Jobs.await(() -> parks(select).getAdapter().getCount() > 1);
		// Position 0 is the nearest park to the located device; a null view is enough for the item
		// click.
		parks(select).performItemClick(null, 0, 0);
		// Robolectric does not carry results between activities, so the picker's result is
		// delivered to the form by hand.
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("三里屯太古里北区停车场", text(order, R.id.tv_order_car_address_tag));

		chooseStay(order, 1);
		assertEquals("2小时", text(order, R.id.tv_order_car_time_stop));
		// Read before ordering: the wheels' default entry time is what the status row must show
		// later.
		String from = pickedTime(order);
		order.findViewById(R.id.btn_order).performClick();
		// Booking is answered asynchronously; success is recognised by its toast, after which the
		// form is already finishing.
		Jobs.await(() -> "预定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(order.isFinishing());

		// the server keeps it: the status screen lists it with its entry time
		OrderCarStateActivity state = Robolectric.buildActivity(OrderCarStateActivity.class).setup().get();
		ListView list = (ListView) state.findViewById(R.id.list);
		Jobs.await(() -> list.getAdapter().getCount() == 1);
		// getView with a null convertView inflates a fresh row, so its texts can be read without
		// the list being laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("三里屯太古里北区停车场", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(from, ((TextView) row.findViewById(R.id.time)).getText().toString());
	}

	@Test
	public void chooseTheCarParkOpensOnTheDevicesCityNearestFirst() {
		ParkScreens.locate(31.2318, 121.4752, "上海市", "上海市黄浦区人民大道");
		SelectOrderCarActivity select = openPicker();
		assertEquals("上海", text(select, R.id.tv_select_city_select));
		// only signed parks (东方明珠 is not), the one the device stands at first
		assertEquals("人民广场地下停车场,陆家嘴金融中心停车场", names(select));

		// Position 1 is the second signed park; the picker sets its result as soon as the row is
		// clicked.
		parks(select).performItemClick(null, 1, 0);
		Intent chosen = shadowOf(select).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("陆家嘴金融中心停车场", chosen.getStringExtra("name"));
		// The pid comes back as a String extra while the prices are floats; the float asserts use
		// a delta of 0, so the values must match exactly.
		assertEquals("6", chosen.getStringExtra("pid"));
		assertEquals(15f, chosen.getFloatExtra("dayPrice", 0), 0);
		assertEquals(5f, chosen.getFloatExtra("nightPrice", 0), 0);
	}

	@Test
	public void searchByNameAndLoadMore() {
		ParkScreens.locate(39.9838, 116.3175, "北京市", "北京市海淀区中关村大街15号");
		SelectOrderCarActivity select = openPicker();
		assertEquals("中关村广场停车场,三里屯太古里北区停车场,国贸中心停车场", names(select));

		((TextView) select.findViewById(R.id.et_input_address_guide_select)).setText("国贸");
		select.findViewById(R.id.search_guide_select).performClick();
		// The search replaces the list instead of appending to it, so only the single match
		// remains.
		Jobs.await(() -> "国贸中心停车场".equals(names(select)));

		// the list reports a drag that reaches its end: the next page is asked for, and there is none
		select.onScrollStateChanged(parks(select), android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// onScroll(view, first visible, visible count, total count): two items of two are visible,
		// so the footer is on screen and the list counts as at its end.
		select.onScroll(parks(select), 0, 2, 2);
		Jobs.await(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// The empty page leaves the list exactly as it was.
		assertEquals("国贸中心停车场", names(select));

		select.findViewById(R.id.delete_guide_select).performClick();
		// Clearing the name searches again: three parks plus the footer make a count of 4.
		Jobs.await(() -> parks(select).getAdapter().getCount() == 4);
	}

	/** With a keyboard, the arrow keys go down to the list's end and Enter picks the last park, not the footer. */
	@Test
	public void keyboardPicksTheLastPark() {
		ParkScreens.locate(39.9838, 116.3175, "北京市", "北京市海淀区中关村大街15号");
		SelectOrderCarActivity select = openPicker();
		// The list needs focus for the key events to move its selection.
		parks(select).requestFocus();
		// Each key is sent as a down then an up event, as a real press gives; three downs reach
		// the end of three parks and the footer, and Enter must still yield the last park.
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
			parks(select).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			parks(select).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("国贸中心停车场", shadowOf(select).getResultIntent().getStringExtra("name"));
	}

	/** A drag while the first page loads (the footer the last row) asks for no second page before it. */
	@Test
	public void dragWhileTheFirstPageLoads() {
		ParkScreens.locate(39.9838, 116.3175, "北京市", "北京市海淀区中关村大街15号");
		// Stops short of postCreate and visible, and unlike openPicker nothing waits, so the drag
		// arrives while the first page is still loading.
		SelectOrderCarActivity select = Robolectric.buildActivity(SelectOrderCarActivity.class).create().start().resume().get();
		select.onScrollStateChanged(parks(select), android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// One visible item out of one is only the footer, so the list reports its end before any
		// park has arrived.
		select.onScroll(parks(select), 0, 1, 1);
		long later = System.currentTimeMillis() + 2000;
		// Waits two seconds of real time, long enough for a second-page request, had one been
		// sent, to come back with its toast.
		Jobs.await(() -> System.currentTimeMillis() > later);
		assertEquals("中关村广场停车场,三里屯太古里北区停车场,国贸中心停车场", names(select));
		// No toast at all was shown: neither the no-more-data message nor any other.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cityPickerDistrictAndCbdLists() {
		ParkScreens.locate(31.2318, 121.4752, "上海市", "上海市黄浦区人民大道");
		SelectOrderCarActivity select = openPicker();

		// The city row starts SelectCityActivity; its Intent is kept to deliver the result back.
		select.findViewById(R.id.city_lay_select).performClick();
		Intent cities = shadowOf(select).getNextStartedActivity();
		SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, cities).setup().get();
		// the cities the app fetched as it started, 停哪 never opened
		assertFalse(city.isFinishing());
		GridView hot = (GridView) city.findViewById(R.id.gridview);
		// Item 0 of the hot-city grid, which the assertion below expects to be 北京.
		hot.performItemClick(null, 0, 0);
		// Result code and Intent are whatever the city screen set, passed on by hand because
		// Robolectric does not.
		shadowOf(select).receiveResult(cities, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("北京", text(select, R.id.tv_select_city_select));
		ListView districts = (ListView) select.findViewById(R.id.district_list);
		ListView cbds = (ListView) select.findViewById(R.id.cbd_list);
		// the new city's districts load while the user reaches for the panel
		Jobs.await(() -> districts.getAdapter().getCount() == 3 && cbds.getAdapter().getCount() == 2);

		select.findViewById(R.id.district).performClick();
		assertEquals(View.VISIBLE, select.findViewById(R.id.district_layout).getVisibility());
		// Choosing the second district reloads the CBD list; the id comes from the adapter so the
		// handler sees the row's real item id.
		districts.performItemClick(null, 1, districts.getAdapter().getItemId(1));
		Jobs.await(() -> cbds.getAdapter().getCount() == 1);
		cbds.performItemClick(null, 0, cbds.getAdapter().getItemId(0));
		// Choosing a CBD closes the panel and narrows the parks to that CBD.
		assertEquals(View.GONE, select.findViewById(R.id.district_layout).getVisibility());
		Jobs.await(() -> "中关村广场停车场".equals(names(select)));
	}

	@Test
	public void reservationStatusTabsAndCancel() {
		Jobs.signIn();
		book(1, "国贸中心停车场");
		book(3, "三里屯太古里北区停车场");
		// The status screen is opened through the order menu's state entry, so that entry is
		// checked as well.
		OrderCarStateActivity state = Robolectric.buildActivity(OrderCarStateActivity.class, tapOrderMenu(R.id.order_car_state)).setup().get();
		ListView list = (ListView) state.findViewById(R.id.list);
		Jobs.await(() -> list.getAdapter().getCount() == 2);

		// the driver arrives at 三里屯: its reservation is VERIFIED, and cancelling it is refused
		int sanlitun = "三里屯太古里北区停车场".equals(row(list, 0)) ? 0 : 1;
		// Kept to show that tapping the refused cancel opens no new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The row's adapter item id is passed to BackendServer as the reservation to verify.
		assertTrue(BackendServer.verifyReservation(list.getAdapter().getItemId(sanlitun)));
		// After verification the lay2 tab lists only the 三里屯 reservation.
		state.findViewById(R.id.lay2).performClick();
		Jobs.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("三里屯太古里北区停车场", row(list, 0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_cancel_order).performClick();
		// A verified reservation is refused with a toast, before any confirmation dialog.
		assertEquals("订单已确认，要想取消请联系客服", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// a NEW one is cancelled after the confirmation, and moves to the CANCELED tab
		state.findViewById(R.id.lay1).performClick();
		Jobs.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("国贸中心停车场", row(list, 0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_cancel_order).performClick();
		// Cancelling a new reservation goes through the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for both the toast and the row leaving this tab, since the list reloads after the
		// server answers.
		Jobs.await(() -> "取消预定成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 0);
		state.findViewById(R.id.lay3).performClick();
		Jobs.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("国贸中心停车场", row(list, 0));
		// On the cancelled tab the cancel icon is hidden but keeps its space: INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_cancel_order).getVisibility());
	}

	private static String row(ListView list, int position) {
		// Inflates a fresh row for the position and reads its name text.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	/** Day price 07–21, night price 21–07, by the quarter hour; more than 4 hours is a week. */
	@Test
	public void feeForDayNightAndLongStays() {
		CarParkingListItem item = new CarParkingListItem();
		item.setId(1);
		item.setName("国贸中心停车场");
		item.setDayPrice(10);
		item.setNightPrice(5);
		OrderCarActivity order = Robolectric.buildActivity(OrderCarActivity.class, new Intent().putExtra("parkItem", item)).setup().get();
		// The stay defaults to one hour: 10:00–11:00 lies in the day band, 1 h × 10 = 10.0.
		assertEquals("10.0", fee(order, 10, 0));
		// 22:00 and 03:30 both fall in the night band, 1 h × 5 = 5.0.
		assertEquals("5.0", fee(order, 22, 0));
		assertEquals("5.0", fee(order, 3, 30));
		chooseStay(order, 2);
		// Row 2 is a three-hour stay: 19:00–22:00 is 2 h of day and 1 h of night, 20 + 5 = 25.0.
		assertEquals("25.0", fee(order, 19, 0));
		// 19:30–22:30 splits 1.5 h on each side, 15 + 7.5 = 22.5, so half hours are charged at
		// their share of the price.
		assertEquals("22.5", fee(order, 19, 30));
		// 05:00–08:00 is 2 h of night and 1 h of day, 10 + 10 = 20.0.
		assertEquals("20.0", fee(order, 5, 0));
		chooseStay(order, 4);
		// Row 4 is past four hours, so a week is charged whatever the hour: 7 × (14 h × 10 + 10 h
		// × 5) = 7 × 190 = 1330.0.
		assertEquals("1330.0", fee(order, 10, 0));
	}

	/** Sets the entry hour and minute on the pickers and confirms them; returns the fee shown. */
	private static String fee(Activity order, int hour, int minute) {
		picker(order, R.id.hour).setValue(hour);
		picker(order, R.id.fen).setValue(minute);
		// The fee is worked out when the time is confirmed, so it is read only after this button.
		order.findViewById(R.id.btn_order_car_time).performClick();
		return text(order, R.id.tv_order_car_fate);
	}

	/**
	 * The wheels open on the device's date and time half an hour on; an entry time less than half an hour
	 * ahead, turned on any wheel, is moved there (one toast says so); a later one stays.
	 */
	@Test
	public void tooEarlyEntryTimeIsMovedOn() {
		// a device whose date is not UTC's today
		TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12 ? "Etc/GMT+12" : "Etc/GMT-12"));
		// Etc/GMT+12 is twelve hours behind UTC and Etc/GMT-12 twelve ahead (these ids reverse the
		// sign), so before UTC noon the zone goes back and after it goes forward, always onto
		// another date; the form is built after the change so the wheels use it.
		OrderCarActivity order = Robolectric.buildActivity(OrderCarActivity.class).setup().get();
		order.findViewById(R.id.rl_order_car_show_time).performClick();
		// The time row opens the wheels; idling lays them out so the touch events below work on
		// real sizes.
		shadowOf(Looper.getMainLooper()).idle();
		assertHalfAnHourOn(order);
		// each wheel turned to its first value: an earlier time (or the same, where the wheel stands at it already)
		for (int id : new int[] {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.fen}) {
			// Each wheel's minimum gives an earlier or equal time, which must be moved back to
			// half an hour ahead every time.
			turn(picker(order, id), picker(order, id).getMinValue());
			assertHalfAnHourOn(order);
		}

		// 25 minutes on, turned in wheel by wheel a year later (which stays), then the year turned back
		Calendar soon = Calendar.getInstance();
		// 25 minutes ahead is inside the half-hour limit, but with the year turned one on it is
		// far ahead and stays as turned.
		soon.add(Calendar.MINUTE, 25);
		turn(picker(order, R.id.year), soon.get(Calendar.YEAR) + 1);
		turn(picker(order, R.id.month), soon.get(Calendar.MONTH) + 1);
		turn(picker(order, R.id.day), soon.get(Calendar.DAY_OF_MONTH));
		turn(picker(order, R.id.hour), soon.get(Calendar.HOUR_OF_DAY));
		turn(picker(order, R.id.fen), soon.get(Calendar.MINUTE));
		// %tm, %td and %tR print the zero-padded month, day and HH:MM of soon, matching
		// pickedTime's format with the year one on.
		assertEquals(String.format("%d-%tm-%<td %<tR", soon.get(Calendar.YEAR) + 1, soon), pickedTime(order));
		// Turning the year back makes the same time 25 minutes ahead, too early, so it is moved to
		// half an hour on.
		turn(picker(order, R.id.year), soon.get(Calendar.YEAR));
		assertHalfAnHourOn(order);
		assertEquals("进场时间最早为半个小时之后", ShadowToast.getTextOfLatestToast());
		// shownToastCount counts every toast since the test began, not just the latest one.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	private static void assertHalfAnHourOn(Activity order) {
		Calendar picked = Calendar.getInstance();
		// Calendar months are 0-based, hence the minus one; seconds are zeroed because the wheels
		// have none.
		picked.set(picker(order, R.id.year).getValue(), picker(order, R.id.month).getValue() - 1, picker(order, R.id.day).getValue(),
				picker(order, R.id.hour).getValue(), picker(order, R.id.fen).getValue(), 0);
		// Both sides are cut to whole seconds before subtracting.
		long ahead = picked.getTimeInMillis() / 1000 - System.currentTimeMillis() / 1000;
		// The wheels hold no seconds, so the picked minute can lie up to 59 s short of now plus 30
		// minutes, and time passes as the test runs; the lower bound 29 × 60 − 10 = 1730 s leaves
		// room for both, and 1800 s caps it at half an hour.
		assertTrue(pickedTime(order), ahead > 29 * 60 - 10 && ahead <= 30 * 60);
	}

	/**
	 * A finger drags the wheel, once past the touch slop, to the value (upward to later ones, a third of the
	 * wheel a row), holds it there and lets go.
	 */
	private static void turn(NumberPicker wheel, int value) {
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		// The first move goes one pixel past the touch slop so the wheel starts scrolling; the
		// second moves up a third of the height per row, so turning from 3 to 5 lifts the finger
		// two thirds of the wheel.
		float from = y - ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() - 1, to = from - (value - wheel.getValue()) * wheel.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, from, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
		// Held still at the target for almost half a second, so the lift carries no speed and the
		// wheel does not fling past the value.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, x, to, 0));
	}
}
