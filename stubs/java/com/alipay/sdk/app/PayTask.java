/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. A billing
 * stand-in: every payment answers "cancelled" (resultStatus 6001), as when the user leaves the
 * Alipay cashier. Only a test may set {@link #paid}; then a payment answers success (9000).
 * Nothing in src/main or stubs sets it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Test switch: the user pays. */
	public static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** Blocks like the SDK's cashier (call it off the main thread); answers the result string. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
