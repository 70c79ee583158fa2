/*
 * Starts one menu item's animation per message: msg.what picks the item in the activity's
 * menuItems, and msg.what modulo three picks which of menuAnimations it plays.
 */
package com.qualevo.android.galataxi;

import android.os.Handler;
import android.os.Message;

final class AnimationFrameHandler extends Handler 
{
	final WHGameActivity activity;
	
	AnimationFrameHandler(WHGameActivity parent)
	{
		activity = parent;
	}

    @Override
    public final void handleMessage(Message msg) 
    {
    	// Cycle between the three animations
    	if(msg.what < activity.menuItems.length)
    		activity.menuItems[msg.what].startAnimation(activity.menuAnimations[msg.what % 3]);
    }
}
