/*
 * Writes debug-level messages under one tag, so the output can be filtered by it.
 */
package com.ixbelia.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

	private static final String TAG = "ixbelia";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
