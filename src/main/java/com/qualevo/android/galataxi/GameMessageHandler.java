/*
 * Forwards each message's what code to the activity's processGameMessage, which runs on the thread
 * of this Handler's looper.
 */
package com.qualevo.android.galataxi;

import android.os.Handler;
import android.os.Message;

final class GameMessageHandler extends Handler 
	{
		final WHGameActivity activity;
		
		GameMessageHandler(WHGameActivity parent)
		{
			activity = parent;
		}

	    @Override
	    public final void handleMessage(Message msg) {

	    	activity.processGameMessage(msg.what);
	    }
	}
