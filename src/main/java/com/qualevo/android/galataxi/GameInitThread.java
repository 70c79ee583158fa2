package com.qualevo.android.galataxi;

/**
 * Runs the activity's game initialisation on a separate thread.
 */
public final class GameInitThread extends Thread {
	final WHGameActivity activity;

    public GameInitThread(WHGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // initGame runs on this new thread, not on the thread that calls start().
        activity.initGame();
    }
}
