package cn.menue.ad.manager;

import android.util.Log;

/** Stand-in for the Menue ad SDK's manager, which can't be had here: onDestroy only logs. */
public final class AdManager {
	private AdManager() {
	}

	public static void onDestroy() {
		Log.i("AdManager", "ad manager destroyed");
	}
}
