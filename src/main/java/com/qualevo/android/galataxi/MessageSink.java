package com.qualevo.android.galataxi;

/**
 * Receives text messages to show to the player.
 */
public interface MessageSink {

    /**
     * Show a message to the player.
     */
    void showMessage(String message);
}
