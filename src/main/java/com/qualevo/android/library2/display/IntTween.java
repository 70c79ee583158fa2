package com.qualevo.android.library2.display;

import com.qualevo.android.library2.b.Timeline;

/**
 * Counts linearly from one int to another over a span of time.
 */
public class IntTween extends Timeline {
    private int from;
    private int to;

    public void start(long start, long end, int from, int to) {
        setRange(start, end);
        this.from = from;
        this.to = to;
    }

    public boolean isDone(long time) {
        return time >= endTime;
    }

    public int getValue(long time) {
        return from + (int) ((to - from) * progress(time));
    }
}
