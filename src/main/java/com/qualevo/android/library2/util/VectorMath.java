package com.qualevo.android.library2.util;

import android.graphics.PointF;

public final class VectorMath {
    /**
     * Scales strength / distance^2 to a velocity change per millisecond.
     */
    private static final float GRAVITY = 0.1f;

    private VectorMath() {
    }

    /**
     * Writes the velocity change that elapsedMs of gravity gives towards an obstacle at (dx, dy),
     * dist away: strength / dist^2 along the unit direction. dist is taken as at least
     * outerRadius, so the pull stops growing inside it.
     */
    public static void gravityForce(float elapsedMs, float dx, float dy, float dist, float strength, float outerRadius, PointF out) {
        if (dist <= 0.0f) {
            out.set(0.0f, 0.0f);
            return;
        }
        float range = dist < outerRadius ? outerRadius : dist;
        float pull = GRAVITY * strength * elapsedMs / (range * range) / dist;
        out.set(dx * pull, dy * pull);
    }
}
