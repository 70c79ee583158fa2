/*
 * Easing that rises from 0 to 1 at t = 0.5 and falls back to 0 at t = 1.
 */
package com.qualevo.android.library2.b;

public final class YoyoEasing extends Easing {

    @Override
    protected final float ease(float t) {
        float yt = (t > 0.5f ? 1 - t : t) * 2;
        return (2 * yt - (yt * yt));
    }

    public final void setStartTime(long time) {
        startTime = time;
        endTime = startTime + duration;
    }
}
