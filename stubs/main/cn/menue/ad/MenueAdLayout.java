package cn.menue.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Menue ad SDK's ad bar, which can't be had here: a plain 320x50 dp bar that
 * fetches no ad and stays empty after onDestroy.
 */
public class MenueAdLayout extends TextView {
	private MenueAdLayoutListener mListener;

	public MenueAdLayout(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setMinWidth((int) (320 * density));
		setMinHeight((int) (50 * density));
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF263238);
		setText("Ad");
	}

	public void setMenueAdLayoutListener(MenueAdLayoutListener listener) {
		mListener = listener;
	}

	public void onDestroy() {
		mListener = null;
		setBackgroundColor(Color.TRANSPARENT);
		setText("");
	}
}
