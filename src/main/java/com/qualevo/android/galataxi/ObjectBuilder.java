/*
 * Mutable settings read by the MovingObject constructor. The fluent setters return this so calls
 * can be chained. MovingObject copies the values it needs, so one builder can be reused for the
 * next object.
 */
package com.qualevo.android.galataxi;

import com.qualevo.android.library2.game.SpriteSnapshot;

public class ObjectBuilder {
    public PlanetType planet;
    float startAngle;
    int planetIndex;
    boolean reversed;
    float speedRate;
    SpriteSnapshot sprite;
    float orbitHeight;
    /**
     * Defaults to true, but MovingObject still forces it off for reversed objects.
     */
    boolean moving = true;

    public final ObjectBuilder setStartAngle(float angle) {
        this.startAngle = angle;
        return this;
    }

    public final ObjectBuilder setPlanet(int index, PlanetType planetType) {
        this.planetIndex = index;
        this.planet = planetType;
        return this;
    }

    public final ObjectBuilder setReversed(boolean reversed) {
        this.reversed = reversed;
        return this;
    }

    /**
     * Unlike the setters, this returns nothing. LevelXmlParser calls it before reading a building.
     */
    public final void clearReversed() {
        this.reversed = false;
    }

    public final ObjectBuilder setOrbitHeight(float height) {
        this.orbitHeight = height;
        return this;
    }

    public final ObjectBuilder setMoving(boolean moving) {
        this.moving = moving;
        return this;
    }

    public final ObjectBuilder setSpeedRate(float rate) {
        this.speedRate = rate;
        return this;
    }
}
