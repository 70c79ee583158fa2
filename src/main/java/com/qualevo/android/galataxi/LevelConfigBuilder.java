package com.qualevo.android.galataxi;

import android.graphics.PointF;

import com.qualevo.android.library2.game.SpriteSnapshot;
import com.qualevo.android.library2.util.PointMath;

/**
 * Collects level settings for LevelConfig. Anything not set stays 0 or null.
 */
public final class LevelConfigBuilder {

    PointF center;
    PointF screenCenter;
    float radius;
    float screenRadius;
    float screenX;
    float screenY;

    PlanetType[] obstacles;
    BuildingObject[] tiles;
    Vehicle[] platforms;
    MoonSprite[] enemies;

    float worldX;
    float worldY;

    float speed;
    int timeLimitSeconds;
    int thresholdOverrideA;
    int thresholdOverrideB;
    int thresholdOverrideC;

    public final LevelConfig build() {
        // No setter here sets screenCenter. When it is null, it is derived from center and radius,
        // and screenRadius copies radius.
        if (screenCenter == null) {
            screenCenter = new PointF();
            PointMath.transform(radius, center, screenCenter);
            screenRadius = radius;
        }
        // LevelConfig keeps the same arrays and PointF objects this builder holds, so later
        // changes to them show in the result.
        final LevelConfig result = new LevelConfig(this);
        return result;
    }

    public final LevelConfigBuilder setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public final LevelConfigBuilder setCenter(float x, float y) {
        this.center = new PointF(x, y);
        return this;
    }

    public final LevelConfigBuilder setTimeLimitSeconds(int timeLimitSeconds) {
        this.timeLimitSeconds = timeLimitSeconds;
        return this;
    }

    /**
     * A value of 0 leaves the matching computed star threshold unchanged.
     */
    public final LevelConfigBuilder setThresholdOverrides(int thresholdOverrideA, int thresholdOverrideB, int thresholdOverrideC) {
        this.thresholdOverrideA = thresholdOverrideA;
        this.thresholdOverrideB = thresholdOverrideB;
        this.thresholdOverrideC = thresholdOverrideC;
        return this;
    }

    public final LevelConfigBuilder setObstacles(PlanetType[] obs) {
        this.obstacles = obs;
        return this;
    }

    public final LevelConfigBuilder setTiles(BuildingObject[] tiles) {
        this.tiles = tiles;
        return this;
    }

    public final LevelConfigBuilder setPlatforms(Vehicle[] platforms) {
        this.platforms = platforms;
        return this;
    }

    public final LevelConfigBuilder setEnemies(MoonSprite[] enemies) {
        this.enemies = enemies;
        return this;
    }

    public final LevelConfigBuilder setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public final LevelConfigBuilder setWorldPosition(float x, float y) {
        this.worldX = x;
        this.worldY = y;
        // Screen coordinates use SpriteSnapshot.positionScale at the time of this call. A later
        // change of scale does not update them.
        this.screenX = SpriteSnapshot.positionScale * x;
        this.screenY = SpriteSnapshot.positionScale * y;
        return this;
    }
}
