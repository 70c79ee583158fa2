/*
 * Turns each game event code in msg.what into calls on the shared WHGameActivity: level start,
 * level success with score bookkeeping and a save, two kinds of failure teardown, and three
 * variants of the control hint. Every message first passes its code to gameView.setViewState, and
 * codes without a case stop there.
 */
package com.qualevo.android.galataxi;

import android.os.Handler;
import android.os.Message;

/**
 * Handles game event messages for the activity. Event code is
 * in <code>what</code>.
 */
final class ActivityMessageHandler extends Handler {
    final WHGameActivity activity;

    ActivityMessageHandler(WHGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        activity.gameView.setViewState(msg.what);
        switch (msg.what) {
            case 0:
                activity.startLevel();
                activity.onEngineStateChange(7);
                break;
            case 4:
                activity.gameView.hideReplayHud();
                activity.achieveLevelSuccess(activity.gameOutcome);
                // Only a strictly higher score counts, so matching the best score is not a new
                // best. The check runs before bestScore changes, so updateStatusItem sees the old
                // comparison.
                final boolean isNewBest = activity.bestScore < activity.lastScore;
                activity.gameView.updateStatusItem(activity.gameOutcome,activity.starRating, activity.lastScore, isNewBest, activity);
                if (isNewBest) activity.bestScore = activity.lastScore;
                activity.updateSaveData();
                break;
            case 5:
                activity.shutdown();
                activity.releaseGameResources();
                activity.showFailureMessage();
                activity.onEngineStateChange(2);
                break;
            case 9:
                activity.shutdown();
                activity.releaseGameResources();
                activity.showControlFailureMessage();
                // failureCount stops growing at maxFailureCount. Once it reaches failureThreshold,
                // every later code 9 repeats the block below. For example, with threshold 3 and
                // max 5, the third failure and every one after it cycle the ad.
                if(activity.failureCount < activity.maxFailureCount) {
                    activity.failureCount++;
                }
                if(activity.failureCount >= activity.failureThreshold) {
                    activity.cycleAd();
                    activity.thresholdHits++;
                    if(activity.thresholdHits >= activity.thresholdHitLimit) {
                        activity.checkAdFree();
                    }
                    activity.showAdBanner();
                }
                activity.loadAd();
                activity.onEngineStateChange(3);
                break;
            case 7:
                activity.removeControlHint();
                activity.hintEnabled = true;
                activity.startControlHint();
                activity.hintView.startAnimation(activity.hintAnimation);
                break;
            case 2:
                // Codes 7 and 6 remove the old hint and force the flag true or false. Code 2 keeps
                // the old hint and enables it only while the level is replaying.
                activity.hintEnabled = activity.gameLevel.replaying;
                activity.startControlHint();
                activity.hintView.startAnimation(activity.hintAnimation);
                break;
            case 6:
                activity.removeControlHint();
                activity.hintEnabled = false;
                activity.startControlHint();
                activity.hintView.startAnimation(activity.hintAnimation);
                break;
        }
    }
}
