package com.qualevo.android.galataxi;

import android.os.Handler;
import android.os.Message;

final class TertiaryEffectHandler extends Handler 
{
	final WHGameActivity activity;
	
	TertiaryEffectHandler(WHGameActivity parent)
	{
		activity = parent;
	}

	@Override
	public final void handleMessage(Message msg) 
	{
    	// msg.what is both the preference slot and the index into stringPrefs.
    	GamePrefs.setStringPref(activity.prefs, msg.what, activity.stringPrefs[msg.what]);
	}

}
