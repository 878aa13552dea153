/*
 * Signs a user in, pays an order of 12345 fen through the server hook, then walks the invoice
 * screens: the invoiceable amount, the request form, the records list and one record's detail.
 * openForm sets up the home from a controller that the test keeps, so the test can pause and
 * resume it later to make it load the amount again. fill writes the seven form fields in FORM's
 * order and submits. The form's own checks show their toasts at once, while a form that passes
 * goes to the server and is waited for. The failure test arms BackendServer.fail before the
 * records screen is built.
 */
package com.qualeza.android.bocheke.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.R;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invoices (user centre → InvoiceActivity): the invoiceable amount, the request form, the records and a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceJobsTest {

	/**
	 * fill pairs its values with these ids by index, so it needs exactly this order and at least
	 * seven values.
	 */
	private static final int[] FORM = { R.id.create_invoice_num, R.id.create_invoice_head, R.id.create_invoice_content,
			R.id.create_invoice_receiver, R.id.create_invoice_phone, R.id.create_invoice_address, R.id.create_invoice_code };

	/** The invoice home after a paid order of 123.45 yuan, and the form it opens. */
	private CreateInvoiceActivity openForm(ActivityController<InvoiceActivity> home) throws Exception {
		Jobs.signIn();
		Jobs.paidOrder("RECHARGE", 12345);
		// setup waits until the order is paid, so the home's first request already sees it.
		home.setup();
		TextView amount = (TextView) home.get().findViewById(R.id.tv_can_invoice_num);
		// 12345 fen shows as ¥123.45.
		Jobs.await(() -> "¥123.45".equals(amount.getText().toString()));
		home.get().findViewById(R.id.btn_want_invoice).performClick();
		Intent form = shadowOf(home.get()).getNextStartedActivity();
		return Robolectric.buildActivity(CreateInvoiceActivity.class, form).setup().get();
	}

	private static void fill(CreateInvoiceActivity form, String... values) {
		// Fewer than seven values throw ArrayIndexOutOfBoundsException before anything is
		// submitted.
		for (int i = 0; i < FORM.length; i++) {
			((EditText) form.findViewById(FORM[i])).setText(values[i]);
		}
		form.findViewById(R.id.btn_create_invoice).performClick();
	}

	@Test
	public void requestsAnInvoiceAndReadsItBack() throws Exception {
		ActivityController<InvoiceActivity> home = Robolectric.buildActivity(InvoiceActivity.class);
		CreateInvoiceActivity form = openForm(home);
		fill(form, "100", "某某公司", "停车费", "张三", "13912345678", "北京市朝阳区建国路1号", "100020");
		Jobs.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit finishes the form.
		assertTrue(form.isFinishing());

		// Pausing and resuming makes the home ask again: 123.45 less the 100 invoiced leaves
		// ¥23.45.
		home.pause().resume();
		Jobs.await(() -> "¥23.45".equals(((TextView) home.get().findViewById(R.id.tv_can_invoice_num)).getText().toString()));
		home.get().getTitleNext().performClick();
		InvoiceRecordActivity records = Robolectric.buildActivity(InvoiceRecordActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup().get();
		ListView list = (ListView) records.findViewById(R.id.lv_invoice_record);
		Jobs.await(() -> list.getAdapter() != null && list.getCount() == 1);
		shadowOf(list).populateItems();
		assertEquals("某某公司", ((TextView) list.getChildAt(0).findViewById(R.id.tv_invoice_record_name)).getText().toString());
		// The record's amount is shown with four decimals.
		assertEquals("开票金额:100.0000元", ((TextView) list.getChildAt(0).findViewById(R.id.tv_invoice_record_fate)).getText().toString());

		shadowOf(list).performItemClick(0);
		InvoiceInfoActivity info = Robolectric.buildActivity(InvoiceInfoActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		EditText receiver = (EditText) info.findViewById(R.id.create_invoice_receivers);
		Jobs.await(() -> "张三".equals(receiver.getText().toString()));
		assertEquals("100.0000", ((EditText) info.findViewById(R.id.create_invoice_nums)).getText().toString());
		assertEquals("某某公司", ((EditText) info.findViewById(R.id.create_invoice_heads)).getText().toString());
		assertEquals("北京市朝阳区建国路1号", ((EditText) info.findViewById(R.id.create_invoice_addresss)).getText().toString());
	}

	/** The form's checks, in its order, before anything is sent; and the home refuses the form under 50 yuan. */
	@Test
	public void formRefusesIncompleteOrExcessiveRequests() throws Exception {
		ActivityController<InvoiceActivity> home = Robolectric.buildActivity(InvoiceActivity.class);
		CreateInvoiceActivity form = openForm(home);
		fill(form, "100", "某某公司", "停车费", "张三", "13912345678", "北京市朝阳区建国路1号", "");
		// The empty code is checked first, so it is reported even though every other field is
		// valid.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		fill(form, "124", "某某公司", "停车费", "张三", "13912345678", "北京市朝阳区建国路1号", "100020");
		// 124 is above the 123.45 available.
		assertEquals("所开额度不能大于最大限额", ShadowToast.getTextOfLatestToast());
		fill(form, "0", "某某公司", "停车费", "张三", "13912345678", "北京市朝阳区建国路1号", "100020");
		// Zero is refused, but only after the limit check.
		assertEquals("所开额度不能为零", ShadowToast.getTextOfLatestToast());
		fill(form, "123", "某某公司", "停车费", "张三", "12912345678", "北京市朝阳区建国路1号", "100020");
		// Only the phone differs from the accepted request below, so the phone is what is refused
		// here.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		fill(form, "123", "某某公司", "停车费", "张三", "13912345678", "北京市朝阳区建国路1号", "100020");
		Jobs.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		home.pause().resume();
		// 123.45 less the 123 invoiced leaves ¥0.45.
		Jobs.await(() -> "¥0.45".equals(((TextView) home.get().findViewById(R.id.tv_can_invoice_num)).getText().toString()));
		// Cleared so the null check below cannot be met or missed because of an activity started
		// earlier.
		shadowOf(home.get()).clearNextStartedActivities();
		home.get().findViewById(R.id.btn_want_invoice).performClick();
		// Under 50 yuan the button only shows a toast and starts nothing.
		assertEquals("可开发票金额必须大于50元", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home.get()).getNextStartedActivity());
	}

	/** The records screen when the server fails to answer its list: the loading dialog goes and the user is told. */
	@Test
	public void recordsTellOfAFailedList() {
		Jobs.signIn();
		// Armed after sign-in, so the sign-in requests are unaffected and the records list request
		// fails.
		BackendServer.fail("/invoice");
		Robolectric.buildActivity(InvoiceRecordActivity.class).setup();
		Jobs.await(() -> "获取信息失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
