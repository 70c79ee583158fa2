package com.qualevo.android.library2.b;

/**
 * A timed curve: getProgress gives ease(progress) from 0 to 1, getValue maps it from the init
 * values.
 */
public class Easing extends Timeline {
    protected long duration;
    private float from;
    private float to;

    /**
     * Linear; subclasses shape the curve.
     */
    protected float ease(float t) {
        return t;
    }

    public void start(long start, long end) {
        setRange(start, end);
        duration = end - start;
    }

    /**
     * True from endTime on, and also after reset() or before any start.
     */
    public boolean isDone(long time) {
        return time >= endTime;
    }

    public float getProgress(long time) {
        return ease(progress(time));
    }

    public void reset() {
        startTime = 0L;
        endTime = 0L;
    }

    /**
     * Runs from time 0 to duration until start() places it, so getValue can take a time within
     * one period.
     */
    public void init(long duration, float from, float to) {
        this.duration = duration;
        this.from = from;
        this.to = to;
        setRange(0L, duration);
    }

    public float getValue(long time) {
        return from + (to - from) * ease(progress(time));
    }
}
