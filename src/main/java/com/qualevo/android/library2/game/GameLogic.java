package com.qualevo.android.library2.game;

/**
 * Hooks called by GameThread on restart and on pauses while behind.
 */
public abstract class GameLogic {
    protected GameTimer timer;

    public abstract void onPause();

    public abstract void onRestart();

    public abstract void onTimeSkipped(long j);

    public GameLogic(GameTimer timer2) {
        this.timer = timer2;
    }
}
