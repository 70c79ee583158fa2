package com.qualevo.android.library2.game;

import android.graphics.Canvas;

/**
 * Called on the render thread with a locked canvas, posted right afterwards.
 */
public interface CanvasDrawable {
    void draw(Canvas canvas);
}
