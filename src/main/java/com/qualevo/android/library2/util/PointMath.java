package com.qualevo.android.library2.util;

import android.graphics.PointF;

public final class PointMath {

    private PointMath() {
    }

    /**
     * Scales in by factor into out; in and out may be the same point.
     */
    public static void transform(float factor, PointF in, PointF out) {
        out.set(in.x * factor, in.y * factor);
    }
}
