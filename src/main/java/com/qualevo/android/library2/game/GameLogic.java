package com.qualevo.android.library2.game;

/**
 * Hooks called by GameThread on restart and on pauses while behind.
 */
public abstract class GameLogic {
    protected GameTimer timer;

    public abstract void onPause();

    public abstract void onRestart();

    public abstract void advance(long time);

    public GameLogic(GameTimer timer) {
        this.timer = timer;
    }
}
