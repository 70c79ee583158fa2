/*
 * Animation callback that ignores start and repeat events. When an animation ends, it refreshes
 * the level detail view and then starts the map view's fade-in animation.
 */
package com.qualevo.android.galataxi;

import android.view.animation.Animation;

final class DetailAnimationListener implements Animation.AnimationListener {
    final LevelDetailView detailView;

    DetailAnimationListener(LevelDetailView view) {
        this.detailView = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The content is refreshed first, so the fade-in that follows shows the updated view.
        this.detailView.updateView();
        this.detailView.mapView.startAnimation(this.detailView.mapFadeInAnimation);
    }
}
