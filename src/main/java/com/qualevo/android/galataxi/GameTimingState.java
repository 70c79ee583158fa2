package com.qualevo.android.galataxi;

import android.os.SystemClock;

import com.qualevo.android.library2.game.BaseSoundManager;
import com.qualevo.android.library2.game.GameThread;
import com.qualevo.android.library2.perf.PerfCounters;

/**
 * Game loop stages for a level: start, run the simulation until it is done,
 * report the result, then keep ticking.
 */
public final class GameTimingState extends GameThread {

    private long pausedTime;

    private TaxiLevel gameState;

    private int lastPhase;

    private long previousTime;

    public GameTimingState(TouchInputController input, GravityController dynamics, SpriteCamera camera, TaxiLevel level, BaseSoundManager sounds) {
        super(input, dynamics, camera, level, sounds);
        this.gameState = level;
        lastPhase = -1;
    }

    /**
     * Advance the engine with the passed in timing state.
     */
    private void advanceTiming(long realTime, boolean updateInput) {
        long elapsed;
        // A startTime of 0 means the timer has not started, so elapsed stays 0.
        if (gameState.startTime == 0L) {
            elapsed = 0L;
        } else {
            elapsed = realTime - gameState.startTime - gameState.pausedTotal;
        }

        // While set, part of the elapsed time is treated as paused
        if (gameState.stopping) {
            // While stopping, two thirds of each frame's advance is counted as paused, so game time
            // runs at one third speed. For example, a 30 ms frame adds round(20) = 20 to
            // pausedTime, so game time moves 10 ms.
            pausedTime += Math.round((elapsed - previousTime) / 1.5F);
        }

        long currentTime = elapsed - pausedTime;

        if (updateInput) {
            PerfCounters.instance.start(1);
            input.processInput();
            PerfCounters.instance.stop(1);
            PerfCounters.instance.start(2);
            logic.advance(currentTime);
            PerfCounters.instance.stop(2);
        }

        // While restart is set, tick and render are skipped, but sounds still update.
        if (!gameState.restart) {
            PerfCounters.instance.start(5);
            gameState.tick(currentTime);
            PerfCounters.instance.stop(5);
            PerfCounters.instance.start(4);
            display.execute();
            PerfCounters.instance.stop(4);
        }
        PerfCounters.instance.start(6);
        sounds.update();
        PerfCounters.instance.stop(6);

        // previousTime keeps elapsed before pausedTime is subtracted, so the next frame's slowdown
        // uses the real advance.
        previousTime = elapsed;
    }

    private void setPhase(int phase) {
        // The phase is stored in timer.loopPhase.
        timer.loopPhase = phase;
    }

    @Override
    protected final void onStall() {
        display.execute();
        gameState.onStageDone();
        // After a stall the loop goes to 104 if the level is ready, otherwise back to 105.
        setPhase(gameState.isMarkedReady() ? 104 : 105);
    }

    @Override
    protected final void update(int phase) {

        final long now = SystemClock.uptimeMillis();
        if (lastPhase != phase) {
            lastPhase = phase;
        }
        switch (phase) {
            // Start the timer and switch to the running stage.
            case 105:
                callbacks.onClockStart();
                setPhase(106);
                // startTime is set here, so elapsed time in 106 counts from this frame.
                timer.startTime = now;
                timer.acceptsInput = !gameState.replaying;
                break;

            // Run the simulation until the level reports it is done.
            case 106:
                gameState.setPlaying(true);
                // Input is processed only when the level is not a replay.
                advanceTiming(now, !gameState.replaying);
                // Leaving 106 as soon as the level is stopped means 107 reports the stop reason only
                // once.
                if (gameState.isStopped()) {
                    gameState.setPlaying(false);
                    setPhase(107);
                }
                break;

            // Report why the level stopped.
            case 107: {
                int reason = gameState.getStopReason();
                callbacks.onStateChange(reason);
                setPhase(108);
                break;
            }

          // Keep ticking without input.
          case 108:
              advanceTiming(now, false);
              break;

          default:
              break;
        }
        gameState.onStageDone();
    }

    @Override
    protected final void restartLoop() {
        super.restartLoop();
        lastPhase = -1;
        timer.acceptsInput = false;
        timer.reset();
        // pausedTime and previousTime must be cleared, or the next run would start with the old
        // slowdown subtracted or measure its first slowed frame from the old run's time.
        pausedTime = 0;
        previousTime = 0;

        setPhase(102);
    }
}
