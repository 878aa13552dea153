/*
 * Stand-in for the Alipay SDK's PayTask. Billing: pay answers unpaid (resultStatus 6001, the
 * payer left) unless a test has called PayTask.setPaid(true), which makes the next pay, and only
 * that one, answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean sPaid;

	public PayTask(Activity activity) {
	}

	/** For a test: whether the next pay is paid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * Shows no Alipay payment screen; the answer comes from sPaid alone.
	 */
	public String pay(String orderInfo) {
		if (sPaid) {
			sPaid = false;
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={};result={}";
	}
}
