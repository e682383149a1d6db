/*
 * Stores and reads strings in the default SharedPreferences, so JalvenexApplication.mContext must
 * be assigned before either method runs.
 */
package com.jalvenex.tool;

import android.preference.PreferenceManager;

import com.jalvenex.app.JalvenexApplication;

public class CookieUtil {
	/** 保存cookie */
	public static void savePreference(String key, String value) {
		PreferenceManager
				.getDefaultSharedPreferences(JalvenexApplication.mContext)
				.edit().putString(key, value).commit();
	}

	/** 获取cookie */
	public static String getPreference(String key) {

		// A key that was never saved returns an empty string, not null.
		return PreferenceManager.getDefaultSharedPreferences(
				JalvenexApplication.mContext).getString(key, "");
	}
}
