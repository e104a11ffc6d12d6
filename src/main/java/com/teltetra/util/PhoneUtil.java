/*
 * Returns a device id: ANDROID_ID when the system has one, otherwise a 32-character random hex id
 * saved once in the phone_id preferences and reused on later calls.
 */
package com.teltetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class PhoneUtil {

	/**
	 * 设备编号：ANDROID_ID；没有时用首次生成并保存的随机编号
	 */
	public static String getPhoneId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			SharedPreferences sp = context.getSharedPreferences("phone_id", Context.MODE_PRIVATE);
			id = sp.getString("id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				// commit writes synchronously, so the id is stored before it is returned.
				sp.edit().putString("id", id).commit();
			}
		}
		return id;
	}
}
