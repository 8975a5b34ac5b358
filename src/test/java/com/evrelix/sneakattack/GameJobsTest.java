/*
 * Drives the whole game through MainActivity as Robolectric starts it, with one test for each
 * visible job: launch and the stored best score, menu choices, timed and count-mode play, turns
 * for several players, the game-over buttons, saving, pausing, the options menu and sound. Each
 * test builds a GameHarness and uses await to wait for the game thread. It reads or writes the
 * view's fields while holding the surface holder's lock, which keeps the game between frames.
 */
package com.evrelix.sneakattack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.menue.ad.MenueAdLayout;

import com.syleno.tools.general.android.development.AndroidExtConstants;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** One test for each of the game's jobs, through MainActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameJobsTest {
	private GameHarness game;

	@After
	public void tearDown() {
		// Only a game that is still alive is closed here, so a game a test already closed is not
		// closed a second time.
		if (game != null && !game.activity.isDestroyed()) {
			game.close();
		}
	}

	/**
	 * The best score lives in the private preferences file named after MainActivity's class, under
	 * the key high_score.
	 */
	private static SharedPreferences scores() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), 0);
	}

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void launchShowsTheMenuIntroTextAndAdBarAndReadsTheBestScore() throws Exception {
		// Stored before the harness is built, so the value reaches the view when the activity is
		// created.
		scores().edit().putLong("high_score", 4321).commit();
		game = new GameHarness(null);
		assertEquals(4321, game.view.mBestScore);
		assertTrue(logged("FlurryAgent", "session started"));
		// At launch the latest dialog is the download-app prompt.
		assertEquals(AndroidExtConstants.DOWNLOAD_TITLE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The menu's buttons exist only once the game thread has drawn them, so the test waits for
		// the Play button first.
		game.await("the menu", () -> game.button(CanvasView.BUTTON_PLAY) != null);
		assertEquals(CanvasView.STATE_READY, game.view.mMode);
		assertTrue(game.drawnTexts().containsAll(Arrays.asList("Play", "Easy", "Medium", "Hard", "Insane", "1 Player", "4 Player")));
		// Probes are given in game units, and GameHarness multiplies them by the 1.5 density of
		// the hdpi qualifier, so (20, 20) reads screen pixel (30, 30).
		assertEquals(0xFF1A237E, game.pixel(20, 20));
		// Menu text is 25 units, so 25 × 1.5 = 37.5 px, allowing a tolerance of 1.
		assertEquals(25 * GameHarness.DENSITY, game.view.mTextPaintMenu.getTextSize(), 1);
		assertEquals(View.VISIBLE, game.activity.findViewById(R.id.text).getVisibility());
		ViewGroup content = game.activity.findViewById(android.R.id.content);
		// The ad bar is the content view's last child, and its bottom lies on the content's bottom
		// edge.
		View ad = content.getChildAt(content.getChildCount() - 1);
		assertTrue(ad instanceof MenueAdLayout);
		assertEquals(content.getHeight(), ad.getBottom());
		// Closed here so the session-end message can be checked; tearDown then skips this game.
		game.close();
		assertTrue(logged("FlurryAgent", "session ended"));
	}

	@Test
	public void menuChoicesAreHighlightedAndPlayStarts() throws Exception {
		game = new GameHarness(null);
		game.tapButton(CanvasView.BUTTON_HARD);
		game.tapButton(CanvasView.BUTTON_PLAYER3);
		game.tapButton(CanvasView.BUTTON_MODE_COUNT);
		assertEquals(CanvasView.DIFFICULTY_HARD, game.view.mDifficulty);
		assertEquals(3, (int) game.field("mNumPlayers"));
		// Count mode leaves mPlayMode at 0.
		assertEquals(0, (int) game.field("mPlayMode"));
		TextView intro = game.activity.findViewById(R.id.text);
		assertEquals("Count mode: catch thieves until three of them get away.", intro.getText().toString());
		// Waits for a frame drawn after the taps; the later probes read that same last-shown
		// frame.
		game.await("the highlights", () -> game.pixel(210, 187 + 12) == 0xFF2E7D32);
		assertEquals(0xFF37474F, game.pixel(210, 161 + 12));
		assertEquals(0xFF2E7D32, game.pixel(210, 305 + 12));
		assertEquals(0xFFBF360C, game.pixel(78, 395));
		assertEquals(0xFF455A64, game.pixel(12, 395));
		game.tapButton(CanvasView.BUTTON_MODE_TIME);
		assertEquals("Time mode: catch as many thieves as you can in 30 seconds.", intro.getText().toString());
		// With more than one player, play opens the get-ready screen instead of the running game.
		// Hard builds a 5 by 5 grid.
		game.play();
		assertEquals(CanvasView.STATE_NEXTPLAYER, game.view.mMode);
		assertEquals(5, game.view.mapDim);
	}

	@Test
	public void timedGameScoresHitsAndEndsOnTheGameOverScreen() throws Exception {
		game = new GameHarness(null);
		game.play();
		assertEquals(CanvasView.STATE_RUNNING, game.view.mMode);
		long remaining = game.<long[]>field("mCountRemaining")[0];
		// The clock counts down in milliseconds from 30000, and a little time has already passed
		// when it is read.
		assertTrue(remaining > 29000 && remaining <= 30000);
		// A standing thief can be tapped once its button has been drawn; the button's value is
		// BUTTON_BIT_THIEF plus the window's index.
		game.await("a thief", () -> game.window(CanvasView.ACTION_STAND) != null && game.button(CanvasView.BUTTON_BIT_THIEF + game.window(CanvasView.ACTION_STAND).index) != null);
		game.tapButton(CanvasView.BUTTON_BIT_THIEF + game.window(CanvasView.ACTION_STAND).index);
		// The thief may have jumped by the time the tap lands. A jumping thief tumbles first and
		// scores only when it falls, so either outcome counts as a hit.
		game.await("a hit", () -> game.score(0) > 0 || game.window(CanvasView.ACTION_TUMBLE) != null);
		Vibrator vibrator = (Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		game.await("the score", () -> game.score(0) > 0);
		long score = game.score(0);
		// runOutTime sets the clock to 1 ms, so the turn ends almost at once.
		game.runOutTime();
		assertEquals(CanvasView.STATE_WIN, game.view.mMode);
		List<String> texts = game.drawnTexts();
		// With no stored best, any positive score is a new best, so the high-score mark shows and
		// mBestScore takes the score.
		assertTrue(texts.containsAll(Arrays.asList("Game Over", "Time's Up!", "Best Score", "High Score!", String.valueOf(score))));
		assertEquals(score, game.view.mBestScore);
	}

	@Test
	public void countModeEndsAfterThreeEscapes() throws Exception {
		game = new GameHarness(null);
		game.tapButton(CanvasView.BUTTON_MODE_COUNT);
		game.play();
		// No taps are made, so thieves escape until count mode stops at three.
		game.await("three escapes", () -> game.view.mMode == CanvasView.STATE_WIN);
		// In count mode the same array counts escapes, up to 3, instead of milliseconds left.
		assertEquals(3, game.<long[]>field("mCountRemaining")[0]);
		assertTrue(game.drawnTexts().contains("Three Got Away!"));
	}

	@Test
	public void twoPlayersGetReadyInTurnAndTie() throws Exception {
		game = new GameHarness(null);
		game.tapButton(CanvasView.BUTTON_PLAYER2);
		game.play();
		assertEquals(CanvasView.STATE_NEXTPLAYER, game.view.mMode);
		assertTrue(game.drawnTexts().containsAll(Arrays.asList("Player 1", "Get Ready!")));
		game.tapButton(CanvasView.BUTTON_NEXT);
		game.await("player 1's turn", () -> game.view.mMode == CanvasView.STATE_RUNNING);
		game.runOutTime();
		assertEquals(CanvasView.STATE_NEXTPLAYER, game.view.mMode);
		assertTrue(game.drawnTexts().containsAll(Arrays.asList("Player 1 Game Over", "Player 2", "Get Ready!")));
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
		// Player 1's turn ended with no score and player 2 still to play, which plays the lose
		// sound.
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.lose));
		// The next button ignores taps until the delay after a turn has counted down to 0.
		game.await("the button delay", () -> game.view.mButtonDelay == 0);
		game.tapButton(CanvasView.BUTTON_NEXT);
		game.await("player 2's turn", () -> game.view.mMode == CanvasView.STATE_RUNNING);
		synchronized (game.holder) {
			// Equal scores set during player 2's turn make the result a tie.
			game.<long[]>field("mScore")[0] = 300;
			game.<long[]>field("mScore")[1] = 300;
		}
		game.runOutTime();
		assertEquals(CanvasView.STATE_WIN, game.view.mMode);
		assertTrue(game.drawnTexts().contains("Tie Game!"));
	}

	@Test
	public void gameOverButtonsReplayAndReturnToTheMenu() throws Exception {
		game = new GameHarness(null);
		game.play();
		game.runOutTime();
		synchronized (game.holder) {
			// The score is set after the turn ends, so the replay can be seen to reset it to 0.
			game.<long[]>field("mScore")[0] = 100;
		}
		game.await("the button delay", () -> game.view.mButtonDelay == 0);
		// On the game-over screen the next button replays the game and the menu button returns to
		// the menu.
		game.tapButton(CanvasView.BUTTON_NEXT);
		game.await("a new game", () -> game.view.mMode == CanvasView.STATE_RUNNING);
		assertEquals(0, game.score(0));
		game.runOutTime();
		game.await("the button delay", () -> game.view.mButtonDelay == 0);
		game.tapButton(CanvasView.BUTTON_MENU);
		game.await("the menu", () -> game.view.mMode == CanvasView.STATE_READY);
	}

	@Test
	public void bestScoreIsWrittenOnPauseAndDifficultyKeptInSavedState() throws Exception {
		game = new GameHarness(null);
		game.tapButton(CanvasView.BUTTON_INSANE);
		game.play();
		synchronized (game.holder) {
			game.<long[]>field("mScore")[0] = 700;
		}
		game.runOutTime();
		// The best score comes from the finished game; waiting makes sure it is set before the
		// state is saved.
		game.await("the best score", () -> game.view.mBestScore == 700);
		Bundle saved = new Bundle();
		game.controller.saveInstanceState(saved);
		game.close();
		// close pauses the activity, which writes the best score to preferences.
		assertEquals(700, scores().getLong("high_score", 0));
		game = new GameHarness(null);
		assertEquals(700, game.view.mBestScore);
		// A start with no saved state falls back to Medium and reads the best score from
		// preferences.
		assertEquals(CanvasView.DIFFICULTY_MEDIUM, game.view.mDifficulty);
		game.close();
		// The stored best is lowered to 5, so a best of 700 after restoring can only come from the
		// saved Bundle, which also brings back Insane.
		scores().edit().putLong("high_score", 5).commit();
		game = new GameHarness(saved);
		assertEquals(CanvasView.DIFFICULTY_INSANE, game.view.mDifficulty);
		assertEquals(700, game.view.mBestScore);
	}

	@Test
	public void leavingPausesAndComingBackResumesWithANewThread() throws Exception {
		game = new GameHarness(null);
		game.play();
		// Losing window focus pauses a running game, and getting focus back resumes it.
		game.view.onWindowFocusChanged(false);
		assertEquals(CanvasView.STATE_PAUSE, game.view.mMode);
		game.view.onWindowFocusChanged(true);
		assertEquals(CanvasView.STATE_RUNNING, game.view.mMode);
		game.controller.pause();
		assertEquals(CanvasView.STATE_PAUSE, game.view.mMode);
		CanvasView.CanvasThread first = game.view.getThread();
		// Destroying the surface drops the game thread; the later resume makes a new one.
		game.view.surfaceDestroyed(game.holder);
		assertNull(game.view.getThread());
		long remaining = game.<long[]>field("mCountRemaining")[0];
		game.controller.stop().restart().start().resume();
		assertNotSame(first, game.view.getThread());
		assertEquals(CanvasView.STATE_RUNNING, game.view.mMode);
		// The surface is shown again for the new thread, and the clock must then fall by more than
		// 200 ms.
		game.showSurface();
		game.await("the clock", () -> game.<long[]>field("mCountRemaining")[0] < remaining - 200);
	}

	@Test
	public void optionsMenuStopsOrResumes() {
		game = new GameHarness(null);
		RoboMenu menu = new RoboMenu(game.activity);
		game.activity.onCreateOptionsMenu(menu);
		// Item 0 is Stop, which finishes the activity, and item 1 is Resume, which leaves it
		// running, so Resume is selected first.
		assertEquals("Stop", menu.getItem(0).getTitle().toString());
		assertEquals("Resume", menu.getItem(1).getTitle().toString());
		assertTrue(game.activity.onOptionsItemSelected(menu.getItem(1)));
		assertFalse(game.activity.isFinishing());
		assertTrue(game.activity.onOptionsItemSelected(menu.getItem(0)));
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void soundsPlayAndAreReleased() throws Exception {
		game = new GameHarness(null);
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
		// The menu music is checked only once mMusicLoopFlag turns true.
		game.await("the music", () -> game.view.mMusicLoopFlag);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.background_music2));
		// A loop value of -1 makes SoundPool repeat the music without end.
		assertEquals(-1, shadowOf(pool).getResourcePlaybacks(R.raw.background_music2).get(0).loop);
		game.play();
		game.runOutTime();
		// A single-player game ending plays level_over, not the lose sound that a turn end played
		// in the two-player test.
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.level_over));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.lose));
		game.close();
		// Closing releases the pool and clears its static field.
		assertNull(ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
	}
}
