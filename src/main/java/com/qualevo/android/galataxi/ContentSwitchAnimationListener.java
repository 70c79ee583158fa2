/*
 * Runs when the splash transition animation ends. It hides the splash view, switches the
 * activity's content to gameLayout and sends startHandler an empty message.
 */
package com.qualevo.android.galataxi;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;
import com.qualevo.android.library2.gui.ToastHelper;

final class ContentSwitchAnimationListener implements Animation.AnimationListener {
	final WHGameActivity activity;

	ContentSwitchAnimationListener(
			WHGameActivity parent) {
		activity = parent;
	}

	@Override
	public final void onAnimationStart(Animation a) {
		
	}

	@Override
	public final void onAnimationEnd(Animation a) {
		activity.splashView.setVisibility(View.GONE);
		activity.setContentView(activity.gameLayout);
		activity.startHandler.sendEmptyMessage(0); 
		
		// The sound check runs after the content switch, so the toast appears over the game
		// layout. Sound is cleared only when soundForcedOff is set.
		if(activity.soundForcedOff)
		{
			activity.clearSound();
			ToastHelper.showToast(activity.getApplicationContext(), activity.getString(R.string.sound_forced_off), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation a) {
		
	}

}
