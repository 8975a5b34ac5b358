/*
 * Writes the SDK's debug and error messages to the Android log under one fixed tag, each built by
 * String.format from a format string and its arguments.
 */
package com.qualara.sdk;

import android.util.Log;

/** The SDK's log: printf-style messages to android.util.Log under one tag. */
public final class AdLog {
	private static final String TAG = "AdServerClient";

	private AdLog() {
	}

	public static void debug(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}

	/**
	 * Hands the throwable to Log.d, so its stack trace is logged after the message.
	 */
	public static void debug(Throwable error, String format, Object... args) {
		Log.d(TAG, String.format(format, args), error);
	}

	public static void error(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}
}
