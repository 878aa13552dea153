/*
 * Tests the action row that opens under a park in the list screen. openAtGuomao sets the device's
 * position and opens the screen. ParkScreens.openRow then expands a group and returns the action
 * row beneath it. Each test taps that row's buttons and checks the dialogs, toasts and started
 * activities. dialog turns an AlertDialog's text lines into one "|"-separated string and dismisses
 * it, so several dialogs can be checked in turn. Server answers arrive asynchronously, so checks
 * after a tap wait with Jobs.await or ParkScreens.settle.
 */
package com.qualeza.android.bocheke.parkingguide;

import static com.qualeza.android.bocheke.parkingguide.ParkScreens.list;
import static com.qualeza.android.bocheke.parkingguide.ParkScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualeza.android.bocheke.Constants;
import com.qualeza.android.bocheke.FindCarCenterFragmentActivity;
import com.qualeza.android.bocheke.GuidActivity;
import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.VoiceMapActivity;
import com.qualeza.android.bocheke.beans.CarParkingListItem;
import com.qualeza.android.bocheke.user.BindPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A park's row in 停哪's list: its opened action row, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CarParkRowJobsTest {

	@Test
	public void rowShowsPredictedSpacesAndTheParkQueueAndCouponDialogs() {
		FindCarCenterFragmentActivity center = openAtGuomao();
		View actions = ParkScreens.openRow(center, 0);

		// The "get" link on row 0 asks for a prediction. The item's isHaveCarNum flag turns true
		// once the answer is stored.
		ParkScreens.row(list(center), 0).findViewById(R.id.tv_show_car_park_group_nums_half_get).performClick();
		CarParkingListItem item = (CarParkingListItem) list(center).getExpandableListAdapter().getGroup(0);
		Jobs.await(item::isHaveCarNum);
		// The flag can be true before the row is redrawn, so the visible count is awaited with the
		// looper clock running.
		settle(() -> ParkScreens.row(list(center), 0).findViewById(R.id.tv_show_car_park_group_nums_half).getVisibility() == View.VISIBLE);
		// The row must show the item's own predicted remain, and the get link must be hidden once
		// a value is shown.
		assertEquals(item.getPredictedRemain() + "", text(ParkScreens.row(list(center), 0), R.id.tv_show_car_park_group_nums_half));
		assertEquals(View.GONE, ParkScreens.row(list(center), 0).findViewById(R.id.tv_show_car_park_group_nums_half_get).getVisibility());

		// dialog() closes each dialog before the next tap, so ShadowAlertDialog's latest dialog is
		// always the one just opened.
		assertEquals("地址:北京市朝阳区建国门外大街1号|白天费用:10.0|夜间费用:5.0|", dialog(actions, R.id.rl_show_car_parks_car));
		assertEquals("排队状况:无需排队|", dialog(actions, R.id.rl_show_car_parks_paidui));
		assertEquals("优惠信息:周末首小时免费|", dialog(actions, R.id.rl_show_car_parks_coupon));
	}

	/** Favourite and book ask a signed-out user to sign in; signed in, a favourite is kept once and booking goes to the phone gate. */
	@Test
	public void favouriteAndBookAskToSignInThenWork() {
		FindCarCenterFragmentActivity center = openAtGuomao();
		View actions = ParkScreens.openRow(center, 0);
		// Signed out, the favourite button starts LoginActivity and does nothing else.
		actions.findViewById(R.id.rl_show_car_parks_store).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		actions.findViewById(R.id.rl_show_car_parks_book).performClick();
		// Booking is gated the same way. Each check consumes its own started intent.
		assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

		// The same action row is used again after sign-in without reopening it, so the buttons
		// must read the signed-in state when tapped.
		Jobs.signIn();
		actions.findViewById(R.id.rl_show_car_parks_store).performClick();
		Jobs.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		actions.findViewById(R.id.rl_show_car_parks_store).performClick();
		// A second favourite of the same park gets a different answer, the one for a park already
		// kept.
		Jobs.await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		actions.findViewById(R.id.rl_show_car_parks_book).performClick();
		// Booking starts the phone-binding screen only after an asynchronous step, so the started
		// activity is peeked until one is there.
		Jobs.await(() -> shadowOf(center).peekNextStartedActivity() != null);
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

		// 国贸商城 is not signed up: it cannot be booked
		View other = ParkScreens.openRow(center, 1);
		// Row 1 is a second park. Its booking is refused at once with a toast, and no activity is
		// started.
		other.findViewById(R.id.rl_show_car_parks_book).performClick();
		assertEquals("非签约不能预订车场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowGoesThereAndOpensTheNearFieldMapWithItsVoiceGuide() throws Exception {
		FindCarCenterFragmentActivity center = openAtGuomao();
		View actions = ParkScreens.openRow(center, 0);
		// The guide button starts GuidActivity with the park item serialized under "hasInfo".
		actions.findViewById(R.id.rl_show_car_parks_guide).performClick();
		Intent there = shadowOf(center).getNextStartedActivity();
		assertEquals(GuidActivity.class.getName(), there.getComponent().getClassName());
		assertEquals("国贸中心停车场", ((CarParkingListItem) there.getSerializableExtra("hasInfo")).getName());

		// iv_jinchang starts the voice map page. Its intent is replayed below to build that page.
		actions.findViewById(R.id.iv_jinchang).performClick();
		Intent near = shadowOf(center).getNextStartedActivity();
		assertEquals(VoiceMapActivity.class.getName(), near.getComponent().getClassName());
		// a player that refuses calls out of turn, as a device's does
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The create listener keeps the shadow of the player the page makes, so its state can be
		// read after the page is destroyed.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> (player[0] = shadow).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// setup() runs the page's create, start and resume, which start the voice download.
		ActivityController<VoiceMapActivity> page = Robolectric.buildActivity(VoiceMapActivity.class, near).setup();
		VoiceMapActivity voiceMap = page.get();
		TextView progress = (TextView) voiceMap.findViewById(R.id.tv_voice_progress);
		// The progress text and the saved file are awaited separately, and both must hold before
		// playback is tried.
		Jobs.await(() -> "语音下载进度:100%".equals(progress.getText().toString()));
		String file = Constants.getMapData_VideoFile_Directory(voiceMap) + "/1.mp3";
		Jobs.await(() -> new java.io.File(file).length() > 0);

		// a file the player cannot read: nothing plays
		View voice = voiceMap.findViewById(R.id.iv_voice);
		voice.performClick();
		// No media info is registered for the file yet, so the shadow player cannot prepare it and
		// the animation never starts.
		assertFalse(((AnimationDrawable) voice.getBackground()).isRunning());
		// MediaInfo(2000, 0) registers a 2000 ms clip with no preparation delay, keyed to this
		// exact path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(2000, 0));

		// From here each tap toggles playback (play, stop, play), and the animation tracks each
		// state.
		voice.performClick();
		assertTrue(((AnimationDrawable) voice.getBackground()).isRunning());
		voice.performClick();
		assertFalse(((AnimationDrawable) voice.getBackground()).isRunning());
		voice.performClick();
		assertTrue(((AnimationDrawable) voice.getBackground()).isRunning());
		// closed while playing: the player is released
		page.pause().stop().destroy();
		// END is a player's state after release(), so destroying the page while it plays must
		// release the player.
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}

	/**
	 * Both tests start at this Beijing position and on the list screen. openFromHome returns only
	 * once the list has groups.
	 */
	private static FindCarCenterFragmentActivity openAtGuomao() {
		ParkScreens.locate(39.9152, 116.4672, "北京市", "北京市朝阳区建国门外大街1号");
		return ParkScreens.openFromHome();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the action and reads the dialog it shows: its lines, each followed by "|". */
	private static String dialog(View actions, int id) {
		// Taps the action, then takes the newest AlertDialog, which must be showing.
		actions.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's custom view is taken to hold only TextViews, one per line. Any other child
		// would fail the cast.
		ViewGroup lines = (ViewGroup) shadowOf(dialog).getView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.getChildCount(); i++) {
			sb.append(((TextView) lines.getChildAt(i)).getText()).append('|');
		}
		// The positive button closes the dialog, so the next call reads a fresh one.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return sb.toString();
	}
}
