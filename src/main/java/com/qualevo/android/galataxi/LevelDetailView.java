/*
 * Shows one level's detail screen: title, best score, stars, a map, a leaderboard and an internet
 * button, with every button sent to one click listener. setDetails stores the values and then
 * either applies them at once through updateView or, when transition is true, starts the map
 * fade-out, which has the DetailAnimationListener attached in the constructor. updateView works
 * out the score text, the replay button, and the internet button's image and pulse from score,
 * played and termsDeclined.
 */
package com.qualevo.android.galataxi;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LevelDetailView extends RelativeLayout
{
    /**
     * Static, so each constructor overwrites it with the string from its own context, and all
     * instances share it.
     */
    private static String naText;

    private TextView titleView;

    private TextView scoreView;

    private LDStarsView starsView;

    private View replayButton;

    MenuMapView mapView;

    Animation mapFadeInAnimation;

    private Animation mapFadeOutAnimation;

    private Animation fadeOutInFastAnimation;

    private LeaderboardView leaderboardView;

    private String levelName;

    private LevelData levelData;

    private int score;

    private boolean played;

    private boolean termsDeclined;

    private short stars;

    private View[] views;

    private ImageView internetButton;
    
    private boolean internetButtonHidden;

    public LevelDetailView( Context context, OnClickListener listener,
            Typeface font, boolean hideInternetButton )
    {
        super( context );
        naText = context.getString( R.string.na );

        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( ScreenResources.getLevelDetailLayout(), this, true );

        this.titleView = (TextView) this.findViewById( R.id.levelDetailTitle );
        this.scoreView = (TextView) this.findViewById( R.id.levelDetailScore );
        TextView scoreTitle = (TextView) this
                .findViewById( R.id.levelDetailScoreTitle );
        this.starsView = (LDStarsView) this.findViewById( R.id.levelDetailStars );
        this.replayButton = this.findViewById( R.id.replayLevel );

        this.titleView.setTypeface( font );
        this.scoreView.setTypeface( font );
        scoreTitle.setTypeface( font );

        this.mapView = (MenuMapView) this.findViewById( R.id.levelDetailMap );

        this.leaderboardView = (LeaderboardView) this
                .findViewById( R.id.leaderboardView );
        this.leaderboardView.setTypefaceAndListener( font, listener );

        this.internetButton = (ImageView) this.findViewById( R.id.internet );

        View prev = this.findViewById( R.id.levelNavBack );
        View next = this.findViewById( R.id.levelNavForward );
        View replay = this.findViewById( R.id.replayLevel );
        View play = this.findViewById( R.id.playLevel );
        View back = this.findViewById( R.id.backToLevelSelect );

        prev.setOnClickListener( listener );
        next.setOnClickListener( listener );
        replay.setOnClickListener( listener );
        play.setOnClickListener( listener );
        back.setOnClickListener( listener );
        
        // A hidden internet button gets no listener; updateView also sets it GONE.
        if ( !hideInternetButton )
        {
            this.internetButton.setOnClickListener( listener );
        }

        // Only the title is exposed through getViews.
        this.views = new View[]
        { this.titleView };

        this.mapFadeOutAnimation = AnimationUtils.loadAnimation( context,
                R.anim.map_fade_out );
        // On the transition path, setDetails relies on this listener's animation rather than
        // calling updateView itself; nothing in this class calls updateView on that path.
        this.mapFadeOutAnimation
                .setAnimationListener( new DetailAnimationListener( this ) );
        this.mapFadeInAnimation = AnimationUtils.loadAnimation( context,
                R.anim.map_fade_in );
        
        this.internetButtonHidden = hideInternetButton;
        this.fadeOutInFastAnimation = AnimationUtils.loadAnimation( context, R.anim.fade_out_in_fast );
        this.fadeOutInFastAnimation.setRepeatCount( Animation.INFINITE );
        this.fadeOutInFastAnimation.setRepeatMode( Animation.REVERSE );
    }

    public final View[] getViews()
    {
        return this.views;
    }

    /**
     * Returns null when the leaderboard or its rows are missing, otherwise the name view of row 0.
     */
    public final View getFirstEntryView()
    {
        return this.leaderboardView == null
                || this.leaderboardView.entries == null ? null
                : this.leaderboardView.entries[ 0 ].getNameView();
    }

    public final void updateView()
    {
        int imageRes = ScreenResources.getInternetButtonDrawable();
        this.titleView.setText( this.levelName );
        // A zero score is treated as unplayed: N/A text, stars reset to 0 whatever setDetails
        // stored, no replay button and the plain internet image.
        if ( this.score == 0 )
        {
            this.scoreView.setText( naText );
            this.stars = 0;
            this.replayButton.setVisibility( View.GONE );
            this.internetButton.clearAnimation();
        }
        else
        {
            this.scoreView.setText( "" + this.score );
            this.replayButton.setVisibility( View.VISIBLE );
            // played switches to the sync image, which pulses only while the terms are not
            // declined. Example: score 1200, played and terms not declined give text 1200, a
            // visible replay button and a pulsing sync image.
            if ( this.played )
            {
                if ( !this.termsDeclined )
                {
                    this.internetButton.startAnimation( fadeOutInFastAnimation );
                }
                else
                {
                    this.internetButton.clearAnimation();
                }   
                imageRes =  ScreenResources.getInternetSyncButtonDrawable();
            }
            else
            {
                this.internetButton.clearAnimation();
            }
        }
        // A hidden button never gets an image; it is only set GONE.
        if ( !this.internetButtonHidden )
        {
            this.internetButton.setImageResource( imageRes );    
        }
        else
        {
            this.internetButton.setVisibility( View.GONE );
        }
        this.starsView.setStars( this.stars );
        this.mapView.setDetails( this.levelData );
    }

    public void setDetails( String levelName, LevelData levelData, int score,
            short stars, boolean transition, boolean played, boolean termsDeclined )
    {

        this.levelName = levelName;
        this.levelData = levelData;
        this.score = score;
        this.stars = stars;
        this.played = played;
        this.termsDeclined = termsDeclined;

        if ( transition )
        {
            this.mapView.clearAnimation();
            this.mapView.startAnimation( this.mapFadeOutAnimation );

        }
        else
        {
            this.updateView();
        }
    }

    /**
     * true changes only the image and leaves any pulse running; false also stops the pulse.
     * Neither branch checks internetButtonHidden.
     */
    public void setInternetButtonToSync( boolean toSync )
    {
        if ( toSync )
        {
            this.internetButton.setImageResource( ScreenResources.getInternetSyncButtonDrawable() );
        }
        else
        {
            this.internetButton.clearAnimation();
            this.internetButton.setImageResource( ScreenResources.getInternetButtonDrawable() );
        }
    }
    
    /**
     * Re-runs updateView so the pulse starts or stops at once.
     */
    public void setTermsDeclined( boolean declined )
    {
        this.termsDeclined = declined;    
        this.updateView();
    }

    public final LeaderboardView getLeaderboard()
    {
        return this.leaderboardView;
    }
}
