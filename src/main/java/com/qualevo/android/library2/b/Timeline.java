package com.qualevo.android.library2.b;

/**
 * A span of time from startTime to endTime; progress runs linearly from 0 to 1 across it.
 */
public class Timeline {
    protected long startTime;
    protected long endTime;

    public void setRange(long start, long end) {
        startTime = start;
        endTime = end;
    }

    /**
     * Restarts the span at time and keeps endTime, so a running span is re-aimed without being
     * stretched.
     */
    public void update(long time) {
        startTime = time;
    }

    /**
     * 1 from endTime on, even when startTime has moved past it; 0 up to startTime.
     */
    public float progress(long time) {
        if (time >= endTime) {
            return 1.0f;
        }
        if (time <= startTime) {
            return 0.0f;
        }
        return (float) (time - startTime) / (endTime - startTime);
    }
}
