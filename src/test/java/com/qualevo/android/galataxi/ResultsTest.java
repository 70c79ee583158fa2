/*
 * Drives a level to its end through GameDriver and checks the result screen, the stars and money
 * derived from the level's score, what ScoreStore keeps and where the result's buttons lead.
 * Several tests skip real flying: they set level.score and call onStateChange directly with a stop
 * reason, then idle so the screen updates. The reasons seen here are 0 for a clear, 1 for a plain
 * failure and 2 for out of fuel. Each test starts a fresh GameDriver, and the failure test expects
 * no stored result at its start.
 */
package com.qualevo.android.galataxi;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;
import android.view.ViewGroup;

/** A level's end: cleared, failed, the result's buttons, the replay, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-hdpi")
public class ResultsTest {
	/**
	 * Created anew before each test; every helper below acts on it.
	 */
	private GameDriver d;
	private ScoreStore store;

	@Before
	public void startGame() {
		d = new GameDriver();
		// Opened on the driver's activity so the tests can read back the bests that the result
		// screen saves.
		store = new ScoreStore(d.activity).open();
	}

	/** Taps the loaded level's start and flies it. */
	private TaxiLevel tapAndFly(long ms, GameDriver.Pilot pilot) {
		// The tap leaves the start prompt, and play then advances ms of game time with the pilot;
		// the tests that pass null expect the level to end by time-out.
		d.tap(600, 360);
		return d.play(ms, pilot);
	}

	private TaxiLevel clearFirstLevel() {
		// Chapter 0, level 0; 60 s of the DELIVER pilot is what the tests below rely on for a
		// three-star clear.
		d.openLevel(0, 0);
		d.start(R.id.playLevel);
		return tapAndFly(60000, GameDriver.DELIVER);
	}

	private boolean shown(int id) {
		return d.view(id).getVisibility() == View.VISIBLE;
	}

	private String title() {
		return d.text(R.id.statusTitle);
	}

	@Test
	public void clearingShowsMoneyStarsAndANewBestSavesItAndUnlocksTheNextLevel() {
		final TaxiLevel level = clearFirstLevel();
		assertEquals(0, level.getStopReason());
		assertEquals("Level complete!", title());
		assertEquals(String.valueOf(level.score), d.text(R.id.money));
		// Three stars need a score at or above the third threshold, starThresholds[2].
		assertTrue(level.score >= level.getTrack().starThresholds[2]);
		assertEquals(3, d.activity.starRating);
		assertTrue(shown(R.id.newHiScore) && shown(R.id.stars));
		// the last hint's time-out does not take the result away
		d.idle(5000);
		assertTrue(shown(R.id.statusView));
		// The stored best for chapter 0, level 0 carries the money, the star count and the number
		// of recorded timeline entries that replay plays back.
		final ScoreTable best = store.loadResult((short) 0, (short) 0);
		assertEquals(level.score, best.scoreMoney);
		assertEquals(3, best.scoreStars);
		assertEquals(level.getTimeline().count, best.count);
		assertTrue(d.view(R.id.retry).isClickable() && d.view(R.id.nextLevel).isClickable() && d.view(R.id.replay).isClickable());

		// The detail screen shows the new best; back on the grid, only the next level, index 1, is
		// unlocked.
		d.click(R.id.backToMenu);
		assertEquals(String.valueOf(level.score), d.text(R.id.levelDetailScore));
		d.back();
		final ViewGroup grid = (ViewGroup) d.view(R.id.levelSelectGrid);
		assertTrue(grid.getChildAt(1).isEnabled());
		assertFalse(grid.getChildAt(2).isEnabled());
	}

	@Test
	public void starsFollowTheThresholdsAndOnlyABetterRunIsSaved() {
		d.openLevel(0, 0);
		d.start(R.id.playLevel);
		// A short 500 ms run with no pilot; the loop below sets the score by hand and reports a
		// clear through onStateChange(0).
		final TaxiLevel level = tapAndFly(500, null);
		final int[] t = level.getTrack().starThresholds;
		// One score per star count: t[0]-1 gives 0 stars, t[0] gives 1, t[1] gives 2 and t[2]
		// gives 3, so reaching a threshold exactly earns its star. Each score is higher than the
		// one before, so each is a new best and is saved.
		final int[] money = { t[0] - 1, t[0], t[1], t[2] };
		for (int stars = 0; stars < money.length; stars++) {
			level.score = money[stars];
			d.activity.onStateChange(0);
			d.idle(500);
			assertEquals(stars, d.activity.starRating);
			assertTrue(shown(R.id.newHiScore));
			assertEquals(money[stars], store.loadResult((short) 0, (short) 0).scoreMoney);
		}
		// This is the recording of the 3-star run; flying on lengthens the level's timeline, so a
		// wrongly saved later run would show a different count.
		final int recorded = level.getTimeline().count;
		d.play(1000, null);
		assertTrue(level.getTimeline().count > recorded);
		// a worse run and a tie keep the stored best and its recording
		for (int worse : new int[] { t[1], t[2] }) {
			level.score = worse;
			d.activity.onStateChange(0);
			d.idle(500);
			// There is no new-best badge when the score does not beat the stored one.
			assertFalse(shown(R.id.newHiScore));
			final ScoreTable best = store.loadResult((short) 0, (short) 0);
			assertEquals(t[2], best.scoreMoney);
			assertEquals(3, best.scoreStars);
			assertEquals(recorded, best.count);
		}
	}

	@Test
	public void outOfTimeOrFuelFailsAndFuelFailuresBringTheAd() {
		d.openLevel(0, 0);
		d.start(R.id.playLevel);
		// 130 s with no pilot runs out the level's time; a plain failure leaves failureCount at 0
		// and saves nothing.
		TaxiLevel level = tapAndFly(130000, null);
		assertEquals("Level failed", title());
		assertTrue(shown(R.id.retry) && shown(R.id.backToMenu));
		assertFalse(shown(R.id.nextLevel) || shown(R.id.money));
		assertEquals(0, d.activity.failureCount);
		assertNull(store.loadResult((short) 0, (short) 0));

		d.click(R.id.retry);
		d.waitForLevel();
		level = tapAndFly(500, null);
		// a nearly empty tank runs dry on the way to the customer
		level.taxi.setFuel((short) 600);
		// DELIVER heads for the customer until the 600 units run out, ending with stop reason 2.
		d.play(130000, GameDriver.DELIVER);
		assertEquals(2, level.getStopReason());
		assertEquals("Out of fuel!", title());
		assertEquals(1, d.activity.failureCount);
		// The banner text is set on the first fuel failure, but the banner stays hidden.
		assertEquals("Advertisement", d.text(R.id.adBanner));
		assertFalse(shown(R.id.adBanner));

		// from the third fuel failure on the ad shows; the count stops at 10
		for (int failures = 2; failures <= 12; failures++) {
			d.activity.onStateChange(2);
			d.idle(100);
			assertEquals(failures >= 3, shown(R.id.adBanner));
		}
		// failureCount and thresholdHits both stop at 10, and an ordinary failure (reason 1)
		// leaves thresholdHits unchanged.
		assertEquals(10, d.activity.failureCount);
		assertEquals(10, d.activity.thresholdHits);
		d.activity.onStateChange(1);
		d.idle(100);
		assertEquals("Level failed", title());
		assertEquals(10, d.activity.thresholdHits);
	}

	@Test
	public void resultButtonsOpenTheNextLevelRetryAndGoBackToTheMenu() {
		clearFirstLevel();
		// NEXT opens the chapter's following level, which has three planets and waits on its start
		// prompt.
		d.click(R.id.nextLevel);
		d.waitForLevel();
		final TaxiLevel next = d.activity.gameLevel;
		assertEquals(3, next.getTrack().planets.length);
		assertTrue(shown(R.id.tapToStart));
		tapAndFly(200000, null);
		assertEquals("Level failed", title());

		d.click(R.id.retry);
		d.waitForLevel();
		final TaxiLevel again = d.activity.gameLevel;
		assertNotSame(next, again);
		assertEquals(3, again.getTrack().planets.length);
		// A retry builds a new TaxiLevel with three planets and loopPhase at 104; it is back at
		// the start prompt with the result hidden.
		assertEquals(104, again.loopPhase);
		assertTrue(shown(R.id.tapToStart));
		assertFalse(shown(R.id.statusView));

		tapAndFly(200000, null);
		d.click(R.id.backToMenu);
		// Going back to the menu hides the GameView and shows the detail of the level just played,
		// titled Hover Tour.
		assertEquals(View.GONE, d.activity.gameView.getVisibility());
		assertEquals("Hover Tour", d.text(R.id.levelDetailTitle));
	}

	@Test
	public void replayPlaysTheStoredBestRunAndPlayGoesLive() {
		final int money = clearFirstLevel().score;
		// Replay loads a TaxiLevel marked replaying; the test gives it no pilot and expects it to
		// end with the stored money.
		d.click(R.id.replay);
		d.waitForLevel();
		TaxiLevel replay = d.activity.gameLevel;
		assertTrue(replay.replaying);
		tapAndFly(100, null);
		assertTrue(shown(R.id.replayHUD));
		assertEquals("REPLAY", d.text(R.id.replayHUD));
		d.play(60000, null);
		assertEquals("Replay complete", title());
		assertEquals(money, replay.score);
		assertFalse(shown(R.id.replayHUD));

		// the detail screen's replay plays the same run
		d.click(R.id.backToMenu);
		// The detail screen's replay button starts the same recording, and watching it leaves the
		// stored best as it was.
		d.start(R.id.replayLevel);
		replay = tapAndFly(60000, null);
		assertTrue(replay.replaying);
		assertEquals("Replay complete", title());
		assertEquals(money, replay.score);
		assertEquals(money, store.loadResult((short) 0, (short) 0).scoreMoney);

		// PLAY on a finished replay loads a live level waiting at its start prompt.
		assertTrue(shown(R.id.play));
		d.click(R.id.play);
		d.waitForLevel();
		assertFalse(d.activity.gameLevel.replaying);
		assertTrue(shown(R.id.tapToStart));
	}
}
