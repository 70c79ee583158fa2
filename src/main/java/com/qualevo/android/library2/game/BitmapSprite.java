package com.qualevo.android.library2.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BitmapSprite extends Sprite {
    protected Bitmap bitmap;

    /**
     * Draws unscaled at the anchor; bitmap must be set before draw().
     */
    public final void draw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, this.anchorX, this.anchorY, null);
    }

    protected BitmapSprite() {
        super((Sprite) null);
    }
}
