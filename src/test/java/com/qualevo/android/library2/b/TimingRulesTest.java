/*
 * Checks the time-based helpers used for animation. Timeline maps a time to progress from 0 to 1
 * over a span. Easing and IntTween move a value from a start to a target over a window, and
 * PointTween moves a point and can be re-aimed partway. Each is driven by explicit millisecond
 * times, so the expected values hold exactly, within EPS.
 */
package com.qualevo.android.library2.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.qualevo.android.library2.display.IntTween;

import org.junit.Test;

public class TimingRulesTest {
    private static final float EPS = 1e-4f;

    @Test
    public void timelineIsClampedOutsideItsSpan() {
        Timeline span = new Timeline();
        span.setRange(100L, 200L);
        // Progress is (t - 100) / 100 held within 0..1: 150 gives 0.5, while 50 and 250 are
        // clamped.
        assertEquals(0f, span.progress(50L), EPS);
        assertEquals(0f, span.progress(100L), EPS);
        assertEquals(0.5f, span.progress(150L), EPS);
        assertEquals(1f, span.progress(200L), EPS);
        assertEquals(1f, span.progress(250L), EPS);
        // a start moved past the end still reads as finished
        span.update(300L);
        assertEquals(1f, span.progress(300L), EPS);
    }

    @Test
    public void easingRunsFromInitValueToTargetOverItsStartedWindow() {
        // as TaxiLevel and Vehicle use it: init(d, amount, 0), start(t, t + d)
        Easing easing = new Easing();
        // Over 400 ms from 8 down to 0: at 1200, halfway through, the value is 4 and the progress
        // is 0.5.
        easing.init(400L, 8f, 0f);
        easing.start(1000L, 1400L);
        assertEquals(8f, easing.getValue(1000L), EPS);
        assertEquals(4f, easing.getValue(1200L), EPS);
        assertEquals(0.5f, easing.getProgress(1200L), EPS);
        // It counts as done only once the time reaches the end, 1400; after reset it reports done
        // even at time 1.
        assertFalse(easing.isDone(1399L));
        assertEquals(0f, easing.getValue(1400L), EPS);
        assertTrue(easing.isDone(1400L));

        easing.reset();
        assertTrue(easing.isDone(1L));
    }

    @Test
    public void intTweenCountsBetweenValuesAndLandsOnTheTarget() {
        IntTween roll = new IntTween();
        // 100 to 300 over 1000 ms: at 250 ms, a quarter of the way, it reads 150, and at the end
        // it returns exactly 300.
        roll.start(0L, 1000L, 100, 300);
        assertEquals(100, roll.getValue(0L));
        assertEquals(150, roll.getValue(250L));
        assertFalse(roll.isDone(999L));
        assertEquals(300, roll.getValue(1000L));
        assertTrue(roll.isDone(1000L));
    }

    @Test
    public void pointTweenReaimedMidwayKeepsItsEndTime() {
        PointTween scroller = new PointTween();
        PointF out = new PointF();
        // From (0,0) to (100,0) over 0..260: at 130, halfway, x is 50.
        scroller.setPath(0L, 260L, 0f, 0f, 100f, 0f);
        scroller.evaluate(0L, out);
        assertEquals(0f, out.x, EPS);
        scroller.evaluate(130L, out);
        assertEquals(50f, out.x, EPS);

        // SpriteCamera re-aims at a moving target; the end time stays 260
        scroller.step(130L, 200f, 40f);
        // Re-aimed at 130 toward (200,40), the point starts from where it is, (50,0), and covers
        // the rest in the remaining 130 ms. At 195, halfway through that, it is at (50+150/2,
        // 40/2) = (125,20), and at 260 it reaches the new target.
        scroller.evaluate(130L, out);
        assertEquals(50f, out.x, EPS);
        assertEquals(0f, out.y, EPS);
        scroller.evaluate(195L, out);
        assertEquals(125f, out.x, EPS);
        assertEquals(20f, out.y, EPS);
        scroller.evaluate(260L, out);
        assertEquals(200f, out.x, EPS);
        assertEquals(40f, out.y, EPS);
    }
}
