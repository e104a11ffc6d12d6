/*
 * Two small helpers: one reads a required string value from a JSONObject, the other writes the
 * midpoint of the first two touch pointers into a caller-supplied point.
 */
package com.allen.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * json中key对应的值；没有该key时抛出JSONException
	 */
	public static String getValue(String key, JSONObject json) throws JSONException {
		return json.getString(key);
	}

	/**
	 * 前两个触点的中点，写入point并返回
	 */
	public static PointF midPoint(PointF point, MotionEvent event) {
		// This needs at least two pointers; with only one, getX(1) throws
		// IllegalArgumentException. Example: pointers at (100,200) and (300,400) give (200,300).
		// The caller's PointF is reused instead of a new one being allocated.
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
		return point;
	}
}
