/*
 * Reads and writes boolean flags in a preferences file of their own, separate from the user data
 * in "mySP".
 */
package com.jalvenex.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags of the app (e.g. "first"), kept in their own preferences file.
 */
public class SharedPreferenceUtil {
	private SharedPreferences sp;

	public SharedPreferenceUtil(Context context) {
		sp = context.getSharedPreferences("jalvenex", Context.MODE_PRIVATE);
	}

	public boolean readSharedPreferences(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveSharedPreferences(String key, boolean value) {
		// commit writes synchronously before it returns.
		sp.edit().putBoolean(key, value).commit();
	}
}
