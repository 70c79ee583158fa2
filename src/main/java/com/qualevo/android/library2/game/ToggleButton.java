package com.qualevo.android.library2.game;

import android.graphics.RectF;

public final class ToggleButton extends SpriteControl {
    public final boolean leftHalf;
    private final RectF bounds;
    private final int offIndex = 0;
    private final int onIndex = 1;
    private final float centerX;
    private final float centerY;

    /**
     * Hit bounds are the sprite's half size around its scaled anchor, widened by marginX
     * horizontally and by marginY vertically.
     */
    public ToggleButton(SpriteSource src, float marginX, float marginY, float midWidth, float screenScale) {
        super(src);
        SpriteSnapshot sprite = this.sprites[0];
        this.centerX = sprite.getAnchorX() * screenScale;
        this.centerY = sprite.getAnchorY() * screenScale;
        float halfWidth = sprite.halfWidth + marginX;
        float halfHeight = sprite.halfHeight + marginY;
        this.bounds = new RectF(this.centerX - halfWidth, this.centerY - halfHeight, this.centerX + halfWidth, this.centerY + halfHeight);
        // With anchor x 100, screenScale 1.5 and midWidth 240, centerX is 150 and leftHalf is
        // true; halfWidth 20 with marginX 10 spans 120 to 180.
        this.leftHalf = this.centerX < midWidth;
    }

    /**
     * px and py must be in the same scaled screen units as the bounds.
     */
    public final boolean contains(float px, float py) {
        return this.bounds.contains(px, py);
    }

    public final void setToggled(boolean on) {
        this.sprites[0].frameIndex = on ? this.onIndex : this.offIndex;
    }
}
