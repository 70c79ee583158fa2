/*
 * When an animation ends, flips the level view to the opposite of levelFlipped. If levelPanel
 * exists, it then starts levelPanelAnimation on it, so the panel animation always follows the
 * flip.
 */
package com.qualevo.android.galataxi;

import android.view.animation.Animation;

final class ToggleAnimationListener implements Animation.AnimationListener 
	{
		final WHGameActivity activity;
		
		ToggleAnimationListener(WHGameActivity parent)
		{
			activity = parent;
		}

	    @Override
	    public final void onAnimationStart(Animation animation) 
	    {
	        
	    }

	    @Override
	    public final void onAnimationRepeat(Animation animation) 
	    {
	   
	    }

	    @Override
	    public final void onAnimationEnd(Animation animation) 
	    {
	    	// The stars are reloaded before the flip, while levelFlipped still holds its old
	    	// value.
	    	if(activity.levelFlipped)
	    	{
	    		activity.loadLevelStars();
	    	}
	        activity.flipLevelView(!activity.levelFlipped);
	        if(activity.levelPanel != null)
	    		activity.levelPanel.startAnimation(activity.levelPanelAnimation);
	    }
	}
