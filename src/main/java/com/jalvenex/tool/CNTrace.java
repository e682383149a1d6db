/*
 * Writes debug messages to the system log under one fixed tag.
 */
package com.jalvenex.tool;

import android.util.Log;

/**
 * 调试日志
 */
public class CNTrace {
	private static final String TAG = "jalvenex";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
