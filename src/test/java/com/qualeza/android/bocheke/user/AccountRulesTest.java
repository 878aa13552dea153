/*
 * Drives the account screens under Robolectric and checks that each one refuses bad input locally,
 * in a fixed order, before any request. It then checks that the server's refusals show up as
 * toasts while the screen stays put: a taken name, a wrong old password, an unknown or bound
 * phone, a wrong captcha, a duplicate plate and an unknown session. Every step goes through
 * submit, which types into fields, clears the toast record, clicks and compares the toast at once.
 * A null message means the click reached the server, so the test then waits on Jobs.await for the
 * reply's toast.
 */
package com.qualeza.android.bocheke.user;

import static com.qualeza.android.bocheke.user.AccountJobsTest.bindPhone;
import static com.qualeza.android.bocheke.user.AccountJobsTest.newMobile;
import static com.qualeza.android.bocheke.user.AccountJobsTest.next;
import static com.qualeza.android.bocheke.user.AccountJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.RegisterActivity;
import com.qualeza.android.bocheke.application.BochekeApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The input checks, refused statuses and the not-signed-in path the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Before
	public void forgetStoredName() {
		// Wipes every stored preference and commits synchronously, so state saved by an earlier
		// test does not carry over into this one.
		BochekeApplication.getXmlInstance().edit().clear().commit();
	}

	@Test
	public void registerRefusesBadInputInOrderAndATakenName() {
		// Gives "t" plus the nanosecond clock modulo 10^9; for example, nanoTime 12345678901234
		// gives "t678901234". Registering it here makes the final click meet a name that already
		// exists.
		String taken = "t" + System.nanoTime() % 1000000000L;
		Jobs.register(taken, "secret1");
		// Drops dialogs left from earlier work, so the assertNull checks see only what this screen
		// opens.
		ShadowAlertDialog.reset();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Typed text stays in the fields between calls, so each call changes only what the
		// previous step broke. Here the three-letter name fails the first check, before the valid
		// passwords are looked at.
		submit(register, R.id.submit, "用户名必须为6-20位且是英文、数字和_", R.id.username, "abc", R.id.passwd, "secret1", R.id.repasswd, "secret1");
		submit(register, R.id.submit, "密码长度6-32位且是英文、数字和_", R.id.username, "abcdef", R.id.passwd, "sec", R.id.repasswd, "sec");
		// Only the fields given change, so the name "abcdef" from the step before stays in place
		// and the repeat mismatch is what is refused.
		submit(register, R.id.submit, "请再次确认密码", R.id.passwd, "secret1", R.id.repasswd, "secret2");
		// The passwords now match, and the unticked agreement box is the last local refusal.
		submit(register, R.id.submit, "您还没有同意协议", R.id.repasswd, "secret1");
		// None of the four local refusals opened a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		((CheckBox) register.findViewById(R.id.checkbox_protol)).setChecked(true);
		((EditText) register.findViewById(R.id.username)).setText(taken);
		// With every field valid, the click reaches the server, which answers with the name-exists
		// toast.
		register.findViewById(R.id.submit).performClick();
		Jobs.await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void changePasswordChecksThenTheServerRefusesAWrongOldOne() {
		signIn();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		int old = R.id.et_input_old_pw, pw = R.id.et_input_new_pw, repeat = R.id.et_input_new_pw_repeat;
		// The old password "abc" is too short, so the length rule fires before the sameness or
		// repeat checks.
		submit(change, R.id.btn_submit, "密码长度6-32位且是英文、数字和_", old, "abc", pw, "secret2", repeat, "secret2");
		// The old password now equals the new one, "secret2", and is refused as unchanged.
		submit(change, R.id.btn_submit, "新旧密码不能相同", old, "secret2");
		// The old and new passwords now differ, but the repeat "secret3" does not match the new
		// "secret2".
		submit(change, R.id.btn_submit, "两次密码输入不一致", old, "secret1", repeat, "secret3");
		// All local checks pass, so nothing is toasted at once; "secret9" serves as an old
		// password the server rejects.
		submit(change, R.id.btn_submit, null, old, "secret9", repeat, "secret2");
		Jobs.await(() -> "修改失败,原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused change keeps the session and starts no other screen.
		assertTrue(BochekeApplication.isLogin());
		assertNull(shadowOf(change).getNextStartedActivity());
	}

	@Test
	public void findPasswordChecksAndTheServerRefusesWrongCaptchaOrUnknownPhone() {
		String name = signIn();
		String mobile = bindPhone();
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// An eleven-digit number that the screen's phone check still refuses; no code is
		// requested.
		submit(find, R.id.getVerification, "请输入正确手机号", R.id.user_phone, "12345678901");
		// A phone bound to nobody passes locally, and the server answers that it is not bound.
		submit(find, R.id.getVerification, null, R.id.user_phone, newMobile());
		Jobs.await(() -> "该手机号未绑定用户".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the send button is still shown.
		assertEquals(View.VISIBLE, find.findViewById(R.id.getVerification).getVisibility());

		// The submit checks run name, phone, captcha, then new password. The ten-digit
		// "1380013800" and the captcha "12a4", which has a letter, fail in turn.
		submit(find, R.id.submit, "用户名必须为6-20位且是英文、数字和_", R.id.user_name, "ab", R.id.user_phone, mobile);
		submit(find, R.id.submit, "请输入正确手机号", R.id.user_name, name, R.id.user_phone, "1380013800");
		submit(find, R.id.submit, "请输入正确验证码", R.id.user_phone, mobile, R.id.verification, "12a4");
		submit(find, R.id.submit, "密码长度6-32位且是英文、数字和_", R.id.verification, "1234", R.id.newpassword, "abc");
		find.findViewById(R.id.getVerification).performClick();
		Jobs.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Picks a code that surely differs from the one sent. If the server holds "0000" the test
		// sends "1111", otherwise "0000".
		String wrong = BackendServer.captcha(mobile).equals("0000") ? "1111" : "0000";
		submit(find, R.id.submit, null, R.id.verification, wrong, R.id.newpassword, "secret3");
		Jobs.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		// A refused reset leaves the screen open.
		assertFalse(find.isFinishing());
	}

	@Test
	public void bindPhoneChecksAndRefusesAPhoneOfAnotherUserOrAWrongCaptcha() {
		signIn();
		String taken = bindPhone();
		// The phone in taken was bound under the earlier signIn, before this second one.
		signIn();
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		submit(bind, R.id.getVerification, "请输入正确手机号", R.id.phone, "1381234");
		// The server refuses to send a code for the already bound number.
		submit(bind, R.id.getVerification, null, R.id.phone, taken);
		Jobs.await(() -> "验证码发送失败".equals(ShadowToast.getTextOfLatestToast()));
		String mobile = newMobile();
		submit(bind, R.id.getVerification, null, R.id.phone, mobile);
		Jobs.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// A lone space is refused as a captcha.
		submit(bind, R.id.submit, "请输入正确验证码", R.id.verification, " ");
		// Sends a code that differs from the server's, chosen as in the find-password test.
		submit(bind, R.id.submit, null, R.id.verification, BackendServer.captcha(mobile).equals("0000") ? "1111" : "0000");
		Jobs.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		// The success layout stays hidden after the wrong code.
		assertEquals(View.GONE, bind.findViewById(R.id.success_lay).getVisibility());
	}

	@Test
	public void editProfileRefusesABadPhoneOrEmail() {
		signIn();
		ChangeUserInfoActivity edit = Robolectric.buildActivity(ChangeUserInfoActivity.class, new Intent().putExtra("face", "")).setup().get();
		// Waits until the head image is drawn before typing into the form.
		Jobs.await(() -> ((ImageView) edit.findViewById(R.id.headView_info)).getDrawable() != null);
		submit(edit, R.id.btn_submit_userinfo, "输入的手机号不正确", R.id.et_input_phone, "2380013800");
		// An empty phone passes the phone check, so the email "lei@" is what gets refused.
		submit(edit, R.id.btn_submit_userinfo, "输入的邮箱格式不正确", R.id.et_input_phone, "", R.id.et_input_email, "lei@");
		// a long run of digits is refused well within the 5 s after which Android reports the screen not responding
		long start = System.currentTimeMillis();
		submit(edit, R.id.btn_submit_userinfo, "输入的邮箱格式不正确", R.id.et_input_email, "1".repeat(1000));
		assertTrue(System.currentTimeMillis() - start < 5000);
		// Both refusals keep the screen open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void addingAPlateNeedsABoundPhoneAndTheServerRefusesADuplicate() {
		signIn();
		// Both extras are empty, so this screen sees no bound mobile.
		BindPlateActivity plates = Robolectric.buildActivity(BindPlateActivity.class,
				new Intent().putExtra(UserInfoActivity.USER_NAME, "").putExtra(UserInfoActivity.USER_MOBILE, "")).setup().get();
		// Adding a plate without a bound phone is refused locally.
		submit(plates, R.id.addPlate, "请先绑定手机号码");
		plates.findViewById(R.id.mobile).performClick();
		assertEquals(BindPhoneActivity.class, next(plates));

		BindPlateAddActivity add = Robolectric.buildActivity(BindPlateAddActivity.class).setup().get();
		// The first add of the plate succeeds, and the screen finishes itself.
		submit(add, R.id.addPlate, null, R.id.plate_num, "粤B12345");
		Jobs.await(add::isFinishing);
		add = Robolectric.buildActivity(BindPlateAddActivity.class).setup().get();
		// A fresh screen sends the same plate, and the server answers that it is already bound.
		submit(add, R.id.addPlate, null, R.id.plate_num, "粤B12345");
		Jobs.await(() -> "该车牌已绑定".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsSendsTheQuickMenuToLogin() {
		// Marks the app as signed in with a token the server does not know.
		BochekeApplication.saveLogin(true);
		BochekeApplication.setAccessToken("0123456789abcdef");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.menu)).getChildAt(3).performClick();
		assertEquals(LoginActivity.class, next(main));
		assertFalse(BochekeApplication.isLogin());

		CollectParkingActivity collect = Robolectric.buildActivity(CollectParkingActivity.class).setup().get();
		// The collections screen gets a not-signed-in toast and shows no groups.
		Jobs.await(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ExpandableListView) collect.findViewById(R.id.el_show_car_collect)).getExpandableListAdapter().getGroupCount());
	}

	/** Fills the fields (id, text, …), clicks; with a message, checks it is toasted at once (no request). */
	private static void submit(Activity screen, int button, String message, Object... fields) {
		// fields must hold (id, text) pairs; an odd count makes fields[i + 1] run past the end and
		// throw.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		// Clears earlier toasts, so only a toast raised by this click can match.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		// With null the toast is not checked, because the server's answer arrives later.
		if (message != null) {
			assertEquals(message, ShadowToast.getTextOfLatestToast());
		}
	}
}
