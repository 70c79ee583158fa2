/*
 * Pins down the angle conventions: MathUtil.angleOf gives degrees in [0, 360), angleDifference the
 * unsigned short turn, signedAngleDifference a signed turn in (-180, 180], and
 * Angles.shortestDelta a plain unwrapped subtraction.
 */
package com.qualevo.android.library2.util;

import static org.junit.Assert.assertEquals;

import com.qualevo.android.library2.math.Angles;

import org.junit.Test;

public class AngleRulesTest {
    /**
     * Tolerance for float rounding in the trigonometry and wrapping.
     */
    private static final float EPS = 1e-3f;

    @Test
    public void angleOfCoversTheFourQuadrantsAndNeverReaches360() {
        assertEquals(0f, MathUtil.angleOf(1f, 0f), EPS);
        assertEquals(45f, MathUtil.angleOf(1f, 1f), EPS);
        assertEquals(135f, MathUtil.angleOf(-1f, 1f), EPS);
        assertEquals(225f, MathUtil.angleOf(-1f, -1f), EPS);
        assertEquals(315f, MathUtil.angleOf(1f, -1f), EPS);
        // just below the +x axis wraps to 0, not 360
        assertEquals(0f, MathUtil.angleOf(1f, -1e-9f), 0f);
    }

    @Test
    public void differencesTakeTheShortTurnAcross0And360() {
        assertEquals(20f, MathUtil.angleDifference(350f, 10f), EPS);
        assertEquals(20f, MathUtil.angleDifference(10f, 350f), EPS);
        assertEquals(180f, MathUtil.angleDifference(0f, 180f), EPS);
        // 725 is two full turns plus 5, so a result of 5 shows that whole turns are ignored.
        assertEquals(5f, MathUtil.angleDifference(725f, 0f), EPS);

        // The signed result is first minus second, wrapped: 10 - 350 = -340 becomes +20.
        assertEquals(20f, MathUtil.signedAngleDifference(10f, 350f), EPS);
        assertEquals(-20f, MathUtil.signedAngleDifference(350f, 10f), EPS);
        // a half turn is +180 from either side: the range is (-180, 180]
        assertEquals(180f, MathUtil.signedAngleDifference(0f, 180f), EPS);
        assertEquals(180f, MathUtil.signedAngleDifference(180f, 0f), EPS);
    }

    @Test
    public void shortestDeltaIsTheRawDifference() {
        // shortestDelta does no wrapping: 10 - 350 stays -340 rather than becoming +20.
        assertEquals(-340f, Angles.shortestDelta(10f, 350f), EPS);
        assertEquals(340f, Angles.shortestDelta(350f, 10f), EPS);
    }
}
