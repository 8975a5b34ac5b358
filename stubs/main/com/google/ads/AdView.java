package com.google.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the AdMob SDK's banner view, which can't be had here: an empty view. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	/**
	 * Empty here; the real destroy releases the ad.
	 */
	public void destroy() {
	}
}
