package com.qualevo.android.library2.game;

/**
 * Ends GameThread.run() when halt() arrives during a pause.
 */
public final class GameLoopStoppedException extends Exception {
    final GameThread loop;

    public GameLoopStoppedException(GameThread loop) {
        this.loop = loop;
    }
}
