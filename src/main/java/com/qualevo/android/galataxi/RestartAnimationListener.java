/*
 * When the animation ends, hands control to the activity's finishTransition. The start and repeat
 * callbacks do nothing, so the transition completes exactly once per finished animation.
 */
package com.qualevo.android.galataxi;

import android.view.animation.Animation;

final class RestartAnimationListener implements Animation.AnimationListener {
	
	final WHGameActivity activity;
	
	RestartAnimationListener(WHGameActivity parent)
	{
		activity = parent;
	}

	@Override
	public final void onAnimationEnd(Animation a) 
	{
		activity.finishTransition();
	}

	@Override
	public final void onAnimationRepeat(Animation a) {
		
	}

	@Override
	public final void onAnimationStart(Animation a) {
		
	}
}
