package com.qualevo.android.library2.util;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * A uniform random value from min up to, not including, max.
     */
    public static float randomBetween(float min, float max) {
        return min + (float) Math.random() * (max - min);
    }
}
