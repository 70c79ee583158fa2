/*
 * Robolectric tests that drive the game activity through launch, menus, options, level select and
 * detail, the quit prompt and the ad banner by clicking its own views and sending back keys. Most
 * tests work through GameDriver, which waits out the splash; created and run reach the moments
 * before that. A score server is started once and shared through GameDriver's static field, and
 * its port is set as a system property before each activity is built. Stored preferences and
 * results outlive restart, so a test can change state, rebuild the activity and check what
 * persisted.
 */
package com.qualevo.android.galataxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.qualevo.android.library2.game.BaseSoundManager;

import scoreserver.ScoreServer;

/** The activity's start, menus, options, level select and detail, quit and ad banner, driven as a player would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-hdpi")
public class ActivityMenusTest {
	/**
	 * Option rows in the same order as booleanPrefs and the stored flags: the tests compare row i
	 * with index i, so index 4 is the sound row.
	 */
	private static final int[] OPTIONS = { R.id.optCinematic, R.id.optFrameRate, R.id.optUseSelect, R.id.optMusic, R.id.optSound };

	@Test
	public void startShowsSplashThenMainMenu() throws Exception {
		// Only created, not started: the splash is still up, the menu frame not yet inflated and
		// the licence dialog open.
		final ActivityController<WHGameActivity> c = created();
		final WHGameActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.splash).getVisibility());
		assertNull(a.findViewById(R.id.menuFrame));
		assertTrue("the licence check runs behind its dialog", a.licenseDialog.isShowing());
		// Finishing the lifecycle and letting four seconds pass takes the splash away and brings
		// up the main menu.
		c.start().postCreate(null).resume().visible();
		run(4000);
		assertNull(a.findViewById(R.id.splash));
		assertEquals(View.GONE, a.splashView.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.menuPlay).getVisibility());
		assertNotNull("preferences loaded", a.booleanPrefs);
		assertFalse(a.licenseDialog.isShowing());
	}

	@Test
	public void menuScreensAndBack() {
		final GameDriver d = new GameDriver();
		d.click(R.id.menuOptions);
		assertNull(d.view(R.id.menuPlay));
		// Opening options swaps the menu rows for the option rows, and the first option row
		// carries the first menu animation.
		assertSame("the options are the items animated in", d.view(R.id.optCinematic), d.activity.menuItems[0]);
		assertSame(d.activity.menuAnimations[0], d.activity.menuItems[0].getAnimation());
		d.back();
		assertNotNull(d.view(R.id.menuPlay));
		assertNull(d.view(R.id.optSound));
		d.click(R.id.menuInfo);
		assertNotNull(d.view(R.id.infoText));
		d.click(R.id.infoText);
		assertNotNull(d.view(R.id.menuPlay));
		d.click(R.id.menuHelp);
		assertNotNull(d.view(R.id.helpText));
		d.back();
		assertNull(d.view(R.id.helpText));
		assertNotNull(d.view(R.id.menuPlay));
	}

	@Test
	public void optionsToggleAndPersist() throws Exception {
		GameDriver d = new GameDriver();
		d.click(R.id.menuOptions);
		// A copy, so the baseline stays fixed whatever the clicks do to the activity's array.
		final boolean[] before = d.activity.booleanPrefs.clone();
		for (int i = 0; i < OPTIONS.length; i++) {
			d.click(OPTIONS[i]);
			assertEquals(!before[i], ((OptionView) d.view(OPTIONS[i])).isChecked());
		}
		// Reads straight from stored preferences, showing that each toggle was written and not
		// only displayed.
		final boolean[] stored = GamePrefs.loadBooleanPrefs(GamePrefs.getPreferences(d.activity), Build.MODEL.toLowerCase());
		for (int i = 0; i < OPTIONS.length; i++) {
			assertEquals("stored " + i, !before[i], stored[i]);
		}
		// Since stored[4] equals !before[4], sound was on at the start and one click turned it
		// off.
		assertFalse(stored[4]);

		d = restart(d);
		d.click(R.id.menuOptions);
		for (int i = 0; i < OPTIONS.length; i++) {
			assertEquals("after restart " + i, !before[i], ((OptionView) d.view(OPTIONS[i])).isChecked());
		}
		d.back();
		d.openLevel(0, 0);
		d.start(R.id.playLevel);
		assertFalse("sound off reaches the engine", (Boolean) field(BaseSoundManager.class, d.activity.engine, "enabled"));
		// With sound off, the volume keys are expected to drive the ring stream.
		assertEquals(AudioManager.STREAM_RING, d.activity.getVolumeControlStream());
	}

	@Test
	public void nameRowReachableOpensDialogWithoutTitle() {
		final GameDriver d = new GameDriver();
		d.click(R.id.menuOptions);
		final View name = d.view(R.id.optName);
		// where the rows don't fit, the player scrolls to it
		name.requestRectangleOnScreen(new Rect(0, 0, name.getWidth(), name.getHeight()), true);
		d.idle(100);
		final View window = d.activity.getWindow().getDecorView();
		final int[] at = new int[2];
		name.getLocationInWindow(at);
		// The row must have height and lie wholly inside the window, or the touch below would miss
		// it.
		assertTrue(name.getHeight() > 0 && at[1] >= 0 && at[1] + name.getHeight() <= window.getHeight());
		final long now = SystemClock.uptimeMillis();
		final float x = at[0] + name.getWidth() / 2f, y = at[1] + name.getHeight() / 2f;
		// A down and up at the row's centre go through the decor view, so the tap reaches the row
		// by hit testing rather than by performClick.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		d.idle(100);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NameDialog && dialog.isShowing());
		assertTrue("no title band", dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
	}

	@Test
	public void levelSelectStarsLocksAndChapter() throws Exception {
		GameDriver d = new GameDriver();
		d.click(R.id.menuPlay);
		assertEquals("A : Training", d.text(R.id.levelSelectTitle));
		// Chapter A has four levels; only the first is open at the start.
		assertEquals(4, grid(d).getChildCount());
		assertTrue(item(d, 0).isEnabled());
		assertFalse((Boolean) field(LevelSelectItemView.class, item(d, 0), "locked"));
		assertTrue((Boolean) field(LevelSelectItemView.class, item(d, 1), "locked"));
		assertFalse(item(d, 1).isEnabled());

		// Writes a two-star result for chapter 0, level 0 behind the screen's back; opening the
		// level and going back makes the grid read it again.
		storeResult(0, 0, 2500, 2);
		item(d, 0).performClick();
		d.idle(1000);
		d.click(R.id.backToLevelSelect);
		assertEquals((short) 2, field(LevelSelectItemView.class, item(d, 0), "stars"));
		assertTrue("the next level opens", item(d, 1).isEnabled());
		assertFalse((Boolean) field(LevelSelectItemView.class, item(d, 1), "locked"));
		// Only the level after the cleared one opens; level 2 stays disabled.
		assertFalse(item(d, 2).isEnabled());

		d.click(R.id.chapterForward);
		assertEquals("B : Moon Belt", d.text(R.id.levelSelectTitle));
		assertEquals(3, grid(d).getChildCount());
		d = restart(d);
		d.click(R.id.menuPlay);
		assertEquals("last chapter remembered", "B : Moon Belt", d.text(R.id.levelSelectTitle));
	}

	@Test
	public void levelDetailShowsBestAndNavigates() throws Exception {
		storeResult(0, 0, 2500, 2);
		final GameDriver d = new GameDriver();
		d.openLevel(0, 0);
		assertEquals("First Fare", d.text(R.id.levelDetailTitle));
		// Best money appears as plain digits; a level with no result shows N/A and hides replay.
		assertEquals("2500", d.text(R.id.levelDetailScore));
		assertEquals((short) 2, field(LDStarsView.class, d.view(R.id.levelDetailStars), "stars"));
		assertEquals(View.VISIBLE, d.view(R.id.replayLevel).getVisibility());
		d.click(R.id.levelNavForward);
		assertEquals("Hover Tour", d.text(R.id.levelDetailTitle));
		assertEquals("N/A", d.text(R.id.levelDetailScore));
		assertEquals(View.GONE, d.view(R.id.replayLevel).getVisibility());
		d.click(R.id.levelNavForward);
		// Hover Tour has no result, so the level after it is locked and forward leaves the title
		// as it is.
		assertEquals("level 3 is locked", "Hover Tour", d.text(R.id.levelDetailTitle));
		d.click(R.id.levelNavBack);
		assertEquals("First Fare", d.text(R.id.levelDetailTitle));
		d.start(R.id.playLevel);
		assertEquals(104, d.activity.gameLevel.loopPhase);
		assertEquals(View.VISIBLE, d.view(R.id.tapToStart).getVisibility());
		assertEquals(View.GONE, d.view(R.id.menuFrame).getVisibility());
	}

	@Test
	public void backStepsBackAndQuitAsks() throws Exception {
		final WHGameActivity early = created().get();
		// The key goes straight to onKeyDown; during the splash it finishes at once rather than
		// asking.
		early.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("back during the splash leaves", early.isFinishing());

		final GameDriver d = new GameDriver();
		d.click(R.id.menuOptions);
		d.back();
		assertNotNull(d.view(R.id.menuPlay));
		d.openLevel(0, 0);
		d.back();
		assertNull(d.view(R.id.levelDetailTitle));
		assertNotNull(d.view(R.id.levelSelectGrid));
		d.back();
		assertNotNull(d.view(R.id.menuPlay));
		d.back();
		final Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof PromptDialog);
		assertTrue(prompt.isShowing());
		// Cancel hides the prompt and keeps the activity; a second back shows the same dialog
		// again.
		prompt.findViewById(R.id.cancelButton).performClick();
		d.idle(100);
		assertFalse(prompt.isShowing());
		assertFalse(d.activity.isFinishing());
		d.back();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.okButton).performClick();
		assertTrue(d.activity.isFinishing());
		d.controller.pause().stop().destroy(); // the finish leaves without a crash
	}

	@Test
	public void adBannerAfterRepeatedFailures() {
		final GameDriver d = new GameDriver();
		d.openLevel(0, 0);
		d.start(R.id.playLevel);
		for (int i = 1; i <= 5; i++) {
			d.activity.onStateChange(2); // out of fuel, as the loop reports it
			d.idle(1000);
			assertEquals("Out of fuel!", d.text(R.id.statusTitle));
			// The banner stays hidden for the first two failures and shows from the third on.
			assertEquals("failure " + i, i >= 3 ? View.VISIBLE : View.GONE, d.view(R.id.adBanner).getVisibility());
			if (i < 5) {
				// Retry builds a new level; waitForLevel skips the one it already took over and
				// takes the new loop.
				d.view(R.id.retry).performClick();
				d.idle(1000);
				d.waitForLevel();
			}
		}
		assertEquals("checkAdFree asked at the third threshold hit", 3, d.activity.thresholdHits);
		assertEquals("not ad-free: still shown", View.VISIBLE, d.view(R.id.adBanner).getVisibility());
		d.click(R.id.backToMenu);
		// Leaving for the menu hides the banner again, even though the player is not ad-free.
		assertEquals(View.GONE, d.view(R.id.adBanner).getVisibility());
	}

	// ---- helpers ----

	/** The activity as GameDriver creates it, only created: the splash and the licence check are under way. */
	static ActivityController<WHGameActivity> created() throws Exception {
		// The server is created and started once and shared with GameDriver through its static
		// field.
		if (GameDriver.server == null) {
			GameDriver.server = new ScoreServer(0);
			GameDriver.server.start();
		}
		System.setProperty("galataxi.server", "http://127.0.0.1:" + GameDriver.server.getPort());
		return Robolectric.buildActivity(WHGameActivity.class).create();
	}

	/** Runs the UI clock as GameDriver.idle does. */
	static void run(long ms) throws InterruptedException {
		// Advances the looper in 50 ms steps with a 2 ms real sleep after each, so 4000 gives 80
		// steps.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(2);
		}
	}

	/** Ends the activity and starts the game again on the same stored data. */
	static GameDriver restart(GameDriver d) {
		// The old activity is destroyed first; stored preferences and scores stay in the
		// application for the new driver.
		d.controller.pause().stop().destroy();
		return new GameDriver();
	}

	/** A result as the game stores it when a level is cleared. */
	static void storeResult(int chapter, int level, int money, int stars) {
		final ScoreTable t = new ScoreTable();
		t.level = (short) level;
		t.scoreMoney = money;
		t.scoreStars = (short) stars;
		t.achievedAt = "2024-01-01 12:00:00";
		final ScoreStore store = new ScoreStore(RuntimeEnvironment.getApplication()).open();
		assertTrue(store.saveResult(t, (short) chapter));
		store.close();
	}

	static ViewGroup grid(GameDriver d) {
		return (ViewGroup) d.view(R.id.levelSelectGrid);
	}

	static View item(GameDriver d, int level) {
		return grid(d).getChildAt(level);
	}

	/** What a custom view draws but does not expose (stars, padlock, sound state). */
	static Object field(Class<?> type, Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared by type itself, so callers name the declaring
		// class; setAccessible opens private ones.
		final Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
