package com.qualevo.android.galataxi;

import android.os.Handler;
import android.os.Message;

final class SecondaryEffectHandler extends Handler 
{
	final WHGameActivity activity;
	
	SecondaryEffectHandler(WHGameActivity parent)
	{
		activity = parent;
	}

    @Override
    public final void handleMessage(Message msg) 
    {
    	// msg.what is both the preference slot and the index into intPrefs.
    	GamePrefs.setIntPref(activity.prefs, msg.what, activity.intPrefs[msg.what]);
    }

}
