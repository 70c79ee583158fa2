/*
 * Stamps lastAnimationEnd with SystemClock.uptimeMillis, the milliseconds since boot not counting
 * deep sleep, and only then calls updateActivityView. The new time is therefore already stored
 * when the view update runs, and the start and repeat callbacks do nothing.
 */
package com.qualevo.android.galataxi;

import android.os.SystemClock;
import android.view.animation.Animation;

/**
 * Records when the animation ended and refreshes the activity view.
 *
 */
final class TimestampAnimationListener implements Animation.AnimationListener 
{
	final WHGameActivity activity;
	
	TimestampAnimationListener(WHGameActivity parent)
	{
		activity = parent;
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		activity.lastAnimationEnd = SystemClock.uptimeMillis();
		activity.updateActivityView();
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
		
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
		
	}
}
