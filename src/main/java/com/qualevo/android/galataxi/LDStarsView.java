/*
 * Draws a row of three star bitmaps, with the first stars of them lit and the rest unlit, and
 * sizes itself from the lit bitmap.
 */
package com.qualevo.android.galataxi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class LDStarsView extends View
{
    private Bitmap starOn;

    private Bitmap starOff;

    private short stars = 0;
    
    private final int starWidth;
    
    private final int starHeight;
    
    private final int starSpacing;

    public LDStarsView( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        this.starOn = BitmapFactory.decodeResource( context.getResources(),
                ScreenResources.getStarOnDrawable() );
        this.starOff = BitmapFactory.decodeResource( context.getResources(),
                ScreenResources.getStarOffDrawable() );

        this.starWidth = this.starOn.getWidth();
        this.starHeight = this.starOn.getHeight();
        // Spacing is 90% of a star's width, so neighbouring stars overlap slightly: 40 px stars
        // give 36 px steps.
        this.starSpacing = Math.round( this.starWidth * 0.9f );
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        float left = 0.0f;
        // Star i is lit when i <= stars. A value of 2 gives lit, lit, unlit; values below 1 give
        // all unlit and values above 3 give all lit.
        for ( int i = 1; i <= 3; i++ )
        {
            canvas
                    .drawBitmap( ( i > this.stars ? this.starOff : this.starOn ),
                            left, 0.0f, null );
            left += this.starSpacing;
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // Ignores the parent's specs. Width is one star plus two steps, so 40 px stars give 40 +
        // 72 = 112 px.
        this.setMeasuredDimension( this.starWidth + (this.starSpacing * 2), this.starHeight );
    }
    
    public void setStars( short stars )
    {
        this.stars = stars;
        this.invalidate();
    }
}
