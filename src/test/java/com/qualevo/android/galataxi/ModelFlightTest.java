package com.qualevo.android.galataxi;

import static org.junit.Assert.*;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.qualevo.android.library2.game.SpriteSnapshot;
import com.qualevo.android.library2.util.MathUtil;

/** Flights through the model as WHGameActivity loads a level from its file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-hdpi")
public class ModelFlightTest {

	// ---- pilot: sets heading and thrust the way the controls do ----

	/** Steers for (x, y), slowing to a stop there; thrusts only with the nose along the change needed. */
	static float goTo(Passenger s, float x, float y, float cruise) {
		final float dx = x - s.entity.getPositionX(), dy = y - s.entity.getPositionY(), d = MathUtil.length(dx, dy);
		final float v = Math.min(cruise, (float) Math.sqrt(0.0001f * d)) / Math.max(d, 1);
		final float ex = dx * v - s.velocity.x, ey = dy * v - s.velocity.y, want = MathUtil.angleOf(ex, ey);
		s.thrusting = MathUtil.length(ex, ey) > 0.012f;
		if (s.thrusting) {
			s.rotateTowards(want, 16);
			s.thrusting = MathUtil.angleDifference(s.entity.rotation, want) < 35;
		}
		return d;
	}

	/** A point at distance r from the planet at the angle the ship is at plus ahead. */
	static float[] at(TaxiLevel l, PlanetType p, float r, float ahead) {
		final double a = Math.toRadians(angleFrom(l, p) + ahead);
		return new float[] { p.offsetX + (float) Math.cos(a) * r, p.offsetY + (float) Math.sin(a) * r };
	}

	static float angleFrom(TaxiLevel l, PlanetType p) {
		return MathUtil.angleOf(l.taxi.entity.getPositionX() - p.offsetX, l.taxi.entity.getPositionY() - p.offsetY);
	}

	static float distance(TaxiLevel l, PlanetType p) {
		return MathUtil.distance(l.taxi.entity.getPositionX(), l.taxi.entity.getPositionY(), p.offsetX, p.offsetY);
	}

	/** Flies for w, round the first planet other than target that lies on the way. */
	static float goRound(TaxiLevel l, PlanetType target, float[] w, float cruise) {
		final float px = l.taxi.entity.getPositionX(), py = l.taxi.entity.getPositionY(), sx = w[0] - px, sy = w[1] - py;
		for (PlanetType q : l.getTrack().planets) {
			final float t = Math.max(0, Math.min(1, ((q.offsetX - px) * sx + (q.offsetY - py) * sy) / (sx * sx + sy * sy + 1)));
			float cx = px + t * sx - q.offsetX, cy = py + t * sy - q.offsetY, c = MathUtil.length(cx, cy);
			if (q != target && c < q.radius + 70 && distance(l, q) > q.radius + 40) {
				if (c < 1) {
					cx = -sy;
					cy = sx;
					c = MathUtil.length(cx, cy);
				}
				goTo(l.taxi, q.offsetX + cx / c * (q.radius + 140), q.offsetY + cy / c * (q.radius + 140), 0.2f);
				return Float.MAX_VALUE;
			}
		}
		return goTo(l.taxi, w[0], w[1], cruise);
	}

	/**
	 * Lands at angle (NaN: below the ship): flies for a point 60 above the surface there, then sinks
	 * nose out, leaning to brake and to stay over the spot (at most 30 degrees in the last 40).
	 */
	static void land(TaxiLevel l, PlanetType p, float angle) {
		final float a = Float.isNaN(angle) ? angleFrom(l, p) : angle;
		final boolean near = distance(l, p) < p.radius + 70 && MathUtil.angleDifference(angleFrom(l, p), a) < 15;
		final float r = p.radius + (near ? 10 : 60), x = p.offsetX + (float) Math.cos(Math.toRadians(a)) * r;
		final float y = p.offsetY + (float) Math.sin(Math.toRadians(a)) * r;
		if (!near) {
			goRound(l, p, new float[] { x, y }, 0.2f);
			return;
		}
		final Passenger s = l.taxi;
		final float dx = x - s.entity.getPositionX(), dy = y - s.entity.getPositionY(), d = Math.max(MathUtil.length(dx, dy), 1);
		final float v = Math.min(0.05f, (float) Math.sqrt(0.0001f * d)) / d;
		final float ex = dx * v - s.velocity.x, ey = dy * v - s.velocity.y, want = MathUtil.angleOf(ex, ey);
		final float lean = distance(l, p) - p.radius > 40 ? 90 : 30;
		s.rotateTowards((a + Math.max(-lean, Math.min(lean, MathUtil.signedAngleDifference(want, a))) + 360) % 360, 16);
		s.thrusting = MathUtil.length(ex, ey) > 0.01f && MathUtil.angleDifference(s.entity.rotation, want) < 45;
	}

	/** Clears a level: picks up each waiting customer, hovers at hold stops, laps circle stops, lands at the destination. */
	static final GameDriver.Pilot CLEAR = l -> {
		final Passenger s = l.taxi;
		final Action stop = s.hasPassenger() ? s.getTargetStop() : null;
		if (l.currentNode != -1) {
			s.thrusting = stop != null ? stop.kind != 0 || stop.targetIndex != l.currentNode : l.currentNode != GameDriver.waitingPlanet(l);
		} else if (stop == null || stop.kind == 0) {
			land(l, l.getTrack().planets[stop != null ? stop.targetIndex : GameDriver.waitingPlanet(l)], Float.NaN);
		} else {
			final PlanetType p = l.getTrack().planets[stop.targetIndex];
			goRound(l, p, at(l, p, (p.radius + stop.range) / 2, stop.kind == 2 ? 35 : 0), stop.kind == 2 ? 0.12f : 0.2f);
		}
	};

	/** Steps the loop with the pilot until done holds or the result is reported. */
	static void fly(GameDriver d, GameDriver.Pilot pilot, Predicate<TaxiLevel> done) {
		final TaxiLevel l = d.activity.gameLevel;
		for (int i = 0; i < 12000 && !done.test(l) && l.loopPhase != 108; i++) {
			if (pilot != null) {
				pilot.fly(l);
			}
			d.frame();
		}
	}

	/** Presses a button that loads a level, and returns the new level waiting for its tap. */
	static TaxiLevel load(GameDriver d, int button) {
		final TaxiLevel old = d.activity.gameLevel;
		d.click(button);
		d.waitForLevel();
		assertNotSame(old, d.activity.gameLevel);
		return d.activity.gameLevel;
	}

	/** Opens chapter A and clears its levels before the given one, the last one left loaded and started. */
	static TaxiLevel clearTo(GameDriver d, int level) {
		d.openLevel(0, 0);
		TaxiLevel l = load(d, R.id.playLevel);
		for (int i = 0; i < level; i++) {
			d.tap(400, 240);
			fly(d, CLEAR, x -> false);
			assertEquals(0, l.getStopReason());
			d.idle(1000);
			l = load(d, R.id.nextLevel);
		}
		d.tap(400, 240);
		return l;
	}

	static final Predicate<TaxiLevel> STOPPED = l -> l.getStopReason() != -1;

	@Test
	public void deliveryPaysFareTipAndTimeBonus() {
		final GameDriver d = new GameDriver();
		d.openLevel(0, 0);
		final TaxiLevel l = load(d, R.id.playLevel);
		d.tap(400, 240);
		// no customer aboard: no stop to wait at
		assertFalse(l.taxi.isWaiting());
		final PlanetType pickup = l.getTrack().planets[1];
		fly(d, CLEAR, x -> x.currentNode == 1);
		assertEquals(pickup.radius + 25, distance(l, pickup), 0.5f);
		assertFalse(l.taxi.hasPassenger());
		fly(d, CLEAR, x -> x.taxi.hasPassenger());
		final long picked = l.lastFrameTime;
		assertEquals(1, l.currentNode);
		assertEquals(0, l.score);
		fly(d, CLEAR, STOPPED);
		final long dropped = l.lastFrameTime;
		assertEquals(0, l.getStopReason());
		assertEquals(0, l.currentNode);
		assertFalse(l.getTrack().passengers[0].active);
		// fare 1000 and a tip of up to 1000 that shrinks over the 45 s ride limit, then 20 a whole second left of 120
		final int tip = (int) (1000 * (1 - (dropped - picked) / 45000f));
		assertTrue(tip > 0 && tip < 1000);
		assertEquals(1000 + tip + 20 * (int) ((120000 - dropped) / 1000f), l.score);
	}

	@Test
	public void recordedRunPlaysBackToSameEnd() {
		final GameDriver d = new GameDriver();
		d.openLevel(0, 0);
		final TaxiLevel live = load(d, R.id.playLevel);
		d.tap(400, 240);
		fly(d, CLEAR, STOPPED);
		d.play(2000, null);
		assertEquals(0, live.getStopReason());
		final ScoreTable recording = new ScoreTable();
		assertTrue(recording.deserialize(live.getTimeline().serialize()));
		final TaxiLevel replay = load(d, R.id.retry);
		replay.playRecording(recording);
		d.tap(400, 240);
		fly(d, null, STOPPED);
		assertEquals(3, replay.getStopReason());
		assertEquals(live.score, replay.score);
		assertEquals(live.taxi.entity.getPositionX(), replay.taxi.entity.getPositionX(), 1f);
		assertEquals(live.taxi.entity.getPositionY(), replay.taxi.entity.getPositionY(), 1f);
	}

	@Test
	public void missionStopsAndTheirStarThresholds() {
		final GameDriver d = new GameDriver();
		d.openLevel(0, 0);
		TaxiLevel l = load(d, R.id.playLevel);
		// one plain customer: fare and tip 1000 each, 120 s
		assertArrayEquals(new int[] { 1000, 1860, 2506 }, l.getTrack().starThresholds);
		d.tap(400, 240);
		fly(d, CLEAR, STOPPED);
		d.play(2000, null);

		// a hold stop (fare and tip 3000, 150 s): two seconds in range in flight; leaving earlier starts over
		l = load(d, R.id.nextLevel);
		assertArrayEquals(new int[] { 3000, 4940, 6040 }, l.getTrack().starThresholds);
		d.tap(400, 240);
		final Action hold = l.getTrack().passengers[0].mission.stops[0];
		final PlanetType p = l.getTrack().planets[hold.targetIndex];
		assertEquals(1, hold.kind);
		fly(d, CLEAR, x -> x.taxi.hasPassenger() && x.currentNode == -1 && distance(x, p) < hold.range + 250);
		final float[] out = at(l, p, hold.range + 40, 0), in = at(l, p, hold.range - 30, 0);
		fly(d, x -> goTo(x.taxi, out[0], out[1], 0.2f), x -> MathUtil.distance(x.taxi.entity.getPositionX(),
				x.taxi.entity.getPositionY(), out[0], out[1]) < 10 && MathUtil.magnitude(x.taxi.velocity) < 0.02f);
		assertEquals(0, l.taxi.actionStart);
		fly(d, x -> goTo(x.taxi, in[0], in[1], 0.05f), x -> x.taxi.actionStart != 0);
		final long entered = l.taxi.actionStart;
		fly(d, x -> goTo(x.taxi, out[0], out[1], 0.2f), x -> x.taxi.actionStart == 0);
		assertTrue(l.lastFrameTime - entered < hold.holdTime);
		assertEquals(0, l.taxi.getStop());
		fly(d, CLEAR, x -> x.taxi.actionStart != 0);
		final long back = l.taxi.actionStart;
		fly(d, CLEAR, x -> x.taxi.getStop() != 0);
		assertEquals(1, l.taxi.getStop());
		assertEquals(hold.holdTime, l.lastFrameTime - back, l.frameDurationMs);
		// landed by the world's lower edge, the followed planet keeps its place beside the taxi
		fly(d, x -> land(x, p, 90), x -> x.currentNode != -1);
		final long landed = l.lastFrameTime;
		fly(d, x -> x.taxi.thrusting = false, x -> x.lastFrameTime > landed + 500);
		final float unit = SpriteSnapshot.positionScale * SpriteSnapshot.getZoom();
		assertEquals((p.offsetY - l.taxi.entity.getPositionY()) * unit, p.scene.getAnchorY() - l.taxi.entity.getAnchorY(), 1);
		fly(d, CLEAR, STOPPED);
		assertEquals(0, l.getStopReason());
		d.play(2000, null);

		// a circle stop (fare and tip 2000, 150 s): done after one lap inside its range
		l = load(d, R.id.nextLevel);
		assertArrayEquals(new int[] { 2000, 3440, 4373 }, l.getTrack().starThresholds);
		d.tap(400, 240);
		final Action lap = l.getTrack().passengers[0].mission.stops[0];
		final PlanetType q = l.getTrack().planets[lap.targetIndex];
		assertEquals(2, lap.kind);
		fly(d, CLEAR, x -> x.taxi.actionStart != 0);
		float swept = 0, last = angleFrom(l, q);
		while (l.taxi.getStop() == 0 && l.loopPhase != 108) {
			CLEAR.fly(l);
			d.frame();
			swept += MathUtil.signedAngleDifference(angleFrom(l, q), last);
			last = angleFrom(l, q);
			assertTrue(distance(l, q) < lap.range);
		}
		assertEquals(1, l.taxi.getStop());
		assertEquals(360, Math.abs(swept), 5);
		fly(d, CLEAR, STOPPED);
		assertEquals(0, l.getStopReason());
		d.play(2000, null);

		// two plain customers (50 s and 45 s, 150 s): their fares and tips add up
		l = load(d, R.id.nextLevel);
		assertArrayEquals(new int[] { 2000, 3440, 4373 }, l.getTrack().starThresholds);
	}

	@Test
	public void refuellingTradesMoneyForFuelUntilFull() {
		final GameDriver d = new GameDriver();
		final TaxiLevel l = clearTo(d, 3);
		final PlanetType home = l.getTrack().planets[0];
		final float station = l.getTrack().buildings[0].angle;
		final GameDriver.Pilot toStation = x -> {
			x.taxi.thrusting = x.currentNode != -1;
			if (x.currentNode == -1) {
				land(x, home, station);
			}
		};
		fly(d, x -> x.taxi.thrusting = true, x -> distance(x, home) > home.radius + 120);
		fly(d, toStation, x -> x.currentNode == 0);
		assertEquals(0, MathUtil.angleDifference(station, l.taxi.entity.rotation), 10);
		// no money, no fuel
		final int before = l.taxi.getFuelInt();
		final long landed = l.lastFrameTime;
		fly(d, null, x -> x.lastFrameTime > landed + 1000);
		assertFalse(l.taxi.isRefuelling());
		assertEquals(before, l.taxi.getFuelInt());

		fly(d, CLEAR, x -> x.score > 0);
		fly(d, toStation, x -> x.currentNode == 0);
		assertTrue(l.taxi.isRefuelling());
		final int fuel = l.taxi.getFuelInt(), money = l.score;
		int frames = 0;
		while (l.taxi.isRefuelling()) {
			final long t = l.lastFrameTime;
			final int f = l.taxi.getFuelInt();
			d.frame();
			frames++;
			// 1 fuel a millisecond
			assertEquals(Math.min(10000, f + l.lastFrameTime - t), l.taxi.getFuelInt());
		}
		assertEquals(10000, l.taxi.getFuelInt());
		// 0.15 money a millisecond, whole units taken each frame
		final float cost = 0.15f * (10000 - fuel);
		assertTrue(money - l.score >= cost && money - l.score <= cost + frames);
		final int full = l.score;
		fly(d, null, x -> x.lastFrameTime > landed + 60000);
		assertEquals(full, l.score);
	}

	@Test
	public void stopReasons() {
		final GameDriver d = new GameDriver();
		d.openLevel(0, 0);
		// 1: the customer's 45 s run out
		TaxiLevel l = load(d, R.id.playLevel);
		d.tap(400, 240);
		fly(d, CLEAR, x -> x.taxi.hasPassenger());
		final long picked = l.lastFrameTime;
		fly(d, null, STOPPED);
		assertEquals(1, l.getStopReason());
		assertEquals(picked + 45000, l.lastFrameTime, l.frameDurationMs);

		// 1: the level's 120 s run out
		d.play(2000, null);
		l = load(d, R.id.retry);
		d.tap(400, 240);
		fly(d, null, STOPPED);
		assertEquals(1, l.getStopReason());
		assertEquals(120000, l.lastFrameTime, l.frameDurationMs);

		// 2: landed with an empty tank (thrusting while spinning burns it in place)
		d.play(2000, null);
		l = load(d, R.id.retry);
		d.tap(400, 240);
		fly(d, x -> {
			x.taxi.rotateTowards((x.taxi.entity.rotation + 90) % 360, 16);
			x.taxi.thrusting = true;
		}, x -> !x.taxi.hasFuel());
		assertEquals(-1, l.getStopReason());
		final PlanetType home = l.getTrack().planets[0];
		fly(d, x -> land(x, home, Float.NaN), x -> x.currentNode != -1);
		assertEquals(2, l.getStopReason());
		assertEquals(0, l.taxi.getFuelInt());
	}
}
