package com.qualevo.android.galataxi;

/**
 * Receives text messages to show to the player.
 */
public interface MessageSink {

    /**
     * Show a message to the player.
     */
    void showMessage(String message);

    /**
     * Show a one-time prompt: 0 the 360 view, 1 the tour, 2 low fuel.
     */
    void showPrompt(int type);
}
