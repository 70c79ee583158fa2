/*
 * Passes each message's what value to the activity's setGameState, so callers can post state
 * changes to this Handler's thread.
 */
package com.qualevo.android.galataxi;

import android.os.Handler;
import android.os.Message;

final class GameStateHandler extends Handler {
	final WHGameActivity activity;

	GameStateHandler(WHGameActivity parent) {
		activity = parent;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.setGameState(msg.what);
	}

}
