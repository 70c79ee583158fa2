/*
 * Draws one level tile: a background, a centred level number, and either up to three stars or a
 * padlock. The bitmaps, background drawable, text paint and all sizes are static and are filled by
 * the first instance created. Later instances reuse them and ignore the typeface they are given.
 */
package com.qualevo.android.galataxi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class LevelSelectItemView extends View
{
    private static boolean initialized = false;

    private static Bitmap starFilled, starEmpty, lockIcon;

    private static Drawable background;

    private static int starWidth, starSpacing, starHeight, starRowWidth,
            lockIconHalfWidth, lockIconHeight, backgroundHeight,
            backgroundWidth;

    private static float starRowScale, lockOffsetScale;

    private static Paint textPaint;

    private int levelNumber;

    private short stars = -1;

    private boolean locked;

    public LevelSelectItemView( Context context, Typeface typeFace )
    {
        super( context );

        // Runs only for the first instance. The one BitmapDrawable is then set as the background
        // of every tile, shared rather than copied.
        if ( !initialized )
        {
            starFilled = BitmapFactory.decodeResource( context.getResources(),
                    ScreenResources.getListStarOnDrawable() );
            starEmpty = BitmapFactory.decodeResource( context.getResources(),
                    ScreenResources.getListStarOffDrawable() );

            lockIcon = BitmapFactory.decodeResource( context.getResources(),
                    ScreenResources.getPadlockDrawable() );

            Bitmap bgBitmap = BitmapFactory.decodeResource( context
                    .getResources(), ScreenResources
                    .getListItemBackDrawable() );

            background = new BitmapDrawable(context.getResources(),
                    bgBitmap);

            this.setBackgroundDrawable( background );

            textPaint = new Paint();
            textPaint.setTypeface( typeFace );
            // The same value is the text size here and the base for the baseline in onDraw.
            textPaint.setTextSize( ScreenResources.getLevelItemCount() );
            textPaint.setAntiAlias( true );

            textPaint.setColor( -16756880 );

            lockIconHalfWidth = lockIcon.getWidth() / 2;
            lockIconHeight = lockIcon.getHeight();

            backgroundHeight = this.getBackground().getIntrinsicHeight();
            backgroundWidth = this.getBackground().getIntrinsicWidth();

            starWidth = starFilled.getWidth();
            starHeight = starFilled.getHeight();
            starSpacing = Math.round( starWidth * 0.9f );
            starRowWidth = starWidth + ( starSpacing * 2 );

            // The tile widens to fit the star row: 20 px stars give spacing 18 and a row width of
            // 56, so a 50 px background is measured as 56.
            if ( backgroundWidth < starRowWidth )
            {
                backgroundWidth = starRowWidth;
            }

            starRowScale = 1.4f;
            lockOffsetScale = 1.25f;

            // Large screens draw the stars lower and the padlock higher than the defaults.
            if ( ScreenResources.largeScreen )
            {
                starRowScale = 1.2f;
                lockOffsetScale = 1.4f;
            }
            initialized = true;
        }
        else
        {
            this.setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );

        // Integer division runs before conversion to float: background 57 and row 56 give 0, not
        // 0.5. With background height 80, star height 20 and scale 1.4, the row's top is 80 - 28 =
        // 52.
        float left = ( backgroundWidth - starRowWidth ) / 2;
        float top = backgroundHeight - ( starHeight * starRowScale );

        // -1 means no stars are drawn, as on a locked tile.
        if ( this.stars != -1 )
        {
            for ( short i = 1; i <= 3; i++ )
            {
                canvas.drawBitmap( ( i > this.stars ? starEmpty : starFilled ),
                        left, top, null );
                left += starSpacing;
            }
        }
        String level = "" + this.levelNumber;

        float numWidth = textPaint.measureText( level ) / 2.0f;
        // Centres the number horizontally using half its measured width; the baseline sits at 1.1
        // times the text size from the top.
        canvas.drawText( level, backgroundWidth / 2 - numWidth,
                ScreenResources.getLevelItemCount() * 1.1f, textPaint );

        if ( this.locked )
        {
            canvas.drawBitmap( lockIcon, (float) ( backgroundWidth / 2 )
                    - lockIconHalfWidth, (float) backgroundHeight
                    - ( lockIconHeight * lockOffsetScale ), null );
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // Ignores the parent's specs and always takes the background size, which may have been
        // widened.
        this.setMeasuredDimension( backgroundWidth, backgroundHeight );
    }

    /**
     * Does not invalidate, so the new number appears on the next redraw, for example one triggered
     * by setLocked or setStars.
     */
    public void setLevelNumber( int levelNumber )
    {
        this.levelNumber = levelNumber;
    }

    public void setLocked( boolean locked )
    {
        this.locked = locked;
        // Locking sets the stars to -1. Unlocking does not restore them, so setStars must follow
        // for them to show again.
        if ( this.locked )
        {
            this.stars = -1;
        }
        this.invalidate();
    }

    public void setStars( short stars )
    {
        this.stars = stars;
        this.invalidate();
    }
}
