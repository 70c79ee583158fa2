/*
 * Drives a status panel inflated into this layout and turns button taps into action codes for a
 * StatusListener. Each public show method calls showState with a fixed state code. showState sets
 * the title, its color and which result views and buttons are visible, stores the listener and
 * re-arms the single send. onClick maps the tapped view to an action and forwards only the first
 * tap after each showState. The set*Enabled methods swap a button between its normal and disabled
 * icon and clickability.
 */
package com.qualevo.android.galataxi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StatusView extends LinearLayout implements View.OnClickListener {
    /**
     * Each pair is {high density, medium density}; the set*Enabled methods take index 0 when
     * ScreenResources.highDensity is true, else 1.
     */
    private static int[] playAgainIcons = new int[] {
            R.drawable.h_btn_playagain_button,
            R.drawable.m_btn_playagain_button
    };
    private static int[] playAgainDisabledIcons = new int[] {
            R.drawable.h_btn_playagain_button_disabled,
            R.drawable.m_btn_playagain_button_disabled
    };
    private static int[] nextIcons = new int[] {
            R.drawable.h_btn_ls_chapter_forward,
            R.drawable.m_btn_ls_chapter_forward
    };
    private static int[] nextDisabledIcons = new int[] {
            R.drawable.h_btn_ls_chapter_forward_disabled,
            R.drawable.m_btn_ls_chapter_forward_disabled
    };
    private static int[] replayIcons = new int[] {
            R.drawable.h_btn_replay_button,
            R.drawable.m_btn_replay_button
    };
    private static int[] replayDisabledIcons = new int[] {
            R.drawable.h_btn_replay_button_disabled,
            R.drawable.m_btn_replay_button_disabled
    };

    protected int successColor;
    protected int failColor;
    protected int hiScoreColor;

    protected Typeface typeface;

    protected StatusListener listener;

    protected int pendingAction;

    /**
     * Set by the first forwarded tap and cleared only in showState, so each shown state sends at
     * most one action.
     */
    private boolean actionSent;

    protected TextView titleView;
    protected TextView moneyView;
    protected TextView hiScoreView;
    protected ImageView backToMenuButton;
    protected ImageView retryButton;
    protected ImageView playButton;
    protected LDStarsView starsView;
    protected ImageView nextLevelButton;
    protected ImageView replayButton;

    public StatusView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The typeface is loaded from the chunk.otf asset for each view created and used for the
        // title, money and hi-score text.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "chunk.otf");
        final Resources resources = context.getResources();
        this.successColor = resources.getColor(R.color.status_level_success);
        this.failColor = resources.getColor(R.color.status_level_fail);
        this.hiScoreColor = resources.getColor(R.color.status_new_hiscore);

        // initialize the UI elements
        final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final int layoutId = ScreenResources.getStatusLayout();
        // Inflates straight into this LinearLayout, so the findViewById calls below find its
        // children; each id must exist in that layout.
        inflater.inflate(layoutId, this, true);

        this.titleView = (TextView) findViewById(R.id.statusTitle);
        this.moneyView = (TextView) findViewById(R.id.money);
        this.hiScoreView = (TextView) findViewById(R.id.newHiScore);

        this.titleView.setTypeface(this.typeface);
        this.moneyView.setTypeface(this.typeface);
        this.hiScoreView.setTypeface(this.typeface);

        this.starsView = (LDStarsView) findViewById(R.id.stars);
        this.retryButton = (ImageView) findViewById(R.id.retry);
        this.replayButton = (ImageView) findViewById(R.id.replay);
        this.backToMenuButton = (ImageView) findViewById(R.id.backToMenu);
        this.nextLevelButton = (ImageView) findViewById(R.id.nextLevel);
        this.playButton = (ImageView) findViewById(R.id.play);

        this.retryButton.setOnClickListener(this);
        this.replayButton.setOnClickListener(this);
        this.backToMenuButton.setOnClickListener(this);
        this.nextLevelButton.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        this.pendingAction = -1;
        // Codes: retry 2, back to menu 1, next level 5, play 4, replay 3. Any other id also gives
        // 1.
        switch (view.getId()) {
            case R.id.retry: {
                this.pendingAction = 2;
                break;
            }
            case R.id.backToMenu: {
                this.pendingAction = 1;
                break;
            }
            case R.id.nextLevel: {
                this.pendingAction = 5;
                break;
            }
            case R.id.play: {
                this.pendingAction = 4;
                break;
            }
            case R.id.replay: {
                this.pendingAction = 3;
                break;
            }
            default: {
                this.pendingAction = 1;
            }
        }

        // make sure a selection was made and an action hasn't been sent yet
        if (this.pendingAction != -1 && !this.actionSent) {
            // Later taps still overwrite pendingAction but send nothing. The listener comes from a
            // show method, which must run before the first tap.
            this.actionSent = true;
            this.listener.onSelected(this.pendingAction);
        }
    }

    /**
     * State codes follow the callers: 0 showComplete, 1 showPlaybackMenu, 2 showPauseMenu, 3
     * showFailed, 4 showPlaybackComplete, 5 showDemoComplete, 6 showMessage.
     */
    private void showState(final int state, final short starCount, final int moneyEarned, final boolean newHiScore, final boolean gotMap, final String message, final StatusListener listener) {
        int resId = R.string.paused;
        int promptResId = 0;
        this.actionSent = false;

        switch (state) {
            case 0: {
                this.titleView.setTextColor(this.successColor);

                this.starsView.setStars(starCount);
                this.starsView.setVisibility(View.VISIBLE);

                this.moneyView.setText(moneyEarned + "");
                this.moneyView.setVisibility(View.VISIBLE);

                // Retry and next are always shown disabled and non-clickable here. Other states
                // leave their icons as the last set*Enabled call set them.
                setRetryEnabled(false);
                setNextEnabled(false);

                resId = R.string.level_complete;
                this.nextLevelButton.setVisibility(View.VISIBLE);
                this.backToMenuButton.setVisibility(View.VISIBLE);
                this.retryButton.setVisibility(View.VISIBLE);
                if (newHiScore) {
                    // show the replay button (disabled) when a new hi score was set
                    setReplayEnabled(false);
                    this.replayButton.setVisibility(View.VISIBLE);
                } else {
                    this.replayButton.setVisibility(View.GONE);
                }

                break;
            }
            // Fall-through chain: each case sets the title only while it is still R.string.paused,
            // so the entry case wins. Entering at 5 gives demo_complete, at 4 playback_complete,
            // at 1 level_failed and at 2 out_of_fuel, while 3 keeps paused.
            case 5: {
                resId = R.string.demo_complete;
                // intentionally fall through to the failure layout
            }
            case 4: {
                if (resId == R.string.paused) {
                    resId = R.string.playback_complete;
                }
            }
            case 1: {
                if (resId == R.string.paused) {
                    resId = R.string.level_failed;
                }
            }
            case 2: {
                if (resId == R.string.paused) {
                    resId = R.string.out_of_fuel;
                }
            }
            // The layout shared by states 1 to 5: fail color, with stars, money, next and replay
            // hidden, back to menu shown, and retry hidden only for state 5.
            case 3: {
                this.titleView.setTextColor(this.failColor);
                this.starsView.setVisibility(View.GONE);
                this.moneyView.setVisibility(View.GONE);
                this.nextLevelButton.setVisibility(View.GONE);
                this.replayButton.setVisibility(View.GONE);
                // demo level can't be retried
                this.retryButton.setVisibility(state == 5 ? View.GONE : View.VISIBLE);
                this.backToMenuButton.setVisibility(View.VISIBLE);
                break;
            }
            // Hides every result view and button and marks resId -1, so the caller's message
            // becomes the title, with the prompt arrow under it.
            case 6: {
                promptResId = ScreenResources.getPromptArrowDrawable();

                // hide references to player action (level result, etc) if status is a message
                this.starsView.setVisibility(View.GONE);
                this.moneyView.setVisibility(View.GONE);
                this.nextLevelButton.setVisibility(View.GONE);
                this.replayButton.setVisibility(View.GONE);
                this.retryButton.setVisibility(View.GONE);
                this.backToMenuButton.setVisibility(View.GONE);

                resId = -1;
                break;
            }
        }

        if (resId == -1) {
            this.titleView.setText(message);
        } else {
            this.titleView.setText(resId);
        }

        // promptResId is 0 outside state 6, which removes an arrow left by an earlier message.
        this.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, promptResId);
        // Only showComplete can pass newHiScore as true and only showFailed a caller's gotMap, so
        // play shows just for state 4 or a failed state with gotMap true.
        this.hiScoreView.setVisibility(newHiScore ? View.VISIBLE : View.GONE);

        // play is only offered once playback completes or when requested by the caller
        this.playButton.setVisibility((resId == R.string.playback_complete || gotMap) ? View.VISIBLE : View.GONE);

        // Each show call replaces the listener and clears the pending action.
        this.listener = listener;

        // no action
        this.pendingAction = -1;
    }

    public final void showPauseMenu(final StatusListener listener) {
        showState(2, (short) 0, 0, false, false, null, listener);
    }

    public final void showMessage(final String message, final StatusListener listener) {
        showState(6, (short) 0, 0, false, false, message, listener);
    }

    public final void showComplete(final short starCount, final int moneyEarned, final boolean newHiScore, final StatusListener listener) {
        showState(0, starCount, moneyEarned, newHiScore, false, null, listener);
    }

    /**
     * Disabling shows the disabled icon and makes the button non-clickable, so taps no longer
     * reach onClick; enabling restores both.
     */
    public final void setRetryEnabled(final boolean enabled) {
        final int[] resources = enabled ? playAgainIcons : playAgainDisabledIcons;
        this.retryButton.setImageResource(resources[ScreenResources.highDensity ? 0 : 1]);
        this.retryButton.setClickable(enabled);
    }

    public final void showFailed(final boolean gotMap, final StatusListener listener) {
        showState(3, (short) 0, 0, false, gotMap, null, listener);
    }

    public final void showPlaybackMenu(final StatusListener listener) {
        showState(1, (short) 0, 0, false, false, null, listener);
    }

    /**
     * Same icon and clickability swap as setRetryEnabled, for the next-level button.
     */
    public final void setNextEnabled(final boolean enabled) {
        final int[] resources = enabled ? nextIcons : nextDisabledIcons;
        this.nextLevelButton.setImageResource(resources[ScreenResources.highDensity ? 0 : 1]);
        this.nextLevelButton.setClickable(enabled);
    }

    public final void showPlaybackComplete(final StatusListener listener) {
        showState(4, (short) 0, 0, false, false, null, listener);
    }

    /**
     * Same swap for the replay button.
     */
    public final void setReplayEnabled(final boolean enabled) {
        final int[] resources = enabled ? replayIcons : replayDisabledIcons;
        this.replayButton.setImageResource(resources[ScreenResources.highDensity ? 0 : 1]);
        this.replayButton.setClickable(enabled);
    }

    public final void showDemoComplete(final StatusListener listener) {
        showState(5, (short) 0, 0, false, false, null, listener);
    }
}
