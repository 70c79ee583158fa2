package com.qualevo.android.library2.math;

public final class Angles {

    private Angles() {
    }

    /**
     * The raw difference a - b in degrees, not wrapped: callers handle turns beyond 180 degrees.
     */
    public static float shortestDelta(float a, float b) {
        return a - b;
    }
}
