/*
 * Holds one level's layout and scoring in fields copied from a LevelConfigBuilder. The constructor
 * derives counts, a combined object array and three star score thresholds. Arrays and points are
 * taken by reference, so later changes to the builder's arrays show through here. planetCount and
 * moonCount are set once here and are not updated if the public planets or moons fields are
 * replaced.
 */
package com.qualevo.android.galataxi;

import android.graphics.PointF;

/**
 * Level configuration, created by {@link LevelConfigBuilder}.
 */
public final class LevelConfig {

    public final BuildingObject[] buildings;
    public final Vehicle[] passengers;
    public final MovingObject[] allItems;

    public final int buildingCount;
    public final int passengerCount;
    public final int totalCount;

    public MoonSprite[] moons;

    public final int[] starThresholds;
    public final int timeLimitMillis;

    public PlanetType[] planets;

    public PointF taxiStart;
    public float taxiAngle;

    public PointF screenCenter;
    public float screenRadius;
    public float screenWidth;
    public float screenHeight;

    public float worldWidth;
    public float worldHeight;
    public float startFuel;

    public int planetCount;
    public int moonCount;

    /**
     * Package-private, so configs are made only through LevelConfigBuilder.build() or other code
     * in this package.
     */
    LevelConfig(LevelConfigBuilder builder) {
        this(builder, (byte) 0);
    }

    private LevelConfig(LevelConfigBuilder builder, byte b) {
        taxiStart = builder.taxiStart;
        taxiAngle = builder.taxiAngle;

        screenCenter = builder.screenCenter;
        screenRadius = builder.screenRadius;
        screenWidth = builder.screenWidth;
        screenHeight = builder.screenHeight;

        worldWidth = builder.worldWidth;
        worldHeight = builder.worldHeight;
        startFuel = builder.startFuel;

        planets = builder.planets;
        // A null array counts as zero items, and the array field itself stays null.
        if (planets == null) {
            planetCount = 0;
        } else {
            planetCount = planets.length;
        }

        moons = builder.moons;
        if (moons == null) {
            moonCount = 0;
        } else {
            moonCount = moons.length;
        }

        buildings = builder.buildings;
        passengers = builder.passengers;

        buildingCount = buildings == null ? 0 : builder.buildings.length;
        passengerCount = passengers == null ? 0 : builder.passengers.length;

        // Seconds become milliseconds, so 60 s gives 60000.
        timeLimitMillis = (builder.timeLimitSeconds) * 1000;
        starThresholds = computeStarThresholds(passengers, builder.timeLimitSeconds);
        // A zero override keeps the computed value, so a threshold cannot be overridden to zero.
        if (builder.thresholdOverrideA != 0) {
            starThresholds[0] = builder.thresholdOverrideA;
        }
        if (builder.thresholdOverrideB != 0) {
            starThresholds[1] = builder.thresholdOverrideB;
        }
        if (builder.thresholdOverrideC != 0) {
            starThresholds[2] = builder.thresholdOverrideC;
        }
        totalCount = passengerCount + buildingCount;
        // allItems lists buildings first, then passengers. It is null when both are empty.
        allItems = totalCount == 0 ? null : new MovingObject[totalCount];
        if (totalCount != 0) {
            for (int i = 0; i < buildingCount; ++i) {
                allItems[i] = buildings[i];
            }
            // Passengers fill the slots after the buildings. With 2 buildings and 3 passengers,
            // indices 2 to 4 hold passengers 0 to 2.
            for (int i = buildingCount; i < totalCount; ++i) {
                allItems[i] = passengers[i - buildingCount];
            }
        }
    }

    /**
     * Compute the three score thresholds from the passengers' values and the time limit.
     *
     * @return The thresholds; all zero when there are no passengers.
     */
    private static int[] computeStarThresholds(Vehicle[] passengers, int timeLimit) {
        // With null passengers all three thresholds stay 0.
        int[] targetStarThresholds = new int[3];
        // A non-null but empty array still gets the time terms. With a 60 s limit the thresholds
        // are 0, 180 and 420.
        if (passengers != null) {
            int totalMaxTip = 0;
            int totalFare = 0;
            for (int i = 0; i < passengers.length; ++i) {
                totalFare += passengers[i].fare;
                totalMaxTip += passengers[i].maxTip;
            }
            targetStarThresholds[0] = totalFare;
            // For example, fares summing to 100, maximum tips summing to 30 and a 60 s limit give
            // thresholds 100, 100 + 15 + 20 * 9 = 295, and 100 + 20 + 20 * 21 = 540.
            targetStarThresholds[1] = totalFare + (totalMaxTip / 2) + 20 * ((int) (timeLimit * 0.15f));
            // The float division is truncated to int, so maximum tips summing to 10 give 6, not
            // 6.67.
            targetStarThresholds[2] = totalFare + (int)(totalMaxTip / 1.5f) + 20 * ((int) (timeLimit * 0.35f));
        }
        return targetStarThresholds;
    }
}
