/*
 * Plays levels from the detail screen through GameDriver: load, the tap that starts the clock,
 * flying with touches, keys or scripted pilots, pausing, prompts and hints, the demo, and saved
 * play counts. Each test gets a fresh driver from the @Before method. startLevel, touch and noting
 * wrap the usual steps, and noting records each distinct status title shown while an inner pilot
 * flies. Most tests advance time with d.play or d.frame. The pause test instead keeps the level's
 * own loop thread running and moves the clock only by idling. The screen is 800x480 dp at hdpi,
 * which is 1200x720 pixels, so 1195, 715 is the bottom-right corner.
 */
package com.qualevo.android.galataxi;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/** Playing a level from its detail screen: load, start, fly, pause, prompts and hints, the demo, play counts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-hdpi")
public class PlayTest {
	/**
	 * Replaced by a restarted driver in the low-fuel test, so the helpers always read this field
	 * instead of keeping their own copy.
	 */
	private GameDriver d;

	@Before
	public void startGame() {
		d = new GameDriver();
	}

	/**
	 * Opens the level, loads it with the play button and taps to start the clock. It then plays
	 * 500 ms so the ship rests on its planet before the test touches it, and returns the
	 * activity's current level.
	 */
	private TaxiLevel startLevel(int chapter, int level) {
		d.openLevel(chapter, level);
		d.start(R.id.playLevel);
		d.tap(600, 360);
		// the ship settles on its planet
		d.play(500, null);
		return d.activity.gameLevel;
	}

	private boolean shown(int id) {
		return d.view(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds a touch with both its down time and its event time set to now, and sends it straight
	 * to the game's surface view. x and y are in surface pixels.
	 */
	private void touch(int action, float x, float y) {
		final long now = SystemClock.uptimeMillis();
		d.activity.gameView.getSurfaceView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A pilot that notes each status message shown while another pilot (or nobody) flies. */
	private GameDriver.Pilot noting(final List<String> seen, final GameDriver.Pilot pilot) {
		// Titles are kept in first-seen order, each at most once, so a test can compare the whole
		// list. The check runs before the wrapped pilot acts on the frame.
		return new GameDriver.Pilot() {
			public void fly(TaxiLevel level) {
				final String title = d.text(R.id.statusTitle);
				if (shown(R.id.statusView) && !seen.contains(title)) {
					seen.add(title);
				}
				if (pilot != null) {
					pilot.fly(level);
				}
			}
		};
	}

	@Test
	public void loadBuildsTheChosenLevelFromItsFile() {
		d.openLevel(1, 0);
		d.start(R.id.playLevel);
		final TaxiLevel level = d.activity.gameLevel;
		final LevelConfig c = level.getTrack();
		assertEquals(1600f, c.worldWidth, 0);
		assertEquals(150000, c.timeLimitMillis);
		assertEquals(2, c.planets.length);
		assertEquals(11, c.planets[0].type);
		assertEquals(1250f, c.planets[1].offsetX, 0);
		assertEquals(4, c.buildings[0].buildingType);
		assertEquals(0, c.buildings[0].planetIndex);
		assertEquals(1, c.passengers.length);
		assertEquals(1, c.passengers[0].planetIndex);
		assertEquals(0, c.passengers[0].mission.getLastTargetIndex());
		assertEquals(50000, c.passengers[0].mission.timeLimit);
		assertSame(c.planets[1], c.moons[0].planet);
		assertEquals(100, level.taxi.getFuelPercent());
		// the surface shows this level: its tap moves this level on
		assertSame(level, d.activity.gameState);
		d.tap(600, 360);
		assertEquals(105, level.loopPhase);
	}

	@Test
	public void tapStartsTheClockAndTheSelectKeyOnlyWhenChosen() {
		d.openLevel(0, 0);
		d.start(R.id.playLevel);
		final TaxiLevel level = d.activity.gameLevel;
		assertTrue(shown(R.id.tapToStart));
		// neither a frame nor the select key (option off) starts it
		d.frame();
		d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(104, level.loopPhase);
		// Only the tap moves the phase from 104 to 105. Frames played after it reach 106 and start
		// the game time, seen as a positive lastFrameTime.
		d.tap(600, 360);
		assertEquals(105, level.loopPhase);
		d.play(100, null);
		assertEquals(106, level.loopPhase);
		assertTrue(level.lastFrameTime > 0);
		assertFalse(shown(R.id.tapToStart));
	}

	@Test
	public void selectKeyStartsAndThrustsWithTheOptionOn() {
		// Turning on the select-key option before the level is opened makes DPAD_CENTER both start
		// the level and thrust, while the on-screen button no longer burns fuel.
		d.click(R.id.menuOptions);
		d.click(R.id.optUseSelect);
		d.back();
		d.openLevel(0, 0);
		d.start(R.id.playLevel);
		final TaxiLevel level = d.activity.gameLevel;
		d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(105, level.loopPhase);
		d.play(500, null);
		// the on-screen button does not thrust; the key does
		touch(MotionEvent.ACTION_DOWN, 1195, 715);
		d.play(100, null);
		assertEquals(100, level.taxi.getFuelPercent());
		d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		d.play(1000, null);
		assertTrue(level.taxi.thrusting);
		assertEquals(-1, level.currentNode);
		d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		d.play(100, null);
		assertFalse(level.taxi.thrusting);
	}

	@Test
	public void lowFuelPromptShowsOnceAndIsRememberedAfterARestart() {
		final String prompt = d.activity.getString(R.string.prompt_low_fuel);
		// Runs twice, the second time after a restart. The prompt must be seen only in the first
		// run, while boolean preference 10 under the robolectric key is set in both. A full tank
		// is 10000 units, so 3100 is 31 percent, and two seconds of thrust must take it below 30.
		for (int run = 0; run < 2; run++) {
			if (run > 0) {
				d = ActivityMenusTest.restart(d);
			}
			final TaxiLevel level = startLevel(0, 0);
			// just above the low-fuel mark, then thrust
			level.taxi.setFuel((short) 3100);
			touch(MotionEvent.ACTION_DOWN, 1195, 715);
			final List<String> seen = new ArrayList<String>();
			d.play(2000, noting(seen, null));
			assertTrue(level.taxi.getFuelPercent() < 30);
			assertEquals("run " + run, run == 0, seen.contains(prompt));
			assertTrue(GamePrefs.loadBooleanPrefs(d.activity.prefs, "robolectric")[10]);
		}
	}

	@Test
	public void touchSteersAndTheButtonThrusts() {
		final TaxiLevel level = startLevel(0, 0);
		assertEquals(0, level.currentNode);
		assertEquals(0, level.score);
		// on a planet the knob does nothing; the button (bottom right) takes off
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_DOWN, 1195, 715);
		d.play(1000, null);
		assertEquals(-1, level.currentNode);
		assertEquals(90f, level.taxi.entity.rotation, 1);
		// One second of thrust from a full tank must leave 97 percent, give or take 1. After the
		// button is released, the percentage must not change.
		final int fuel = level.taxi.getFuelPercent();
		assertEquals(97, fuel, 1);
		touch(MotionEvent.ACTION_UP, 1195, 715);
		d.play(500, null);
		assertEquals(fuel, level.taxi.getFuelPercent());
		// the knob (bottom left) turns the ship toward the touch: top of the left half is up and right
		touch(MotionEvent.ACTION_DOWN, 599, 0);
		d.play(1000, null);
		final float heading = level.taxi.entity.rotation;
		assertTrue("heading " + heading, heading > 30 && heading < 70);
		// the left edge low down points left and down
		touch(MotionEvent.ACTION_MOVE, 0, 719);
		d.play(1000, null);
		touch(MotionEvent.ACTION_UP, 0, 719);
		assertTrue("heading " + level.taxi.entity.rotation, level.taxi.entity.rotation > 180 && level.taxi.entity.rotation < 270);
	}

	/**
	 * Polls every 5 ms, up to 1000 times (about 5 s of real time), because the loop thread runs on
	 * its own. It fails if the condition still does not hold.
	 */
	private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(5);
		}
		assertTrue(done.call());
	}

	/** The loop thread's last frame saw the clock as it stands. */
	private static boolean caughtUp(TaxiLevel level) {
		// Game time is uptime minus the level's start and its paused total. For example, uptime
		// 5000, start 1000 and 500 paused gives 3500, so equality means the loop has run a frame
		// since the last idle.
		return level.lastFrameTime == SystemClock.uptimeMillis() - level.startTime - level.pausedTotal;
	}

	/**
	 * The pause lives in the loop thread, so this test keeps the level's own loop running. The
	 * clock moves only when the test idles, so the game times are the same on every run.
	 */
	@Test
	public void backPausesAndPlayResumesWhereItStopped() throws Exception {
		// Idles in 50 ms steps until the level exists and reaches phase 104, the phase in which it
		// waits for its tap.
		d.openLevel(0, 0);
		d.view(R.id.playLevel).performClick();
		while (d.activity.gameLevel == null || d.activity.gameLevel.loopPhase < 104) {
			d.idle(50);
		}
		final TaxiLevel level = d.activity.gameLevel;
		final Thread loop = d.activity.loopThread;
		// With the shadow Choreographer paused, idling advances the clock without running frame
		// callbacks, and the level's loop thread produces the frames.
		ShadowChoreographer.setPaused(true);
		d.tap(600, 360);
		waitUntil(() -> level.loopPhase == 106);
		d.idle(2000);
		waitUntil(() -> caughtUp(level));
		d.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back pauses from inside the loop thread; the thread is in WAITING once it has stopped.
		// Five seconds of idling must then leave lastFrameTime where it was.
		waitUntil(() -> loop.getState() == Thread.State.WAITING);
		final long stopped = level.lastFrameTime;
		d.idle(5000);
		assertEquals("Paused", d.text(R.id.statusTitle));
		assertTrue(shown(R.id.statusView) && shown(R.id.play));
		assertEquals(stopped, level.lastFrameTime);

		// After play, the first frame must land within 60 ms of where it stopped, because
		// pausedTotal absorbs the 5 s. One more idle second must move it by about 1000.
		d.view(R.id.play).performClick();
		waitUntil(() -> caughtUp(level));
		assertEquals(stopped, level.lastFrameTime, 60);
		assertFalse(shown(R.id.statusView));
		d.idle(1000);
		waitUntil(() -> caughtUp(level));
		assertEquals(stopped + 1000, level.lastFrameTime, 60);
		// This test started the real loop thread, so the activity is shut down before the test
		// ends.
		d.activity.shutdown();
	}

	@Test
	public void zoneHintsShowAsTheShipFlies() {
		final List<String> seen = new ArrayList<String>();
		startLevel(0, 0);
		// DELIVER flies the level for up to 60 s. The two zone hints must each appear once, the
		// pickup planet's hint before the drop-off's.
		d.play(60000, noting(seen, GameDriver.DELIVER));
		assertEquals("[Your customer waits on this planet. Land nose up., Land here to drop your customer off.]",
				seen.toString());
	}

	@Test
	public void demoPlaysTheTourWithItsMessages() {
		// Chapter 4's level is scripted. After the tap the HUD reads DEMO, three distinct messages
		// show during the tour, and at the end the title is Demo complete with neither retry nor
		// the HUD visible.
		d.openLevel(4, 0);
		d.start(R.id.playLevel);
		final TaxiLevel level = d.activity.gameLevel;
		assertTrue(level.scripted);
		d.tap(600, 360);
		d.play(100, null);
		assertTrue(shown(R.id.replayHUD));
		assertEquals("DEMO", d.text(R.id.replayHUD));
		final List<String> seen = new ArrayList<String>();
		d.play(60000, noting(seen, null));
		assertEquals(3, seen.size());
		assertTrue(seen.get(0).startsWith("Touch the left side"));
		assertTrue(seen.get(2).startsWith("Fly the customer"));
		assertEquals("Demo complete", d.text(R.id.statusTitle));
		assertFalse(shown(R.id.retry) || shown(R.id.replayHUD));
		assertTrue(level.score > 0);
	}

	@Test
	public void playCountsSurviveANewActivity() {
		// Plays chapter 0, then a replay of it, then starts the demo and destroys the activity. A
		// new driver's intPrefs must hold 1 at indexes 1, 2 and 7, so those counters are read back
		// from storage rather than from the old activity.
		startLevel(0, 0);
		d.play(60000, GameDriver.DELIVER);
		d.click(R.id.replay);
		d.waitForLevel();
		d.tap(600, 360);
		d.play(60000, null);
		d.click(R.id.backToMenu);
		d.back();
		d.back();
		d.openLevel(4, 0);
		d.start(R.id.playLevel);
		d.controller.pause().stop().destroy();
		final int[] counts = new GameDriver().activity.intPrefs;
		assertEquals(1, counts[1]);
		assertEquals(1, counts[2]);
		assertEquals(1, counts[7]);
	}

	@Test
	public void stopPromptsShowOnceEachInTurn() {
		// In its first 3 s, chapter 3 shows prompt_tour and sets boolean preference 9 but not 8.
		// After back and retry, only prompt_360 shows.
		d.openLevel(3, 0);
		d.start(R.id.playLevel);
		final List<String> seen = new ArrayList<String>();
		d.tap(600, 360);
		d.play(3000, noting(seen, null));
		assertEquals("[" + d.activity.getString(R.string.prompt_tour) + "]", seen.toString());
		final boolean[] stored = GamePrefs.loadBooleanPrefs(d.activity.prefs, "robolectric");
		assertTrue(stored[9] && !stored[8]);
		// each prompt shows once: the retry shows only the other one
		d.back();
		d.click(R.id.retry);
		d.waitForLevel();
		seen.clear();
		d.tap(600, 360);
		d.play(3000, noting(seen, null));
		assertEquals("[" + d.activity.getString(R.string.prompt_360) + "]", seen.toString());
	}
}
