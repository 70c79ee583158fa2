package com.qualevo.android.library2.game;

import android.os.SystemClock;

public abstract class GameTimer {
    public final int fps;
    public final long frameDurationMs;
    public int loopPhase = 0;
    public long elapsed;
    public long startTime;
    protected boolean playing = false;
    public boolean restart = false;
    protected boolean active = false;
    public final float frameDuration;
    public int screenWidth;
    public int screenHeight;
    public boolean acceptsInput;
    public float halfViewWidth;
    public float halfViewHeight;
    public long pausedTotal;
    public int touchHeight;
    public boolean stopping;
    public int hitHeight;

    /**
     * fps 30 gives frameDuration 33.333 ms and frameDurationMs 33, the truncated value GameThread
     * paces frames with.
     */
    public GameTimer(int fps) {
        this.fps = fps;
        this.frameDuration = 1000.0f / this.fps;
        this.frameDurationMs = (long) this.frameDuration;
    }

    /**
     * elapsed becomes uptime since startTime less all pauses; startTime 0, uptime 5000 and 1200 ms
     * of pauses give 3800.
     */
    public void addPausedTime(long pauseDuration) {
        this.pausedTotal += pauseDuration;
        this.elapsed = (SystemClock.uptimeMillis() - this.startTime) - this.pausedTotal;
    }

    public final void setPlaying(boolean playing) {
        synchronized (this) {
            this.playing = playing;
        }
    }

    public final boolean isPlaying() {
        synchronized (this) {
            return this.playing;
        }
    }

    public abstract boolean isStopped();

    public abstract void onResume();

    public abstract void reset();
}
