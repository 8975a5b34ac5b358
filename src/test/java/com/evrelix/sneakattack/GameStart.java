package com.evrelix.sneakattack;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import standins.ShadowSurfaceDisplay;

/**
 * Starts the game in its host, Robolectric, as Android would start it on a 480x800 hdpi screen,
 * and plays the steps given in -Dtaps: "x,y" taps at screen pixels and "wN" waits of N ms. After
 * each step a screenshot goes to target/screens and a line with the game's mode and intro text is
 * printed. Not a test: run it with mvn -q test -Dtest=GameStart -Dtaps="...".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
	@Test
	public void start() throws Exception {
		GameHarness game = new GameHarness(null);
		MainActivity activity = game.activity;
		CanvasView view = game.view;
		File dir = new File("target/screens");
		dir.mkdirs();
		// With no -Dtaps this yields one empty step, which falls through to a single screenshot of
		// the start. Steps split on whitespace or semicolons.
		String[] steps = System.getProperty("taps", "").trim().split("[\\s;]+");
		int n = 0;
		for (String step : steps) {
			// This is tested before the comma, so any step starting with w is a wait; a bare "w"
			// fails in parseLong.
			if (step.startsWith("w")) {
				waitFor(Long.parseLong(step.substring(1)));
			} else if (step.contains(",")) {
				String[] xy = step.split(",");
				// The event goes to the view unchanged, so x and y are in the view's own
				// coordinates.
				tap(view, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else if (!step.isEmpty()) {
				throw new IllegalArgumentException("not a step: " + step);
			}
			n++;
			File png = new File(dir, String.format("step-%02d.png", n));
			try (FileOutputStream out = new FileOutputStream(png)) {
				screenshot(activity, view).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			TextView text = activity.findViewById(R.id.text);
			String intro = text.getVisibility() == View.VISIBLE ? text.getText().toString() : "(hidden)";
			System.out.println("step " + n + " " + step + ": mode " + view.mMode + ", intro: " + intro + " -> " + png);
		}
		game.close();
	}

	/** Lets the game thread run for the given time while the main looper handles its messages. */
	static void waitFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// This runs at least once, so a wait of 0 still idles the looper.
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	/** A finger down at (x, y) for a few frames, then up, through the view's touch listener. */
	static void tap(View view, float x, float y) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		// Both events share the down time so the up ends the same gesture; the 80 ms hold spans
		// several frames.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		waitFor(80);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		waitFor(40);
	}

	/** The game's surface with the activity's window drawn over it. */
	static Bitmap screenshot(MainActivity activity, View surfaceView) {
		ShadowSurfaceDisplay display = Shadow.extract(surfaceView);
		View decor = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		int[] at = new int[2];
		surfaceView.getLocationInWindow(at);
		// The surface goes first and the window second. The window is transparent where the
		// SurfaceView shows through, so the reverse order would hide the game.
		canvas.drawBitmap(display.getFrame(), at[0], at[1], null);
		Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(window));
		canvas.drawBitmap(window, 0, 0, null);
		return shot;
	}
}
