package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent): no analytics are
 * collected or sent; the screen start and end reports do nothing.
 */
public class MobclickAgent {
	/**
	 * Records no session, unlike the analytics SDK's onResume.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
