/*
 * When an animation ends, copies restorePending and savedState into gameSession and calls
 * restoreGame if a restore is pending. It then redraws the level, starts resultsAnimation on
 * resultsView and puts gameView into state 1.
 */
package com.qualevo.android.galataxi;

import android.view.animation.Animation;

final class ResultsAnimationListener implements Animation.AnimationListener {
	final WHGameActivity activity;

	ResultsAnimationListener(WHGameActivity parent) {
		activity = parent;
	}

	@Override
	public final void onAnimationStart(Animation a) {

	}

	@Override
	public final void onAnimationRepeat(Animation a) {

	}

	@Override
	public final void onAnimationEnd(Animation a) {
		activity.gameSession.restored = activity.restorePending;
		activity.gameSession.savedState = activity.savedState;

		if (activity.restorePending) {
			activity.restoreGame();
		}


		activity.drawLevel();

		activity.resultsView.startAnimation(activity.resultsAnimation);

		activity.gameView.setViewState(1);
	}
}
