/*
 * Builds an eleven-row leaderboard under a title and fills it from newline-separated text. Rows
 * are created once in the constructor. setTypefaceAndListener gives each row its font, its 1-based
 * row number and the shared click listener, which the close button also uses. setFromContent
 * rewrites rows 0 to 10 and shows or hides each one, and setUsersEntry overwrites the last row.
 */
package com.qualevo.android.galataxi;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LeaderboardView extends LinearLayout
{
    protected TextView titleView;

    protected LeaderboardRow[] entries;

    private ImageView closeButton;

    public LeaderboardView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( ScreenResources.getLeaderboardLayout(), this, true );

        this.titleView = (TextView) this.findViewById( R.id.leaderboardTitle );

        // Rows 0 to 9 use the entry layout; row 10 uses the users' entry layout and is the row
        // that setUsersEntry writes.
        this.entries = new LeaderboardRow[ 11 ];

        LinearLayout leaderboard = (LinearLayout) this
                .findViewById( R.id.leaderboardTable );
        LinearLayout lbLine;
        for ( int i = 0; i < 11; i++ )
        {
            int layout;
            if ( i < 10 )
            {
                layout = ScreenResources.getLeaderboardEntryLayout();
            }
            else
            {
                layout = ScreenResources.getLeaderboardUsersEntryLayout();
            }
            // Inflated with no parent and then added to the table, so LayoutParams declared on the
            // row's XML root are not applied.
            lbLine = (LinearLayout) inflater.inflate( layout, null );

            this.entries[ i ] = new LeaderboardRow( lbLine );

            leaderboard.addView( lbLine );
        }
        this.closeButton = (ImageView) this.findViewById( R.id.closeLeaderboard );
    }

    public final void setTypefaceAndListener( Typeface lbFontFace,
            View.OnClickListener listener )
    {
        this.titleView.setTypeface( lbFontFace );

        for ( int i = 0; i < 11; i++ )
        {
            this.entries[ i ].bind( i + 1, lbFontFace, listener );
        }
        this.closeButton.setOnClickListener( listener );
    }

    /**
     * rowNumber is a 0-based index from 0 to 10; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public final long getRecordId( int rowNumber )
    {
        return this.entries[ rowNumber ].getRecordId();
    }

    public final String getName( int rowNumber )
    {
        return this.entries[ rowNumber ].getName().toString();
    }

    /**
     * Content is line-separated. The first line is skipped, then each entry takes four lines:
     * rank, name, score, record id. Nine lines give (9 - 1) / 4 = 2 entries. Leftover lines and
     * entries past the eleventh are ignored. Null or empty content clears and hides every row. A
     * non-numeric rank or record id throws NumberFormatException.
     */
    public void setFromContent( String lbContent )
    {
        String[] lines = lbContent == null ? null : lbContent
                .split( "\r\n|\r|\n" );

        int entryCount = lines == null ? 0 : ( lines.length - 1 ) / 4;

        for ( int i = 0, j = 1; i < 11; i++ )
        {
            if ( i >= entryCount )
            {
                this.entries[ i ].clear();
                this.entries[ i ].hide();
            }
            else
            {
                String rank = lines[ j++ ];
                String name = lines[ j++ ];
                String score = lines[ j++ ];
                // The record id is parsed before the rank, so a bad id throws before the rank is
                // looked at.
                long recordId = Long.valueOf( lines[ j++ ] );

                int rankPosition = Integer.parseInt( rank );

                // Ranks beyond 10 are shown as labels only, with no record id bound.
                if ( rankPosition > 10 )
                {
                    this.entries[ i ].setLabels( rank, name, score );
                }
                else
                {
                    // Ranks of 10 or less, including zero or negative ones, bind name, score and
                    // record id without passing the rank text.
                    this.entries[ i ].bindEntry( name, score, recordId );
                }
                this.entries[ i ].show();
            }
        }

    }

    public void setTitle( String title )
    {
        this.titleView.setText( title );
    }

    /**
     * Overwrites row 10 only. setFromContent with eleven or more entries writes the same row, so
     * whichever call runs last wins.
     */
    public void setUsersEntry( String rank, String name, String score )
    {
        this.entries[ 10 ].setLabels( rank, name, score );
    }

}
