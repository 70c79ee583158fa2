/*
 * Collects level settings through chained setters, each returning the builder, and turns them into
 * a LevelConfig on build(). Unset fields keep Java defaults of zero or null, which LevelConfig
 * treats as empty arrays, no override or zero values. setWorldSize also fixes the screen size from
 * the current SpriteSnapshot.positionScale.
 */
package com.qualevo.android.galataxi;

import android.graphics.PointF;

import com.qualevo.android.library2.game.SpriteSnapshot;
import com.qualevo.android.library2.util.PointMath;

public final class LevelConfigBuilder {

    PointF taxiStart;
    PointF screenCenter;
    float taxiAngle;
    float screenRadius;
    float screenWidth;
    float screenHeight;

    PlanetType[] planets;
    BuildingObject[] buildings;
    Vehicle[] passengers;
    MoonSprite[] moons;

    float worldWidth;
    float worldHeight;

    float startFuel;
    int timeLimitSeconds;
    int thresholdOverrideA;
    int thresholdOverrideB;
    int thresholdOverrideC;

    public final LevelConfig build() {
        // No setter here sets screenCenter. When it is null, it is derived from taxiStart and
        // taxiAngle, and screenRadius copies taxiAngle.
        if (screenCenter == null) {
            screenCenter = new PointF();
            // build() writes the derived center back into this builder. A later build() keeps that
            // center even if taxiStart or taxiAngle has changed since.
            PointMath.transform(taxiAngle, taxiStart, screenCenter);
            screenRadius = taxiAngle;
        }
        return new LevelConfig(this);
    }

    public final LevelConfigBuilder setTaxiAngle(float taxiAngle) {
        this.taxiAngle = taxiAngle;
        return this;
    }

    public final LevelConfigBuilder setTaxiStart(float x, float y) {
        // Each call makes a new PointF, so the builder never holds the caller's point, but the
        // LevelConfig built from it shares this one.
        this.taxiStart = new PointF(x, y);
        return this;
    }

    /**
     * Whole seconds. LevelConfig scales them to milliseconds and uses them in the second and third
     * star thresholds.
     */
    public final LevelConfigBuilder setTimeLimitSeconds(int timeLimitSeconds) {
        this.timeLimitSeconds = timeLimitSeconds;
        return this;
    }

    /**
     * Each nonzero value replaces the matching computed star threshold in LevelConfig, and zero
     * keeps it.
     */
    public final LevelConfigBuilder setThresholdOverrides(int thresholdOverrideA, int thresholdOverrideB, int thresholdOverrideC) {
        this.thresholdOverrideA = thresholdOverrideA;
        this.thresholdOverrideB = thresholdOverrideB;
        this.thresholdOverrideC = thresholdOverrideC;
        return this;
    }

    public final LevelConfigBuilder setPlanets(PlanetType[] planets) {
        this.planets = planets;
        return this;
    }

    public final LevelConfigBuilder setBuildings(BuildingObject[] buildings) {
        this.buildings = buildings;
        return this;
    }

    /**
     * Each passenger's fare and maxTip feed the computed star thresholds.
     */
    public final LevelConfigBuilder setPassengers(Vehicle[] passengers) {
        this.passengers = passengers;
        return this;
    }

    public final LevelConfigBuilder setMoons(MoonSprite[] moons) {
        this.moons = moons;
        return this;
    }

    public final LevelConfigBuilder setStartFuel(float startFuel) {
        this.startFuel = startFuel;
        return this;
    }

    public final LevelConfigBuilder setWorldSize(float width, float height) {
        this.worldWidth = width;
        this.worldHeight = height;
        // Screen coordinates use SpriteSnapshot.positionScale at the time of this call. A later
        // change of scale does not update them.
        this.screenWidth = SpriteSnapshot.positionScale * width;
        this.screenHeight = SpriteSnapshot.positionScale * height;
        return this;
    }
}
