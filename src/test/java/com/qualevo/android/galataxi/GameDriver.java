package com.qualevo.android.galataxi;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualevo.android.library2.util.MathUtil;

import scoreserver.ScoreServer;

/**
 * Plays WHGameActivity as a player would under Robolectric: clicks, taps and back presses on the
 * activity's own views. Once a level waits at "tap to start", its loop thread is stopped and the
 * same loop is stepped frame by frame here, so a flight is the same on every run.
 */
final class GameDriver {
	static ScoreServer server;

	final ActivityController<WHGameActivity> controller;
	final WHGameActivity activity;
	private TaxiLevel taken;

	/** Starts the game beside the score server; the licence check refuses on the way. */
	GameDriver() {
		if (server == null) {
			server = new ScoreServer(0);
			try {
				server.start();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		System.setProperty("galataxi.server", "http://127.0.0.1:" + server.getPort());
		// a player touches the screen, so the window is in touch mode as on a device
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		controller = Robolectric.buildActivity(WHGameActivity.class).setup();
		activity = controller.get();
		idle(4000);
	}

	/** Runs the UI for ms of clock time, giving worker threads room to answer. */
	void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
		}
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void click(int id) {
		view(id).performClick();
		idle(1000);
	}

	void back() {
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		idle(1000);
	}

	/** Main menu -> level select of the chapter -> the level's detail screen. */
	void openLevel(int chapter, int level) {
		click(R.id.menuPlay);
		// Level select opens on the last chapter shown (the lastchapter preference).
		while (activity.intPrefs[9] != chapter) {
			click(activity.intPrefs[9] < chapter ? R.id.chapterForward : R.id.chapterBack);
		}
		((ViewGroup) view(R.id.levelSelectGrid)).getChildAt(level).performClick();
		idle(1000);
	}

	/** Presses a button that starts a level and waits until the level is loaded and waiting. */
	void start(int buttonId) {
		view(buttonId).performClick();
		waitForLevel();
	}

	/**
	 * Waits until a newly loaded level waits for its tap, then takes its loop over. The level taken
	 * over last does not count: after a result it still stands until the next one is built.
	 */
	void waitForLevel() {
		for (int i = 0; i < 200 && (activity.gameLevel == null || activity.gameLevel == taken
				|| activity.gameLevel.loopPhase < 104); i++) {
			idle(50);
		}
		taken = activity.gameLevel;
		activity.loopThread.halt();
		activity.loopThread.wakeWaiting();
		while (activity.loopThread.isRunning()) {
			idle(10);
		}
	}

	/** A tap on the game's surface. */
	void tap(float x, float y) {
		final long now = SystemClock.uptimeMillis();
		final View surface = activity.gameView.getSurfaceView();
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** One loop frame after the clock moves on by a frame. */
	void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.gameLevel.frameDurationMs));
		((GameTimingState) activity.loopThread).update(activity.gameLevel.loopPhase);
	}

	/**
	 * Steps the loop until the level reports its end (phase 108) or ms pass. View animations are
	 * held meanwhile: Robolectric would move the clock on through each of their frames.
	 */
	TaxiLevel play(long ms, Pilot pilot) {
		final TaxiLevel level = activity.gameLevel;
		ShadowChoreographer.setPaused(true);
		for (long t = 0; t < ms && level.loopPhase != 108; t += level.frameDurationMs) {
			if (pilot != null) {
				pilot.fly(level);
			}
			frame();
		}
		ShadowChoreographer.setPaused(false);
		if (level.loopPhase == 108) {
			idle(1000);
		}
		return level;
	}

	interface Pilot {
		void fly(TaxiLevel level);
	}

	/**
	 * Flies to a planet and lands on it: head for it, thrust while slow, and turn the tail to it
	 * when close.
	 */
	static void flyTo(TaxiLevel level, PlanetType target) {
		final Passenger ship = level.taxi;
		final float x = ship.entity.getPositionX();
		final float y = ship.entity.getPositionY();
		final float angle = MathUtil.angleOf(target.offsetX - x, target.offsetY - y);
		if (MathUtil.distance(x, y, target.offsetX, target.offsetY) < target.radius + 60) {
			ship.rotateTowards((angle + 180) % 360, 16);
			ship.thrusting = false;
		} else {
			ship.rotateTowards(angle, 16);
			ship.thrusting = MathUtil.magnitude(ship.velocity) < 0.12f;
		}
	}

	/** Delivers the customers in order: fly to each one's planet, wait there, fly them to their stops and home. */
	static final Pilot DELIVER = new Pilot() {
		public void fly(TaxiLevel level) {
			final Passenger ship = level.taxi;
			if (level.currentNode == -1) {
				final Action stop = ship.hasPassenger() ? ship.getTargetStop() : null;
				flyTo(level, level.getTrack().planets[stop != null ? stop.targetIndex : waitingPlanet(level)]);
			} else {
				ship.thrusting = ship.hasPassenger() ? level.currentNode != ship.getDestination() || ship.getTargetStop() != null
						: level.currentNode != waitingPlanet(level);
			}
		}
	};

	static int waitingPlanet(TaxiLevel level) {
		for (Vehicle v : level.getTrack().passengers) {
			if (v.active) {
				return v.planetIndex;
			}
		}
		return 0;
	}
}
