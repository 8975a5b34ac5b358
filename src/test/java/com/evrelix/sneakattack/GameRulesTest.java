/*
 * Checks the rules under the game's jobs by reaching into CanvasView directly: grid size by
 * difficulty, the intro text, points for each thief action, one hit per touch, streak bonuses,
 * escapes, turn results, the high-score mark and pausing. A fresh game is built before each test
 * and closed after it. Most checks change window and score fields while holding the holder's lock,
 * so the game thread cannot work a frame in between. They then call the game's own hit, physics,
 * touch or draw methods.
 */
package com.evrelix.sneakattack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules the game's jobs rest on: menu choices, hits, streaks, turns, results and pausing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {
	private GameHarness game;

	@Before
	public void setUp() {
		game = new GameHarness(null);
	}

	@After
	public void tearDown() {
		game.close();
	}

	/**
	 * Walks the window list to the window with this index, then forces its action and the matching
	 * first animation frame: the running frame for ACTION_RUN and the standing frame for any other
	 * action. The index must exist, or the walk runs off the end of the list.
	 */
	private CanvasView.ThiefWindow windowAt(int index, int action) {
		CanvasView.ThiefWindow w = game.view.mWindowArray;
		while (w.index != index) {
			w = w.nextWindow;
		}
		w.action = action;
		w.frame = action == CanvasView.ACTION_RUN ? CanvasView.ANIM_THIEF_RUN_1 : CanvasView.ANIM_THIEF_STAND_1;
		return w;
	}

	@Test
	public void menuRowsSetDifficultyAndPlayersAndEachGridFitsTheScreen() throws Exception {
		// Easy to Insane give square grids of 3, 4, 5 and 6 windows a side.
		int[] dims = { 3, 4, 5, 6 };
		for (int i = 0; i < 4; i++) {
			game.tapButton(CanvasView.BUTTON_EASY + i);
			assertEquals(i, game.view.mDifficulty);
			game.tapButton(CanvasView.BUTTON_PLAYER1 + i);
			assertEquals(i + 1, (int) game.field("mNumPlayers"));
			synchronized (game.holder) {
				// Rebuilds the windows for the current choices while the game thread is held off.
				game.view.loadGameLevel(0);
				int count = 0;
				for (CanvasView.ThiefWindow w = game.view.mWindowArray; w != null; w = w.nextWindow, count++) {
					// Each window is 70 by 100 units times its scale, and must fit inside the
					// 320-unit width and end above groundY.
					assertTrue(w.x >= 0 && w.x + 70 * w.scale <= 320);
					assertTrue(w.y + 100 * w.scale <= (int) game.field("groundY"));
				}
				assertEquals(dims[i] * dims[i], count);
			}
		}
	}

	@Test
	public void introTextShowsOnlyOnTheMenu() throws Exception {
		View intro = game.activity.findViewById(R.id.text);
		game.tapButton(CanvasView.BUTTON_MODE_TIME);
		game.play();
		// The intro text's visibility is checked after a tap in each state.
		game.tapUnits(5, 5);
		assertEquals(View.INVISIBLE, intro.getVisibility());
		game.view.getThread().setState(CanvasView.STATE_READY);
		game.tapUnits(5, 5);
		assertEquals(View.VISIBLE, intro.getVisibility());
	}

	@Test
	public void hitsScoreByWhatTheThiefIsDoing() throws Exception {
		game.play();
		synchronized (game.holder) {
			// The streak starts at 0, so no bonus mixes into these scores.
			game.set("mThiefStreak", 0);
			CanvasView.ThiefWindow standing = windowAt(0, CanvasView.ACTION_STAND);
			standing.checkHit();
			// A standing thief scores 100 and shows a floating +100; a running one adds 50, making
			// 150.
			assertEquals(100, game.score(0));
			assertEquals(CanvasView.ACTION_STAND_HIT, standing.action);
			assertEquals("+100", game.view.mFloatTextArray.msg);
			CanvasView.ThiefWindow running = windowAt(1, CanvasView.ACTION_RUN);
			running.checkHit();
			assertEquals(150, game.score(0));
			assertEquals(CanvasView.ACTION_RUN_HIT, running.action);
			// A hit on a jumping thief only makes it tumble. It scores 75 once the jump physics,
			// stepped with fixed arguments, bring it to a fall hit: 150 + 75 = 225.
			CanvasView.ThiefWindow jumping = windowAt(2, CanvasView.ACTION_JUMP);
			jumping.checkHit();
			assertEquals(CanvasView.ACTION_TUMBLE, jumping.action);
			assertEquals(150, game.score(0));
			while (jumping.action == CanvasView.ACTION_TUMBLE) {
				jumping.JumpPhysics(82, 0.05);
			}
			assertEquals(CanvasView.ACTION_FALL_HIT, jumping.action);
			assertEquals(225, game.score(0));
			// An empty window scores nothing and does not add to the streak of three hits.
			windowAt(3, CanvasView.ACTION_EMPTY).checkHit();
			assertEquals(225, game.score(0));
			assertEquals(3, (int) game.field("mThiefStreak"));
		}
	}

	@Test
	public void oneTouchHitsOneThiefUntilTheFingerLifts() throws Exception {
		game.play();
		Thread touch;
		synchronized (game.holder) {
			windowAt(0, CanvasView.ACTION_STAND);
			windowAt(1, CanvasView.ACTION_STAND);
			// Draws a frame so the buttons for the two forced thieves exist.
			game.drawnTexts();
			CanvasView.GameButton first = game.button(CanvasView.BUTTON_BIT_THIEF);
			CanvasView.GameButton second = game.button(CanvasView.BUTTON_BIT_THIEF + 1);
			CanvasView.CanvasThread thread = game.view.getThread();
			thread.processTouchEvent(first.x + 1, first.y + 1);
			assertEquals(100, game.score(0));
			// Sliding to the second thief without lifting the finger scores nothing. Only after
			// doTouchUpEvent does it score, giving 100 + 100 = 200.
			thread.processTouchEvent(second.x + 1, second.y + 1);
			assertEquals(100, game.score(0));
			thread.doTouchUpEvent();
			thread.processTouchEvent(second.x + 1, second.y + 1);
			assertEquals(200, game.score(0));
			// A touch made while a frame is being worked waits for it before it is queued.
			touch = new Thread(() -> thread.doTouchEvent(first.x + 1, first.y + 1));
			touch.start();
			// Waits until the touch thread blocks on the lock this test holds; the queue is still
			// empty at that point.
			while (touch.isAlive() && touch.getState() != Thread.State.BLOCKED) {
				GameStart.waitFor(5);
			}
			assertEquals(Thread.State.BLOCKED, touch.getState());
			assertTrue(game.view.mTouchEventArray.isEmpty());
		}
		// Joined after the lock is released, so the blocked touch can finish.
		touch.join();
	}

	@Test
	public void streaksOfFiveTenAndTwentyFiveGiveBonusesAndAnEscapeEndsOne() throws Exception {
		game.play();
		synchronized (game.holder) {
			// A streak of 4, 9 or 24 becomes 5, 10 or 25 with this hit, which adds 200, 500 or
			// 2500 to the 100, so 4 gives 300 in all.
			long[] bonus = { 200, 500, 2500 };
			int[] before = { 4, 9, 24 };
			for (int i = 0; i < 3; i++) {
				long score = game.score(0);
				game.set("mThiefStreak", before[i]);
				windowAt(i, CanvasView.ACTION_STAND).checkHit();
				assertEquals(score + 100 + bonus[i], game.score(0));
			}
			// Reaching a streak of 25 resets it to 0.
			assertEquals(0, (int) game.field("mThiefStreak"));
			game.set("mThiefStreak", 3);
			CanvasView.ThiefWindow runner = windowAt(3, CanvasView.ACTION_RUN);
			// With flip set and a target of 400 units, past the 320-unit width, one physics step
			// lets the thief escape. That empties its window and ends the streak of 3.
			runner.flip = true;
			runner.tX = 400;
			runner.RunPhysics(90, 0.1);
			assertEquals(CanvasView.ACTION_EMPTY, runner.action);
			assertEquals(0, (int) game.field("mThiefStreak"));
		}
	}

	@Test
	public void escapesShowAsIconsAndTheThirdEndsTheTurnInCountMode() throws Exception {
		game.tapButton(CanvasView.BUTTON_MODE_COUNT);
		game.play();
		// Two escapes are already counted, drawn as two icons in one colour and a third, 22 units
		// apart, in another.
		game.<long[]>field("mCountRemaining")[0] = 2;
		game.await("two escape icons", () -> game.pixel(20, 17) == 0xFFE53935 && game.pixel(42, 17) == 0xFFE53935 && game.pixel(64, 17) == 0xFF9E9E9E);
		synchronized (game.holder) {
			CanvasView.ThiefWindow runner = windowAt(0, CanvasView.ACTION_RUN);
			runner.flip = false;
			runner.tX = -100;
			// With flip cleared and a target off the left edge, this third escape makes the count
			// 3 and ends the single player's game.
			runner.RunPhysics(90, 0.1);
			assertEquals(3, game.<long[]>field("mCountRemaining")[0]);
		}
		game.await("the turn's end", () -> game.view.mMode == CanvasView.STATE_WIN);
	}

	@Test
	public void theNextPlayerWaitsASecondAndTheBestScoreWinsOrTies() throws Exception {
		game.tapButton(CanvasView.BUTTON_PLAYER3);
		game.play();
		game.tapButton(CanvasView.BUTTON_NEXT);
		game.await("player 1's turn", () -> game.view.mMode == CanvasView.STATE_RUNNING);
		game.runOutTime();
		game.await("the next button", () -> game.button(CanvasView.BUTTON_NEXT) != null);
		synchronized (game.holder) {
			// The next button is still delayed right after the turn, so this tap leaves the
			// get-ready screen for player 2 (index 1) showing.
			assertTrue(game.view.mButtonDelay > 0);
			game.view.getThread().processTouchEvent(game.button(CanvasView.BUTTON_NEXT).x + 1, game.button(CanvasView.BUTTON_NEXT).y + 1);
		}
		assertEquals(CanvasView.STATE_NEXTPLAYER, game.view.mMode);
		assertEquals(1, (int) game.field("mPlayer"));
		// From here the result screen is drawn from the swapped-in scores. The top score wins, and
		// a top score held by two players is a tie, so 200, 100, 200 is a tie.
		game.view.getThread().setState(CanvasView.STATE_WIN);
		long[][] scores = { { 100, 200, 0, 0 }, { 200, 200, 0, 0 }, { 100, 100, 200, 0 }, { 200, 100, 200, 0 }, { 100, 200, 100, 0 } };
		String[] results = { "Player 2 Wins!", "Tie Game!", "Player 3 Wins!", "Tie Game!", "Player 2 Wins!" };
		for (int i = 0; i < scores.length; i++) {
			// A zero third score stands for a two-player game. Each row is cloned so the table
			// keeps its values.
			game.set("mNumPlayers", scores[i][2] == 0 ? 2 : 3);
			game.set("mScore", scores[i].clone());
			List<String> texts = game.drawnTexts();
			assertTrue(texts + " has " + results[i], texts.contains(results[i]));
		}
	}

	@Test
	public void theHighScoreMarkShowsOnlyForABestScore() throws Exception {
		game.play();
		game.runOutTime();
		game.view.mBestScore = 300;
		game.set("mScore", new long[] { 500, 0, 0, 0 });
		// Clearing the flag lets the next draw judge the score again. 500 beats the best of 300
		// and becomes the best, while 100 later does not.
		game.set("mHighDisplayFlag", false);
		assertTrue(game.drawnTexts().contains("High Score!"));
		assertEquals(500, game.view.mBestScore);
		game.set("mScore", new long[] { 100, 0, 0, 0 });
		game.set("mHighDisplayFlag", false);
		assertFalse(game.drawnTexts().contains("High Score!"));
		assertEquals(500, game.view.mBestScore);
	}

	@Test
	public void pauseActsOnlyOnARunningGameAndStopsItsClock() throws Exception {
		// Pausing on the menu leaves the game on the menu.
		game.controller.pause();
		assertEquals(CanvasView.STATE_READY, game.view.mMode);
		game.controller.resume();
		game.play();
		game.controller.pause();
		long remaining = game.<long[]>field("mCountRemaining")[0];
		// While the game is paused the clock must not move for 300 ms; after resume it falls
		// again.
		GameStart.waitFor(300);
		assertEquals(remaining, game.<long[]>field("mCountRemaining")[0]);
		game.controller.resume();
		game.await("the clock", () -> game.<long[]>field("mCountRemaining")[0] < remaining);
	}
}
