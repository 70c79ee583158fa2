/*
 * Moves a point in a straight line: the start position plus the displacement in velocity, scaled
 * by the Timeline progress. step folds the progress so far into position and then aims at a new
 * end point.
 */
package com.qualevo.android.library2.b;

import android.graphics.PointF;

public final class PointTween extends Timeline {
    private PointF position;
    private PointF velocity;

    public PointTween() {
        position = new PointF();
        velocity = new PointF();
    }

    public final void step(long time, float x, float y) {
        float t = progress(time);
        position.x += velocity.x * t;
        position.y += velocity.y * t;

        super.update(time);
        velocity.set(x - position.x, y - position.y);
    }

    public final void setPath(long time, long end, float x1, float y1, float x2, float y2) {
        super.setRange(time, end);
        position.set(x1, y1);
        velocity.set(x2 - x1, y2 - y1);
    }

    public final void evaluate(long time, Object target) {
        // The target must be a PointF, or the cast throws ClassCastException.
        PointF pos = (PointF) target;
        float t = progress(time);
        pos.x = position.x + velocity.x * t;
        pos.y = position.y + velocity.y * t;
    }
}
