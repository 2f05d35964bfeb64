/*
 * Sends exceptions to logcat at error level under one tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	public static final String TAG = "ErrorLogger";

	private ErrorLogger() {
	}

	public static void log(Exception ex) {
		// String.valueOf turns a null message into "null".
		Log.e(TAG, String.valueOf(ex.getMessage()), ex);
	}
}
