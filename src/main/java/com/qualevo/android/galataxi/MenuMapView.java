/*
 * Draws a small level map. Each ValueSet in the LevelData is scaled from map coordinates into the
 * central 75% of the view and drawn with a planet or black hole bitmap chosen by its type. The
 * player icon is drawn last, on top, at the level's player position. All bitmaps are decoded once
 * in the constructor, and nothing is drawn until setDetails supplies data.
 */
package com.qualevo.android.galataxi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MenuMapView extends View {
    /**
     * Indexed first by the type's offset within its band, then by 0 for an entry with no
     * passengers or 1 when passengerCount is above 0.
     */
    private Bitmap[][] bitmapsSmall, bitmapsMedium, bitmapsLarge;

    private Bitmap[] bitmapsBlackHoles;

    private LevelData details;

    private Bitmap playerIcon;

    public MenuMapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.bitmapsSmall = loadBitmapGrid(context, PlanetType.smallTypes);
        this.bitmapsMedium = loadBitmapGrid(context, PlanetType.mediumTypes);
        this.bitmapsLarge = loadBitmapGrid(context, PlanetType.largeTypes);
        this.bitmapsBlackHoles = loadBitmapRow(context, PlanetType.blackHoleTypes);

        playerIcon = BitmapFactory.decodeResource(context.getResources(),
                ScreenResources.highDensity ? R.drawable.h_menu_map_icon_player : R.drawable.m_menu_map_icon_player);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (this.details != null) {
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            final int cx = width / 2;
            final int cy = height / 2;

            for (int i = 0; i < this.details.valueSets.size(); i++) {
                final ValueSet valueSet = (ValueSet) this.details.valueSets.get(i);

                final float x = toScreenCoord(valueSet.x, this.details.mapWidth, width, cx, false);
                // y is reversed, so a larger map y is drawn higher on screen, while a larger x is
                // drawn further right.
                final float y = toScreenCoord(valueSet.y, this.details.mapHeight, height, cy, true);

                final int type = valueSet.type;
                final boolean completed = valueSet.passengerCount > 0;

                final Bitmap bitmap;
                // Type bands: 0-9 small, 10-19 medium, 20-39 large, 40 and up black holes. The
                // subtracted offset is the index into the matching PlanetType array, so type 12
                // uses mediumTypes entry 2.
                if (type < 10) {
                    bitmap = this.bitmapsSmall[type - 0][completed ? 1 : 0];
                } else if (type < 20) {
                    bitmap = this.bitmapsMedium[type - 10][completed ? 1 : 0];
                } else if (type < 40) {
                    bitmap = this.bitmapsLarge[type - 20][completed ? 1 : 0];
                } else {
                    bitmap = this.bitmapsBlackHoles[type - 40];
                }

                // Subtracting half the bitmap size centres it on the point. The half uses integer
                // division, so a bitmap 31 pixels wide is shifted left by 15.
                canvas.drawBitmap(
                        bitmap,
                        x - bitmap.getWidth() / 2,
                        y - bitmap.getHeight() / 2,
                        null
                );
            }

            final float playerX = toScreenCoord(this.details.playerX, this.details.mapWidth, width, cx, false);
            final float playerY = toScreenCoord(this.details.playerY, this.details.mapHeight, height, cy, true);

            final float playerLeft = playerX - this.playerIcon.getWidth() / 2;
            final float playerTop = playerY - this.playerIcon.getHeight() / 2;

            canvas.drawBitmap(this.playerIcon, playerLeft, playerTop, null);
        }
    }

    /**
     * Ignores the measure specs, so the view needs a background drawable; that drawable's
     * intrinsic width and height become the view's size.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // the view always takes the size of its background
        setMeasuredDimension(getBackground().getIntrinsicWidth(), getBackground().getIntrinsicHeight());
    }

    /**
     * Only stores the reference; the map reflects the new data the next time onDraw runs.
     */
    public void setDetails(final LevelData details) {
        this.details = details;
    }

    /**
     * Example: value 25, maxValue 100, dimension 400 and center 200 give factor 0.25 and scale
     * 300, so the result is 300 * (0.25 - 0.5) + 200 = 125, or 275 when reversed. The scale is
     * truncated first, so a dimension of 401 still uses 300.
     */
    private static float toScreenCoord(final int value, final int maxValue, final int dimension, final int center, final boolean reversed) {
        final float factor = (float) value / maxValue;

        // map the normalised value onto the central 75% of the view
        final float scale = (int) (dimension * 0.75f);

        return scale * ((reversed ? 1.0f - factor : factor) - 0.5f) + center;
    }

    /**
     * Builds one row per type, in the array's order, so row i matches band offset i in onDraw.
     */
    private static Bitmap[][] loadBitmapGrid(final Context context, final int[] types) {
        final Bitmap[][] bitmaps = new Bitmap[types.length][];

        for (int i = 0; i < types.length; i++) {
            final int[] menuIcons = PlanetType.getMenuIcons(types[i]);
            bitmaps[i] = new Bitmap[menuIcons.length];

            for (int j = 0; j < menuIcons.length; j++) {
                bitmaps[i][j] = BitmapFactory.decodeResource(context.getResources(), menuIcons[j]);
            }
        }

        return bitmaps;
    }

    /**
     * Keeps only the first menu icon of each type, so a black hole looks the same whether or not
     * its entry has passengers.
     */
    private static Bitmap[] loadBitmapRow(final Context context, final int[] types) {
        final Bitmap[] bitmaps = new Bitmap[types.length];

        for (int i = 0; i < types.length; i++) {
            final int[] menuIcons = PlanetType.getMenuIcons(types[i]);
            bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), menuIcons[0]);
        }

        return bitmaps;
    }
}
