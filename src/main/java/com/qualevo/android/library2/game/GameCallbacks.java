package com.qualevo.android.library2.game;

/**
 * onGameStart runs once before the loop; onInit once rendering is ready.
 */
public interface GameCallbacks {
    void onInit();

    void onClockStart();

    void onGameStart();

    void onStateChange(int reason);
}
