/*
 * Turns a JSON string into an object of the given class, using a new Gson instance for each call.
 */
package com.allen.utils;

import com.google.gson.Gson;

/**
 * json转换工具
 */
public class GsonUtils {

	public static <T> T getModelfromJson(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
