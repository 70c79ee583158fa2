/*
 * Handler bound to the activity whose handleMessage does nothing, so any message sent to it is
 * consumed with no effect.
 */
package com.qualevo.android.galataxi;

import android.os.Handler;
import android.os.Message;

final class EmptyMessageHandler extends Handler {
	final WHGameActivity activity;

	EmptyMessageHandler(WHGameActivity parent) {
		activity = parent;
	}

	@Override
	public final void handleMessage(Message msg) {

	}
}
