package com.qualevo.android.library2.util;

import android.graphics.PointF;

public final class Layout {

    private Layout() {
    }

    /**
     * Centre of a width x height box placed on the screen. anchor counts a 3 x 3 grid like a
     * keypad: 1 top left, 2 top centre, 3 top right, 4 to 6 the middle row, 7 to 9 the bottom row.
     * Margins keep it off the edges it is placed against. y points up, as in GL.
     */
    public static void place(int width, int height, int anchor, int screenWidth, int screenHeight, int marginX, int marginY, PointF out) {
        int column = (anchor - 1) % 3;
        int row = (anchor - 1) / 3;
        float x;
        float y;
        switch (column) {
            case 0:
                x = marginX + width / 2.0f;
                break;
            case 2:
                x = screenWidth - marginX - width / 2.0f;
                break;
            default:
                x = screenWidth / 2.0f;
                break;
        }
        switch (row) {
            case 0:
                y = screenHeight - marginY - height / 2.0f;
                break;
            case 2:
                y = marginY + height / 2.0f;
                break;
            default:
                y = screenHeight / 2.0f;
                break;
        }
        out.set(x, y);
    }
}
