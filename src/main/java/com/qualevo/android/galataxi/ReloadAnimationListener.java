/*
 * Calls the activity's finishTransition when the animation ends and ignores the start and repeat
 * callbacks. The activity therefore completes its transition only after the animation has fully
 * played.
 */
package com.qualevo.android.galataxi;

import android.view.animation.Animation;

final class ReloadAnimationListener implements Animation.AnimationListener 
	{
		final WHGameActivity activity;
		
		ReloadAnimationListener(WHGameActivity parent)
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
	        activity.finishTransition();
	    }
	}
