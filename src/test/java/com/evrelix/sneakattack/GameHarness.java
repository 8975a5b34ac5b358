package com.evrelix.sneakattack;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standins.ShadowSurfaceDisplay;

/** The game started as Android starts it, with its surface shown, and ways to watch and touch it. */
final class GameHarness {
	/**
	 * Must match the hdpi qualifier the tests run under: a game unit is 1.5 pixels, so unit (20,
	 * 20) is pixel (30, 30).
	 */
	static final float DENSITY = 1.5f;
	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final CanvasView view;
	final SurfaceHolder holder;

	GameHarness(Bundle saved) {
		// The lifecycle in the order Android runs it; the surface callbacks are then called by
		// hand in showSurface.
		controller = Robolectric.buildActivity(MainActivity.class).create(saved).start().resume().visible();
		activity = controller.get();
		view = activity.findViewById(R.id.mycanvas);
		holder = view.getHolder();
		showSurface();
	}

	void showSurface() {
		// Created then changed, in the order a real holder reports them; the surface takes the
		// view's current size.
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
	}

	void close() {
		// Paused before the surface goes, and the surface destroyed only while a thread exists, so
		// a second close skips it.
		controller.pause();
		if (view.getThread() != null) {
			view.surfaceDestroyed(holder);
		}
		controller.stop().destroy();
	}

	/** Waits, up to 15 s, until the condition holds while the game is between frames. */
	void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// The game works its frames under this same lock, so the condition never reads a
			// half-done frame.
			synchronized (holder) {
				if (condition.getAsBoolean()) {
					return;
				}
			}
			GameStart.waitFor(10);
		}
		// Fails with the awaited thing's name after 15000 ms of checks every 10 ms.
		assertTrue("timed out waiting for " + what, false);
	}

	/** Taps the center of the button with this value, as it was last drawn. */
	void tapButton(int value) throws InterruptedException {
		await("button " + value, () -> button(value) != null);
		CanvasView.GameButton b;
		synchronized (holder) {
			// Read again under the lock, since the buttons can change between the wait and here.
			b = button(value);
		}
		// Taps the middle: x + w / 2, y + h / 2, in pixels as the view reports them.
		GameStart.tap(view, b.x + b.w / 2f, b.y + b.h / 2f);
	}

	CanvasView.GameButton button(int value) {
		// Walks the list through nextButton; the first match wins, null when none is drawn.
		for (CanvasView.GameButton b = view.mButtonArray; b != null; b = b.nextButton) {
			if (b.v == value) {
				return b;
			}
		}
		return null;
	}

	/** Taps a menu entry at game units, as drawn on the 480x800 screen. */
	void tapUnits(float x, float y) throws InterruptedException {
		GameStart.tap(view, x * DENSITY, y * DENSITY);
	}

	void play() throws InterruptedException {
		tapButton(CanvasView.BUTTON_PLAY);
		// Either state counts as started, depending on the number of players.
		await("the game", () -> view.mMode == CanvasView.STATE_RUNNING || view.mMode == CanvasView.STATE_NEXTPLAYER);
	}

	/** Ends the current player's turn in the timed mode by running out its clock. */
	void runOutTime() throws InterruptedException {
		int player = field("mPlayer");
		synchronized (holder) {
			// One millisecond left, so the game's own clock ends the turn on its next frame.
			this.<long[]>field("mCountRemaining")[player] = 1;
		}
		await("the turn's end", () -> view.mMode != CanvasView.STATE_RUNNING);
	}

	<T> T field(String name) {
		// Reads a private field by name; a wrong type for T fails at the caller's cast.
		return ReflectionHelpers.getField(view, name);
	}

	void set(String name, Object value) {
		synchronized (holder) {
			ReflectionHelpers.setField(view, name, value);
		}
	}

	long score(int player) {
		return this.<long[]>field("mScore")[player];
	}

	CanvasView.ThiefWindow window(int action) {
		for (CanvasView.ThiefWindow w = view.mWindowArray; w != null; w = w.nextWindow) {
			if (w.action == action) {
				return w;
			}
		}
		return null;
	}

	/** The texts the game draws for its current screen. */
	List<String> drawnTexts() {
		final List<String> texts = new ArrayList<>();
		// A 480x800 canvas whose drawText only records, so nothing is painted and the list keeps
		// draw order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		synchronized (holder) {
			// Calls the game thread's private doDraw once under the lock; getThread() must not be
			// null.
			ReflectionHelpers.callInstanceMethod(view.getThread(), "doDraw", ClassParameter.from(Canvas.class, canvas));
		}
		return texts;
	}

	/** The colour of the last frame shown, at game units. */
	int pixel(float x, float y) {
		ShadowSurfaceDisplay display = Shadow.extract(view);
		// Reads the frame last kept by the surface shadow, scaled and truncated: unit 42 is pixel
		// 63.
		return display.getFrame().getPixel((int) (x * DENSITY), (int) (y * DENSITY));
	}
}
