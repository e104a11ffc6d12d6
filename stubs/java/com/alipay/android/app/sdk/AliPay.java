package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay mobile payment SDK (com.alipay.android.app.sdk.AliPay) that
 * com.teltetra.util.AlipayUtil drives. pay(orderInfo) answers as the SDK does, with
 * resultStatus={code};memo={text};result={...}. No payment service is reached and no money
 * moves, so it ALWAYS answers unpaid: resultStatus 6001 (cancelled by the user). Only a test, by
 * its own call to setPaidForTest(true), may make it answer paid: resultStatus 9000.
 */
public class AliPay {
	private static volatile boolean paidForTest;

	/**
	 * Keeps neither argument, so pay shows nothing over the activity.
	 */
	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: true makes pay answer paid until it is set back to false. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Blocks until the payment ends, as the SDK does, so callers run it off the main thread. */
	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
