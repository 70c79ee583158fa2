package com.qualevo.android.galataxi;

import android.os.Handler;
import android.os.Message;

final class PrimaryEffectHandler extends Handler 
{
	final WHGameActivity activity;
	
	PrimaryEffectHandler(WHGameActivity parent)
	{
		activity = parent;
	}

    @Override
    public final void handleMessage(Message msg) 
    {
    	// msg.what is both the preference slot and the index into booleanPrefs.
    	GamePrefs.setBooleanPref(activity.prefs, msg.what, activity.booleanPrefs[msg.what]);
    }
}
