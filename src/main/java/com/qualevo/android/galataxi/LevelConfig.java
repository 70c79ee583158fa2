package com.qualevo.android.galataxi;

import android.graphics.PointF;

/**
 * Level configuration, created by {@link LevelConfigBuilder}.
 */
public final class LevelConfig {

    public final BuildingObject[] tiles;
    public final Vehicle[] platforms;
    public final MovingObject[] allItems;

    public final int tileCount;
    public final int platformCount;
    public final int totalCount;

    public MoonSprite[] enemies;

    public final int[] starThresholds;
    public final int timeLimitMillis;

    public PlanetType[] obstacles;

    public PointF center;
    public float radius;

    public PointF screenCenter;
    public float screenRadius;
    public float screenX;
    public float screenY;

    public float worldX;
    public float worldY;
    public float speed;

    public int obstacleCount;
    public int enemyCount;

    LevelConfig(LevelConfigBuilder builder) {
        this(builder, (byte) 0);
    }

    private LevelConfig(LevelConfigBuilder builder, byte b) {
        center = builder.center;
        radius = builder.radius;

        screenCenter = builder.screenCenter;
        screenRadius = builder.screenRadius;
        screenX = builder.screenX;
        screenY = builder.screenY;

        worldX = builder.worldX;
        worldY = builder.worldY;
        speed = builder.speed;

        obstacles = builder.obstacles;
        // A null array gives a count of 0.
        if (obstacles == null) {
            obstacleCount = 0;
        } else {
            obstacleCount = obstacles.length;
        }

        enemies = builder.enemies;
        if (enemies == null) {
            enemyCount = 0;
        } else {
            enemyCount = enemies.length;
        }

        tiles = builder.tiles;
        platforms = builder.platforms;

        tileCount = tiles == null ? 0 : builder.tiles.length;
        platformCount = platforms == null ? 0 : builder.platforms.length;

        // Seconds are converted to milliseconds in int arithmetic. Limits above 2,147,483 seconds
        // overflow.
        timeLimitMillis = (builder.timeLimitSeconds) * 1000;
        starThresholds = computeStarThresholds(platforms, builder.timeLimitSeconds);
        // An override of 0 keeps the computed threshold, so no threshold can be overridden to 0.
        if (builder.thresholdOverrideA != 0) {
            starThresholds[0] = builder.thresholdOverrideA;
        }
        if (builder.thresholdOverrideB != 0) {
            starThresholds[1] = builder.thresholdOverrideB;
        }
        if (builder.thresholdOverrideC != 0) {
            starThresholds[2] = builder.thresholdOverrideC;
        }
        totalCount = platformCount + tileCount;
        // allItems lists tiles first, then platforms. It is null when both are empty.
        allItems = totalCount == 0 ? null : new MovingObject[totalCount];
        if (totalCount != 0) {
            for (int i = 0; i < tileCount; ++i) {
                allItems[i] = tiles[i];
            }
            for (int i = tileCount; i < totalCount; ++i) {
                allItems[i] = platforms[i - tileCount];
            }
        }
    }

    /**
     * Compute the three score thresholds from the platforms' values and the time limit.
     *
     * @return The thresholds; all zero when there are no platforms.
     */
    private static int[] computeStarThresholds(Vehicle[] platforms, int timeLimit) {
        // With null platforms all three thresholds stay 0.
        int[] targetStarThresholds = new int[3];
        if (platforms != null) {
            int totalDropped = 0;
            int totalTime = 0;
            for (int i = 0; i < platforms.length; ++i) {
                totalTime += platforms[i].fare;
                totalDropped += platforms[i].maxTip;
            }
            targetStarThresholds[0] = totalTime;
            // For example, durations summing to 100, ranges summing to 30 and a 60 s limit give
            // thresholds 100, 100 + 15 + 20 * 9 = 295, and 100 + 20 + 20 * 21 = 540.
            targetStarThresholds[1] = totalTime + (totalDropped / 2) + 20 * ((int) (timeLimit * 0.15f));
            targetStarThresholds[2] = totalTime + (int)(totalDropped / 1.5f) + 20 * ((int) (timeLimit * 0.35f));
        }
        return targetStarThresholds;
    }
}
