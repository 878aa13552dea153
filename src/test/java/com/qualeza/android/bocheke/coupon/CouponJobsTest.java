/*
 * Signs a fresh user in, opens the coupons screen and redeems codes through its box, then reads
 * the outcome from toasts, the list and the count views. Each submit goes to the server
 * asynchronously, so every check polls with Jobs.await. The second test also has the list create
 * its rows before it reads one.
 */
package com.qualeza.android.bocheke.coupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeza.android.bocheke.Jobs;
import com.qualeza.android.bocheke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My coupons (user centre → CouponActivity): the server's list and total; redeeming a code. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

	@Test
	public void listsCouponsAndRedeemsCodes() {
		Jobs.signIn();
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		TextView count = (TextView) coupons.findViewById(R.id.coupon_count);
		EditText code = (EditText) coupons.findViewById(R.id.exchange);

		// An unknown code is refused with a toast and adds nothing to the list.
		code.setText("NO SUCH CODE");
		coupons.findViewById(R.id.submit).performClick();
		Jobs.await(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));

		// The spaced form redeems, and the later plain QPARK2024 is told it is already used, so
		// both forms count as one code.
		code.setText(" QPARK 2024 ");
		coupons.findViewById(R.id.submit).performClick();
		Jobs.await(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		Jobs.await(() -> list.getCount() == 1);
		code.setText("WELCOME50");
		coupons.findViewById(R.id.submit).performClick();
		Jobs.await(() -> list.getCount() == 2);
		assertEquals("2", count.getText().toString());
		// After two redemptions the total is shown as the price view's hint, not as its text.
		assertEquals("15", ((TextView) coupons.findViewById(R.id.coupon_price)).getHint().toString());

		code.setText("QPARK2024");
		coupons.findViewById(R.id.submit).performClick();
		Jobs.await(() -> "已兑换".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A coupon's minimum spend in fen shows its part of a yuan. */
	@Test
	public void showsTheMinimumSpendToTheFen() {
		Jobs.signIn();
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		((EditText) coupons.findViewById(R.id.exchange)).setText("NIGHT155");
		coupons.findViewById(R.id.submit).performClick();
		Jobs.await(() -> list.getCount() == 1);
		// populateItems makes the list create its child rows, which getChildAt needs because no
		// real layout pass runs.
		shadowOf(list).populateItems();
		// The minimum, 1550 fen, is shown as 15.50 yuan with both decimals kept.
		assertEquals("最低消费金额15.50元才可使用", ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());
	}
}
