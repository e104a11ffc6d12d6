/*
 * Wraps one payment call: pay hands the order string to the SDK on a ThreadPoolUtil thread, logs
 * the raw answer and reads its resultStatus field with getValue.
 */
package com.teltetra.util;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.sdk.AliPay;
import com.allen.utils.MyLogUtil;

/**
 * 支付宝支付
 * The SDK's pay blocks, so it runs on a pool thread. Only a paid answer (resultStatus 9000) sends
 * PAY_RESULT_SUCCESS to the handler; any other answer (cancelled, failed, ...) sends nothing.
 */
public class AlipayUtil {
	public static final int PAY_RESULT_SUCCESS = 8194;

	private Activity activity;
	private Handler handler;

	public AlipayUtil(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void pay(final String orderInfo) {
		ThreadPoolUtil.executor(new Runnable() {
			@Override
			public void run() {
				String result = new AliPay(activity, handler).pay(orderInfo);
				MyLogUtil.out("支付结果：" + result);
				if ("9000".equals(getValue(result, "resultStatus"))) {
					handler.sendEmptyMessage(PAY_RESULT_SUCCESS);
				}
			}
		});
	}

	/** The text between the braces of key={...} in the SDK's answer, or null when absent. */
	private static String getValue(String result, String key) {
		int start = result.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		// Skips the key, '=' and '{'. For resultStatus={9000};memo={}, start moves 14 characters
		// past the match to the first digit, and the substring ends at the next '}'.
		start += key.length() + 2;
		return result.substring(start, result.indexOf("}", start));
	}
}
