package com.qualevo.android.galataxi;

/**
 * Loads save game data through the activity on a separate thread.
 */
public final class GameSaveThread extends Thread {
    final WHGameActivity activity;

    public GameSaveThread(WHGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // loadSaveData runs on this new thread, not on the caller's.
        activity.loadSaveData();
    }
}
