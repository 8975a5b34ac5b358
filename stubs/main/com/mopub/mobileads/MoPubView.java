package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the MoPub SDK's banner view, which can't be had here: no ad is fetched; loadAd
 * shows a plain bar naming the ad unit, and destroy empties it.
 */
public class MoPubView extends TextView {
	private String mAdUnitId;

	public MoPubView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd() {
		setBackgroundColor(0xFF37474F);
		setText("MoPub ad " + mAdUnitId);
	}

	public void destroy() {
		setBackgroundColor(Color.TRANSPARENT);
		setText("");
	}
}
