/*
 * An object that orbits a planet at orbitHeight above its surface. Its angle is driven by elapsed
 * time. The constructor copies builder settings and keeps initial copies of them, which reset
 * restores. update takes the angle for a time from angleAt, sets the sprite's rotation, and can
 * also place the sprite on the orbit circle around the planet's offset. tmpPoint is one static
 * PointF shared by all instances as scratch space for that position math.
 */
package com.qualevo.android.galataxi;

import android.graphics.PointF;

import com.qualevo.android.library2.game.SpriteSnapshot;
import com.qualevo.android.library2.util.MathUtil;

public class MovingObject {
    protected static PointF tmpPoint = new PointF();
    public final boolean initialMoving;
    public final int initialPlanetIndex;
    public final float orbitHeight;
    public float startAngle;
    public final boolean reversed;
    public final float speedRate;
    public SpriteSnapshot sprite;
    public boolean moving;
    public float orbitSpeed;
    public int planetIndex;
    public float lastAngle;
    public PlanetType planet;
    public float orbitRadius;
    public float angle;
    public long startTime;
    public PlanetType initialPlanet;

    public MovingObject(ObjectBuilder data) {
        this.reversed = data.reversed;
        float initAngle = data.startAngle;
        this.angle = initAngle;
        this.startAngle = initAngle;
        this.lastAngle = this.angle;
        this.orbitHeight = data.orbitHeight;
        this.initialPlanetIndex = this.planetIndex = data.planetIndex;
        this.initialPlanet = this.planet = data.planet;
        // data.planet must be set before this call, because the orbit radius is derived from the
        // planet's radius.
        updateOrbitRadius();
        this.sprite = data.sprite;
        // A reversed object never starts moving, whatever the builder's moving flag says.
        this.initialMoving = this.moving = data.moving && !this.reversed;
        this.speedRate = this.orbitSpeed = data.speedRate;
    }

    public final float angleAt(long time) {
        // Time since startTime, which reset sets to 0.
        float delta = time - this.startTime;
        float newAngle;
        if (this.moving) {
            // When moving, the angle advances from lastAngle and wraps. Example: lastAngle 350,
            // speed 0.01 and delta 2000 give (20 + 350) % 360 = 10.
            newAngle = ((delta * this.orbitSpeed) + this.lastAngle) % 360.0f;
        } else {
            // When not moving, 360 is added once the travel would go below zero. Example:
            // lastAngle 10 and travel 20 give (370 - 20) % 360 = 350. Travel beyond lastAngle +
            // 360 gives a negative angle, since % keeps the dividend's sign.
            if ((this.orbitSpeed * delta) > this.lastAngle) {
                newAngle = this.lastAngle + 360.0f;
            } else {
                newAngle = this.lastAngle;
            }
            newAngle = (newAngle - (this.orbitSpeed * delta)) % 360.0f;
        }
        return newAngle;
    }

    public void reset() {
        setPlanet(this.initialPlanet);
        this.planetIndex = this.initialPlanetIndex;
        this.sprite.shown = true;
        this.angle = this.startAngle;
        this.sprite.rotation = this.startAngle;
        this.lastAngle = this.startAngle;
        this.moving = this.initialMoving;
        // Later angles are measured from time 0, with lastAngle as the base.
        this.startTime = 0;
        this.orbitSpeed = this.speedRate;
        // Places the sprite at startAngle on its orbit circle, shifted to the planet's offset.
        MathUtil.fromAngle(this.angle, this.orbitRadius, tmpPoint);
        tmpPoint.x += this.planet.offsetX;
        tmpPoint.y += this.planet.offsetY;
        this.sprite.setPosition(tmpPoint);
    }

    public void update(long time, boolean updatePosition) {
        this.angle = angleAt(time);
        this.sprite.rotation = this.angle;
        // Position is recomputed only when updatePosition is set; otherwise only rotation changes.
        if (updatePosition) {
            MathUtil.fromAngle(this.angle, this.orbitRadius, tmpPoint);
            tmpPoint.x += this.planet.offsetX;
            tmpPoint.y += this.planet.offsetY;
            this.sprite.setPosition(tmpPoint);
        }
    }

    private void updateOrbitRadius() {
        // The radius is measured from the planet's centre. Example: height 30 on a radius-72
        // planet gives 102.
        this.orbitRadius = this.orbitHeight + this.planet.radius;
    }

    public final void setPlanet(PlanetType planet) {
        // The sprite does not move until the next update with updatePosition true.
        this.planet = planet;
        updateOrbitRadius();
    }
}
