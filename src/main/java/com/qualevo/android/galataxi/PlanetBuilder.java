/*
 * Mutable settings for one planet, read field by field by the PlanetType constructor. The setters
 * return this for chaining.
 */
package com.qualevo.android.galataxi;

public final class PlanetBuilder {
    boolean hasVariant = false;
    float x;
    float y;
    int type;
    /**
     * Visible by default. hidden is a separate flag that defaults to false.
     */
    boolean visible = true;
    int variant;
    boolean rotating;
    boolean hidden;

    public final PlanetBuilder setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public final PlanetBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public final PlanetBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public final PlanetBuilder setVariant(int variant) {
        // hasVariant follows the value: 0 means none, and any other value sets it true.
        this.hasVariant = variant != 0;
        this.variant = variant;
        return this;
    }

    public final PlanetBuilder setRotating(boolean rotating) {
        this.rotating = rotating;
        return this;
    }

    public final PlanetBuilder setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }
}
