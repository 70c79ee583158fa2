package com.qualevo.android.library2.game;

import android.graphics.PointF;
import android.graphics.RectF;

import com.qualevo.android.library2.util.MathUtil;

public final class RotaryKnob extends SpriteControl {
    private final PointF position;
    private final PointF offset;
    public final boolean leftHalf;
    private final RectF bounds;
    private float angle;
    private final float radius;
    private final int baseIndex = 0;
    private final int knobIndex = 1;
    private final float centerX;
    private final float centerY;
    /**
     * While engaged, the knob sprite is shown; touchAngle() shows it again if something has hidden
     * it.
     */
    private boolean engaged;

    /**
     * center is copied as the centre the base sprite circles; bounds and leftHalf follow the
     * ToggleButton rules but use SpriteSnapshot.scale.
     */
    public RotaryKnob(SpriteSource src, PointF center, float marginX, float marginY, float midWidth) {
        super(src);
        SpriteSnapshot sprite = this.sprites[0];
        this.centerX = sprite.getAnchorX() * SpriteSnapshot.scale;
        this.centerY = sprite.getAnchorY() * SpriteSnapshot.scale;
        float halfWidth = sprite.halfWidth + marginX;
        float halfHeight = sprite.halfHeight + marginY;
        this.bounds = new RectF(this.centerX - halfWidth, this.centerY - halfHeight, this.centerX + halfWidth, this.centerY + halfHeight);
        this.leftHalf = this.centerX < midWidth;
        this.radius = 25.757576f;
        this.offset = new PointF(center.x, center.y);
        this.position = new PointF();
    }

    /**
     * Angle of the touch point around the knob centre; the knob sprite's rotation carries it.
     */
    public final float touchAngle(float x, float y) {
        if (this.engaged && !this.sprites[this.knobIndex].shown) {
            this.sprites[this.knobIndex].shown = true;
        }
        // Angle of the vector from the knob centre to the touch, (x - centerX, y - centerY), in
        // the same scaled screen units as the centre.
        this.angle = MathUtil.angleOf(-(this.centerX - x), -(this.centerY - y));
        this.sprites[this.knobIndex].rotation = this.angle;
        setAngle(this.angle);
        return this.angle;
    }

    /**
     * Places the base sprite on a circle of radius around offset at angle and marks both sprites
     * for drawing.
     */
    public final void setAngle(float angle) {
        if (!this.sprites[this.knobIndex].shown) {
            this.sprites[this.knobIndex].shown = true;
        }
        if (!this.sprites[this.baseIndex].shown) {
            this.sprites[this.baseIndex].shown = true;
        }
        this.angle = angle;
        // fromAngle fills position from the angle and radius; offset then moves it to the centre
        // given at construction.
        MathUtil.fromAngle(this.angle, this.radius, this.position);
        this.position.x += this.offset.x;
        this.position.y += this.offset.y;
        this.sprites[this.knobIndex].rotation = this.angle;
        this.sprites[this.baseIndex].setAnchor(this.position);
    }

    @Override
    public final void setEnabled(boolean enable) {
        // Hides the knob sprite after the base class applies the new state, whether the control is
        // being enabled or disabled.
        super.setEnabled(enable);
        this.sprites[this.knobIndex].shown = false;
    }

    public final void setEngaged(boolean engage) {
        // Acts only on a change; disengaging also puts the base sprite back at the centre.
        if (engage != this.engaged) {
            this.engaged = engage;
            this.sprites[this.knobIndex].shown = this.engaged;
            if (!this.engaged) {
                this.sprites[this.baseIndex].setAnchor(this.offset);
            }
        }
    }
}
