/*
 * Shows the activity's stored remoteMessage when a message with what 1 arrives, so remoteMessage
 * must be set before sending 1. Every other code is ignored.
 */
package com.qualevo.android.galataxi;

import android.os.Handler;
import android.os.Message;

final class ShowMenuHandler extends Handler 
{
	final WHGameActivity activity;
	
	ShowMenuHandler(WHGameActivity parent)
	{
		activity = parent;
	}

	@Override
	public final void handleMessage(Message msg) 
	{
		if(msg.what == 1)
		{
			activity.showRemoteMessage(activity.remoteMessage);
		}
	}

}
