package com.qualevo.android.library2.math;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Radius of the circle that bounds a body: its outer radius; mass does not widen it.
     */
    public static float boundsRadius(float mass, float outerRadius) {
        return outerRadius;
    }
}
