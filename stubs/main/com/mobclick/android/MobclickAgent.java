package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK, which can't be had here: it only logs each screen's resume
 * and pause, under the tag "MobclickAgent".
 */
public final class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "resumed " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "paused " + context.getClass().getName());
	}
}
