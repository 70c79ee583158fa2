/*
 * Hosts the game surface and overlay text and status panels inflated from one layout, and switches
 * their visibility and animations. Callers drive it with integer states through setViewState, and
 * with status calls that fill StatusView and then fade it in. The replay HUD is handled by
 * updateReplayHud, whose text depends on hudText set earlier through setHUDText. The two pause
 * animations are shared objects, so a listener set on them stays attached between calls.
 */
package com.qualevo.android.galataxi;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GameView extends FrameLayout
{

    private WHSurfaceView surfaceView;

    private TextView tapToStartView;

    private TextView replayHudView;

    private StatusView statusView;

    private Animation pauseFadeInAnimation;

    private Animation pauseFadeOutAnimation;

    private Animation statusFadeInAnimation;

    private Animation fadeOutInAnimation;

    private String hudText;

    private String replayText;

    private String demoText;

    public GameView( Context context, Typeface typeFace )
    {
        super( context );

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( ScreenResources.getGameLayout(), this, true );

        this.surfaceView = (WHSurfaceView) this.findViewById( R.id.gameSurface );

        this.tapToStartView = (TextView) this.findViewById( R.id.tapToStart );
        this.tapToStartView.setVisibility( View.INVISIBLE );
        this.tapToStartView.setTypeface( typeFace, Typeface.NORMAL );

        this.replayHudView = (TextView) this.findViewById( R.id.replayHUD );
        this.replayHudView.setVisibility( View.INVISIBLE );
        this.replayHudView.setTypeface( typeFace, Typeface.NORMAL );
        this.replayText = context.getString( R.string.replay );
        this.demoText = context.getString( R.string.demo );

        this.statusView = (StatusView) this.findViewById( R.id.statusView );
        this.pauseFadeOutAnimation = AnimationUtils.loadAnimation( context,
                R.anim.pause_fade_out );
        this.pauseFadeInAnimation = AnimationUtils.loadAnimation( context,
                R.anim.pause_fade_in );
        // A second instance of the pause fade-in resource, used by updateStatusItem. It never gets
        // a listener, so a listener set on pauseFadeInAnimation by playPauseFadeIn does not fire
        // when a completion or menu panel fades in.
        this.statusFadeInAnimation = AnimationUtils.loadAnimation( context,
                R.anim.pause_fade_in );

        this.fadeOutInAnimation = AnimationUtils.loadAnimation( context,
                R.anim.fade_out_in );
        // Infinite reverse repetition makes the replay HUD pulse out and back in until
        // updateReplayHud calls clearAnimation.
        this.fadeOutInAnimation.setRepeatCount( Animation.INFINITE );
        this.fadeOutInAnimation.setRepeatMode( Animation.REVERSE );
    }

    public WHSurfaceView getSurfaceView()
    {
        return this.surfaceView;
    }

    /**
     * Unlisted states, such as 4, change nothing. States only show or hide particular views: state
     * 0, for example, shows the surface and hides no overlay, so an overlay left visible by an
     * earlier state stays visible.
     */
    public void setViewState( int viewState )
    {
        switch( viewState )
        {
            case 0:
                this.surfaceView.setVisibility( View.VISIBLE );
                break;
            case 1:
                this.tapToStartView.setVisibility( View.VISIBLE );
                break;
            case 2:
            case 6:
            case 7:
                // States 2, 6 and 7 hide the replay HUD and then fall through, so the status panel
                // is hidden too; states 5 and 9 hide only the status panel.
                this.updateReplayHud( false, false, false );
                // fall through
            case 5:
            case 9:
                this.statusView.clearAnimation();
                this.statusView.setVisibility( View.INVISIBLE );
                break;
            // Shows the HUD with hudText, or with replayText when hudText is null.
            case 8:
                this.tapToStartView.setVisibility( View.INVISIBLE );
                this.replayHudView.setVisibility( View.VISIBLE );
                this.updateReplayHud( true, true, false );
                break;
            case 3:
                this.tapToStartView.setVisibility( View.INVISIBLE );
                this.replayHudView.setVisibility( View.INVISIBLE );
                this.updateReplayHud( false, false, false );
                break;
            // The playbackComplete flag makes the HUD show demoText whatever hudText holds.
            case 10:
                this.tapToStartView.setVisibility( View.INVISIBLE );
                this.replayHudView.setVisibility( View.VISIBLE );
                this.updateReplayHud( true, true, true );
                break;
        }
    }

    public void resetStatusItems()
    {
        this.statusView.setReplayEnabled( true );
        this.statusView.setRetryEnabled( true );
        this.statusView.setNextEnabled( true );
    }

    /**
     * Text precedence: playbackComplete picks demoText, otherwise hudText, falling back to
     * replayText when hudText is null. With showText false, the view keeps whatever text it last
     * had. Hiding also stops the pulse that was started when the HUD was shown.
     */
    private void updateReplayHud( boolean visible, boolean showText,
            boolean playbackComplete )
    {
        if ( visible )
        {
            if ( showText )
            {
                String textToSet;
                if ( playbackComplete )
                {
                    textToSet = this.demoText;
                }
                else if ( this.hudText == null )
                {
                    textToSet = this.replayText;
                }
                else
                {
                    textToSet = this.hudText;
                }
                this.replayHudView.setText( textToSet );
            }
            this.replayHudView.setVisibility( View.VISIBLE );
            this.replayHudView.startAnimation( this.fadeOutInAnimation );
        }
        else
        {
            this.replayHudView.clearAnimation();
            this.replayHudView.setVisibility( View.INVISIBLE );
        }
    }

    public void hideReplayHud()
    {
        this.updateReplayHud( false, false, false );
    }

    /**
     * A non-null message wins and success is ignored; only a null message reaches showFailed with
     * the success flag. Clearing first drops any animation still attached, such as a fade-out,
     * before the fade-in starts.
     */
    private void showStatusItem( boolean success, String message,
            StatusListener listener )
    {
        this.tapToStartView.setVisibility( View.INVISIBLE );

        if ( message != null )
        {
            this.statusView.showMessage( message, listener );
        }
        else
        {
            this.statusView.showFailed( success, listener );
        }
        this.statusView.clearAnimation();
        this.statusView.setVisibility( View.VISIBLE );
        this.statusView.startAnimation( this.pauseFadeInAnimation );
    }

    /**
     * Passes success as false. This matters only when message is null, which then shows the failed
     * panel.
     */
    public void showStatusMessage( String message, StatusListener listener )
    {
        this.showStatusItem( false, message, listener );
    }

    public void showStatus( boolean success, StatusListener listener )
    {
        this.showStatusItem( success, null, listener );
    }

    /**
     * type picks the panel: 0 completion with stars and time, 1 playback menu, 2 pause menu, 3
     * playback complete, 4 demo complete. Any other type fills nothing but still shows and fades
     * in the panel.
     */
    public void updateStatusItem( int type, short stars, int time,
            boolean showStar, StatusListener listener )
    {
        if ( type == 0 )
        {
            this.statusView.showComplete( stars, time, showStar, listener );
        }
        else if ( type == 1 )
        {
            this.statusView.showPlaybackMenu( listener );
        }
        else if ( type == 2 )
        {
            this.statusView.showPauseMenu( listener );
        }
        else if ( type == 3 )
        {
            this.statusView.showPlaybackComplete( listener );
        }
        else if ( type == 4 )
        {
            this.statusView.showDemoComplete( listener );
        }
        this.statusView.clearAnimation();
        this.statusView.setVisibility( View.VISIBLE );
        this.statusView.startAnimation( this.statusFadeInAnimation );
    }

    /**
     * setAnimationListener replaces the previous listener on this shared animation, so only the
     * latest caller's listener is notified.
     */
    public void playPauseFadeOut( Animation.AnimationListener listener )
    {
        this.pauseFadeOutAnimation.setAnimationListener( listener );
        this.statusView.startAnimation( this.pauseFadeOutAnimation );
    }

    /**
     * This is the same object that showStatusItem starts, so this listener stays attached and also
     * fires on later showStatus and showStatusMessage fade-ins.
     */
    public void playPauseFadeIn( Animation.AnimationListener listener )
    {
        this.pauseFadeInAnimation.setAnimationListener( listener );
        this.statusView.startAnimation( this.pauseFadeInAnimation );
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Takes effect the next time the HUD is shown with text, as in state 8. Null restores
     * replayText.
     */
    public void setHUDText( String hudText )
    {
        this.hudText = hudText;
    }
}
