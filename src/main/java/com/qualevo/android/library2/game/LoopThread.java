package com.qualevo.android.library2.game;

public abstract class LoopThread extends Thread {
    protected boolean looping;
    protected boolean alive;
    protected boolean ready;
    protected boolean pauseRequested;
    /**
     * Set by the loop while it waits to be resumed; resumeLoop() and wakeWaiting() notify only
     * then.
     */
    protected boolean waiting;
    protected long lastTick;

    public void halt() {
        this.looping = false;
    }

    public boolean isRunning() {
        return this.alive;
    }

    public void pauseLoop() {
        this.pauseRequested = true;
    }

    public void resumeLoop() {
        this.pauseRequested = false;
        synchronized (this) {
            if (this.waiting) {
                notify();
            }
        }
    }

    public void wakeWaiting() {
        synchronized (this) {
            if (this.waiting) {
                notify();
            }
        }
    }

    @Override
    public synchronized void start() {
        this.looping = true;
        super.start();
    }
}
