/*
 * Thin wrappers over android.util.Log: i, e and w pass the caller's tag through unchanged, while
 * out logs at debug level under the fixed tag MyLogUtil.
 */
package com.allen.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class MyLogUtil {
	private static final String TAG = "MyLogUtil";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void out(String msg) {
		Log.d(TAG, msg);
	}
}
