package com.qualara.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Util {
	private Util() {
	}

	/** An id made at the first call and kept in the SDK's preferences for the whole install. */
	public static synchronized String getUserId(Context c) {
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = c.getSharedPreferences("rnmdSDKPrefs", 0);
		String id = prefs.getString("rnmdUserId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes before the id is returned; synchronized keeps two first calls from
			// making two ids.
			prefs.edit().putString("rnmdUserId", id).commit();
		}
		return id;
	}

	/** The platform's HTTP agent, or null where it has none. */
	public static String getUserAgent() {
		return System.getProperty("http.agent");
	}
}
