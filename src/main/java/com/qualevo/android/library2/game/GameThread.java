package com.qualevo.android.library2.game;

import android.os.SystemClock;

import com.qualevo.android.library2.perf.PerfCounters;

/**
 * Fixed-rate game loop: pauses on request, detects stalls longer than stallThreshold, and paces
 * frames to timer.frameDurationMs.
 */
public abstract class GameThread extends LoopThread {
    /**
     * Milliseconds between ticks beyond which the loop counts as stalled; the constructor sets it
     * to 100.
     */
    protected final long stallThreshold;
    protected GameLogic logic;
    protected GameTimer timer;
    protected InputListener input;
    protected Task display;
    protected GameCallbacks callbacks;
    protected boolean initialized;
    protected BaseSoundManager sounds;
    /**
     * Set by the first stall and cleared only by restartLoop(); while set, stall checks stop and
     * pause time is charged to the timer instead.
     */
    protected boolean behind;
    protected boolean frozen;
    protected long lastPauseAt;
    /**
     * Uptime at the end of the last frame, 0 before the first, so the first frame never sleeps.
     */
    protected long lastFrameTime;

    protected abstract void onStall();

    protected abstract void update(int phase);

    public final void setCallbacks(GameCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public GameThread(InputListener inputController, GameLogic logicController, Task displayTask, GameTimer timer, BaseSoundManager sounds) {
        this.input = inputController;
        this.logic = logicController;
        this.display = displayTask;
        this.timer = timer;
        this.sounds = sounds;
        this.stallThreshold = 100;
        this.looping = true;
        this.alive = false;
        this.ready = false;
        this.lastTick = 0;
        this.behind = false;
        this.frozen = false;
        this.lastFrameTime = 0;
        this.pauseRequested = false;
        this.lastPauseAt = 0;
        this.timer.startTime = 0;
        this.initialized = false;
    }

    /**
     * Clears the timer's restart request, moves the tick base to now so the restart is not taken
     * for a stall, and lets logic and input reset.
     */
    protected void restartLoop() {
        this.timer.restart = false;
        this.lastTick = SystemClock.uptimeMillis();
        if (this.logic != null) {
            this.logic.onRestart();
        }
        this.input.onReset();
        this.behind = false;
    }

    /**
     * The GL renderer calls this on its first frame after a surface change; the next loop pass
     * then fires onInit() if it has not already.
     */
    public final void markReady() {
        this.lastTick = SystemClock.uptimeMillis();
        this.ready = true;
    }

    @Override
    public final void halt() {
        // run() sees this at its next loop check, or, when blocked in a pause, once woken, and
        // then leaves by GameLoopStoppedException.
        this.looping = false;
    }

    @Override
    public final boolean isRunning() {
        // Returns alive: true only while run() is executing.
        return this.alive;
    }

    @Override
    public final void pauseLoop() {
        this.pauseRequested = true;
    }

    @Override
    public final void resumeLoop() {
        this.pauseRequested = false;
        synchronized (this) {
            if (this.waiting) {
                notify();
            }
        }
    }

    @Override
    public final void wakeWaiting() {
        synchronized (this) {
            if (this.waiting) {
                notify();
            }
        }
    }

    @Override
    public void run() {
        long pauseTime;
        this.alive = true;
        this.timer.loopPhase = 0;
        this.display.execute();
        this.callbacks.onGameStart();
        try {
            while (this.looping) {
                if (this.pauseRequested) {
                    long systemTime = SystemClock.uptimeMillis();
                    // Sounds are paused before waiting; the wait ends only on notify from
                    // resumeLoop() or wakeWaiting(), and is skipped when either came first.
                    synchronized (this) {
                        this.waiting = true;
                        this.sounds.pause();
                        if (this.pauseRequested && this.looping) {
                            wait();
                        }
                        this.timer.onResume();
                        this.waiting = false;
                        if (!this.looping) {
                            throw new GameLoopStoppedException(this);
                        } else if (this.timer.restart) {
                            restartLoop();
                            pauseTime = 0;
                        } else {
                            // The pause is measured from just before the wait to just after the
                            // resume.
                            pauseTime = SystemClock.uptimeMillis() - systemTime;
                            // Pause time goes to the timer only while behind and the timer is not
                            // stopped.
                            if (this.behind && !this.timer.isStopped()) {
                                if (this.logic != null) {
                                    this.logic.onPause();
                                }
                                this.timer.addPausedTime(pauseTime);
                            }
                        }
                    }
                } else {
                    pauseTime = 0;
                }
                // Catches restart requests made while the loop was not paused.
                if (this.timer.restart) {
                    restartLoop();
                }
                long tickTime = SystemClock.uptimeMillis();
                if (!this.initialized && this.ready) {
                    this.callbacks.onInit();
                    this.initialized = true;
                }
                // Pause time moves lastTick forward, capped at now, so a pause is not taken for a
                // stall. With lastTick 1000, a 300 ms pause and tickTime 1250, lastTick becomes
                // 1250 and the gap is 0; unshifted, the 250 ms gap would pass the 100 ms threshold
                // and call onStall().
                if (!this.behind) {
                    if (pauseTime != 0) {
                        this.lastTick += pauseTime;
                        if (this.lastTick > tickTime) {
                            this.lastTick = tickTime;
                        }
                    }
                    if (tickTime - this.lastTick > this.stallThreshold) {
                        this.behind = true;
                        this.lastTick = tickTime;
                        onStall();
                    }
                }
                PerfCounters.instance.start(3);
                update(this.timer.loopPhase);
                // Sleeps whatever is left of the frame: at 30 fps frameDurationMs is 33, so a
                // frame that took 20 ms sleeps 13 and a slower frame does not sleep. The lock is
                // held while sleeping, so resumeLoop() and wakeWaiting() block until it ends.
                synchronized (this) {
                    if (!this.pauseRequested) {
                        long now = SystemClock.uptimeMillis();
                        if (this.lastFrameTime != 0) {
                            long left = this.timer.frameDurationMs - (now - this.lastFrameTime);
                            if (left > 0) {
                                sleep(left);
                            }
                        }
                    }
                }
                // Taken after the sleep, so each frame is measured from the end of the one before.
                this.lastFrameTime = SystemClock.uptimeMillis();
                PerfCounters.instance.stopFrame(this.lastFrameTime);
            }
        } catch (InterruptedException e) {
        } catch (GameLoopStoppedException e) {
        } catch (Exception e) {
            // Any other exception also releases sounds here and is printed; the loop ends either
            // way.
            this.sounds.release();
            e.printStackTrace();
        }
        // Reached on every exit path; isRunning() reports false from here on.
        this.sounds.release();
        this.alive = false;
    }

    @Override
    public synchronized void start() {
        // looping is set before the thread starts so that run() enters its loop.
        this.looping = true;
        super.start();
    }
}
