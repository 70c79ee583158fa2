package com.qualevo.android.galataxi;

import android.os.Handler;
import android.os.Message;

final class OnlineStatusHandler extends Handler 
{
	final WHGameActivity activity;
	
	OnlineStatusHandler(WHGameActivity parent)
	{
		activity = parent;
		
	}

	@Override
	public final void handleMessage(Message msg) 
	{
		// Only a value of 1 means online. Any other value stops the internet button asking.
		activity.online = msg.what == 1;
		if(!activity.online)
		{
			activity.levelDetailView.setInternetButtonToSync(false);
		}
	}

}
