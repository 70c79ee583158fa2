/*
 * Fixed per-planet data built from a PlanetBuilder and the planet's type code. The type chooses a
 * radius, a mass and an image for the current screen density, and fixed multiples of these give
 * the outer, halo and gravity ranges. Unknown types get zero for each of these. initialCount is
 * copied from the static group counts when each planet is built, so setCounts must run before
 * construction to affect a planet. The static helpers map a type code to menu icon or map icon
 * drawables for the current screen density.
 */
package com.qualevo.android.galataxi;

import com.qualevo.android.library2.game.Sprite;
import com.qualevo.android.library2.game.SpriteSnapshot;
import com.qualevo.android.library2.math.MathUtils;

public final class PlanetType {
    /**
     * Type codes in each size group. They match the case groups of the switches below.
     */
    public static final int[] smallTypes = {0, 1, 2, 3};
    public static final int[] mediumTypes = {10, 11, 12};
    public static final int[] largeTypes = {20, 21};
    public static final int[] blackHoleTypes = {40};
    /**
     * Per-group counts, read only while a planet is being constructed.
     */
    public static int smallCount;
    public static int mediumCount;
    public static int largeCount;
    public static int blackHoleCount;
    public final float mass;
    public final int type;
    public final float radius;
    public final float outerRadius;
    public final float haloRadius;
    public final int imageResId;
    /**
     * Not final, unlike the derived values. It starts from its group's count.
     */
    public int initialCount;
    public Sprite scene;
    /**
     * mass times 40, so heavier types reach further.
     */
    public final float gravityRange;
    public final float offsetX;
    public final float offsetY;
    public final boolean hasVariant;
    public final int variant;
    public final boolean visible;
    public final boolean rotating;
    public final boolean hidden;
    /**
     * Result of the library's boundsRadius for this planet's mass and outer radius.
     */
    public final float boundsRadius;

    PlanetType(PlanetBuilder builder) {
        // The byte argument has no effect. All the work happens in the private constructor.
        this(builder, (byte) 0);
    }

    private PlanetType(PlanetBuilder builder, byte unused) {
        this.type = builder.type;
        // Types in one size group share a radius. Any type outside the four groups gets 0.
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 3:
                this.radius = 72.0f;
                break;
            case 10:
            case 11:
            case 12:
                this.radius = 100.0f;
                break;
            case 20:
            case 21:
                this.radius = 128.0f;
                break;
            case 40:
                this.radius = 170.0f;
                break;
            default:
                this.radius = 0.0f;
                break;
        }
        // Example: type 10 has radius 100, which gives outerRadius 120 and haloRadius 300. An
        // unknown type gets 0 for all three.
        this.outerRadius = this.radius * 1.2f;
        this.haloRadius = this.radius * 3.0f;
        // Mass rises with the type code within each group. It feeds both gravityRange and
        // boundsRadius.
        switch (this.type) {
            case 0:
                this.mass = 7.0f;
                break;
            case 1:
                this.mass = 8.0f;
                break;
            case 2:
                this.mass = 9.0f;
                break;
            case 3:
                this.mass = 11.0f;
                break;
            case 10:
                this.mass = 13.0f;
                break;
            case 11:
                this.mass = 15.0f;
                break;
            case 12:
                this.mass = 17.0f;
                break;
            case 20:
                this.mass = 30.0f;
                break;
            case 21:
                this.mass = 35.0f;
                break;
            case 40:
                this.mass = 100.0f;
                break;
            default:
                this.mass = 0.0f;
                break;
        }
        this.offsetX = builder.x;
        this.offsetY = builder.y;
        // Example: type 3 has mass 11, so gravityRange is 440. An unknown type gets 0.
        this.gravityRange = this.mass * 40.0f;
        // The image is chosen from ScreenResources.highDensity at construction. Changing that flag
        // later does not update planets already built.
        if (ScreenResources.highDensity) {
            switch (this.type) {
                case 0:
                    this.imageResId = R.drawable.h_planet1_0;
                    break;
                case 1:
                    this.imageResId = R.drawable.h_planet1_1;
                    break;
                case 2:
                    this.imageResId = R.drawable.h_planet1_2;
                    break;
                case 3:
                    this.imageResId = R.drawable.h_planet1_3;
                    break;
                case 10:
                    this.imageResId = R.drawable.h_planet2_0;
                    break;
                case 11:
                    this.imageResId = R.drawable.h_planet2_1;
                    break;
                case 12:
                    this.imageResId = R.drawable.h_planet2_2;
                    break;
                case 20:
                    this.imageResId = R.drawable.h_planet3_0;
                    break;
                case 21:
                    this.imageResId = R.drawable.h_planet3_1;
                    break;
                case 40:
                    this.imageResId = R.drawable.h_blackhole1;
                    break;
                default:
                    // 0 means no image resource for an unknown type.
                    this.imageResId = 0;
                    break;
            }
        } else {
            switch (this.type) {
                case 0:
                    this.imageResId = R.drawable.m_planet1_0;
                    break;
                case 1:
                    this.imageResId = R.drawable.m_planet1_1;
                    break;
                case 2:
                    this.imageResId = R.drawable.m_planet1_2;
                    break;
                case 3:
                    this.imageResId = R.drawable.m_planet1_3;
                    break;
                case 10:
                    this.imageResId = R.drawable.m_planet2_0;
                    break;
                case 11:
                    this.imageResId = R.drawable.m_planet2_1;
                    break;
                case 12:
                    this.imageResId = R.drawable.m_planet2_2;
                    break;
                case 20:
                    this.imageResId = R.drawable.m_planet3_0;
                    break;
                case 21:
                    this.imageResId = R.drawable.m_planet3_1;
                    break;
                case 40:
                    this.imageResId = R.drawable.m_blackhole1;
                    break;
                default:
                    this.imageResId = 0;
                    break;
            }
        }
        // Copies the group's count at this moment. Later setCounts calls do not change it.
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 3:
                this.initialCount = smallCount;
                break;
            case 10:
            case 11:
            case 12:
                this.initialCount = mediumCount;
                break;
            case 20:
            case 21:
                this.initialCount = largeCount;
                break;
            case 40:
                this.initialCount = blackHoleCount;
                break;
            default:
                this.initialCount = 0;
                break;
        }
        this.hasVariant = builder.hasVariant;
        this.variant = builder.variant;
        this.visible = builder.visible;
        this.rotating = builder.rotating;
        this.hidden = builder.hidden;
        // Computed last because it reads mass and outerRadius, which are both assigned above.
        this.boundsRadius = MathUtils.boundsRadius(this.mass, this.outerRadius);
    }

    /**
     * Affects only planets constructed after this call.
     */
    public static void setCounts(int small, int medium, int large, int blackHole) {
        smallCount = small;
        mediumCount = medium;
        largeCount = large;
        blackHoleCount = blackHole;
    }

    /**
     * Returns a new array per call: normal and occupied icons for each known planet type, a single
     * icon for type 40, and null for unknown types. Callers therefore need a null check before
     * indexing.
     */
    public static int[] getMenuIcons(int planetType) {
        switch (planetType) {
            case 0:
                if (ScreenResources.highDensity) {
                    return new int[]{R.drawable.h_menu_map_icon_planet1_0, R.drawable.h_menu_map_icon_planet1_0_occupied};
                }
                return new int[]{R.drawable.m_menu_map_icon_planet1_0, R.drawable.m_menu_map_icon_planet1_0_occupied};
            case 1:
                if (ScreenResources.highDensity) {
                    return new int[]{R.drawable.h_menu_map_icon_planet1_1, R.drawable.h_menu_map_icon_planet1_1_occupied};
                }
                return new int[]{R.drawable.m_menu_map_icon_planet1_1, R.drawable.m_menu_map_icon_planet1_1_occupied};
            case 2:
                if (ScreenResources.highDensity) {
                    return new int[]{R.drawable.h_menu_map_icon_planet1_2, R.drawable.h_menu_map_icon_planet1_2_occupied};
                }
                return new int[]{R.drawable.m_menu_map_icon_planet1_2, R.drawable.m_menu_map_icon_planet1_2_occupied};
            case 3:
                if (ScreenResources.highDensity) {
                    return new int[]{R.drawable.h_menu_map_icon_planet1_3, R.drawable.h_menu_map_icon_planet1_3_occupied};
                }
                return new int[]{R.drawable.m_menu_map_icon_planet1_3, R.drawable.m_menu_map_icon_planet1_3_occupied};
            case 10:
                if (ScreenResources.highDensity) {
                    return new int[]{R.drawable.h_menu_map_icon_planet2_0, R.drawable.h_menu_map_icon_planet2_0_occupied};
                }
                return new int[]{R.drawable.m_menu_map_icon_planet2_0, R.drawable.m_menu_map_icon_planet2_0_occupied};
            case 11:
                if (ScreenResources.highDensity) {
                    return new int[]{R.drawable.h_menu_map_icon_planet2_1, R.drawable.h_menu_map_icon_planet2_1_occupied};
                }
                return new int[]{R.drawable.m_menu_map_icon_planet2_1, R.drawable.m_menu_map_icon_planet2_1_occupied};
            case 12:
                if (ScreenResources.highDensity) {
                    return new int[]{R.drawable.h_menu_map_icon_planet2_2, R.drawable.h_menu_map_icon_planet2_2_occupied};
                }
                return new int[]{R.drawable.m_menu_map_icon_planet2_2, R.drawable.m_menu_map_icon_planet2_2_occupied};
            case 20:
                if (ScreenResources.highDensity) {
                    return new int[]{R.drawable.h_menu_map_icon_planet3_0, R.drawable.h_menu_map_icon_planet3_0_occupied};
                }
                return new int[]{R.drawable.m_menu_map_icon_planet3_0, R.drawable.m_menu_map_icon_planet3_0_occupied};
            case 21:
                if (ScreenResources.highDensity) {
                    return new int[]{R.drawable.h_menu_map_icon_planet3_1, R.drawable.h_menu_map_icon_planet3_1_occupied};
                }
                return new int[]{R.drawable.m_menu_map_icon_planet3_1, R.drawable.m_menu_map_icon_planet3_1_occupied};
            case 40:
                if (ScreenResources.highDensity) {
                    return new int[]{R.drawable.h_menu_map_icon_wormhole};
                }
                return new int[]{R.drawable.m_menu_map_icon_wormhole};
            default:
                return null;
        }
    }

    /**
     * All small types share the planet1_0 icons, and medium and large types share planet2_0.
     * Arrays hold normal, occupied and current; type 40 has only normal and current. An unknown
     * type still returns a point, but with null drawable ids and zero offset.
     */
    public static PathPoint buildMapIcon(int planetType) {
        int[] spriteResIds;
        float x;
        float y;
        switch (planetType) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (ScreenResources.highDensity) {
                    spriteResIds = new int[]{R.drawable.h_map_icon_planet1_0, R.drawable.h_map_icon_planet1_0_occupied, R.drawable.h_map_icon_planet1_0_current};
                } else {
                    spriteResIds = new int[]{R.drawable.m_map_icon_planet1_0, R.drawable.m_map_icon_planet1_0_occupied, R.drawable.m_map_icon_planet1_0_current};
                }
                // Every known type uses the same offset, 10 multiplied by SpriteSnapshot.scale.
                // Example: scale 1.5 gives 15 on both axes.
                x = SpriteSnapshot.scale * 10.0f;
                y = SpriteSnapshot.scale * 10.0f;
                break;
            case 10:
            case 11:
            case 12:
            case 20:
            case 21:
                if (ScreenResources.highDensity) {
                    spriteResIds = new int[]{R.drawable.h_map_icon_planet2_0, R.drawable.h_map_icon_planet2_0_occupied, R.drawable.h_map_icon_planet2_0_current};
                } else {
                    spriteResIds = new int[]{R.drawable.m_map_icon_planet2_0, R.drawable.m_map_icon_planet2_0_occupied, R.drawable.m_map_icon_planet2_0_current};
                }
                x = SpriteSnapshot.scale * 10.0f;
                y = SpriteSnapshot.scale * 10.0f;
                break;
            case 40:
                if (ScreenResources.highDensity) {
                    spriteResIds = new int[]{R.drawable.h_map_icon_wormhole, R.drawable.h_map_icon_wormhole_current};
                } else {
                    spriteResIds = new int[]{R.drawable.m_map_icon_wormhole, R.drawable.m_map_icon_wormhole_current};
                }
                x = SpriteSnapshot.scale * 10.0f;
                y = SpriteSnapshot.scale * 10.0f;
                break;
            default:
                spriteResIds = null;
                x = 0.0f;
                y = 0.0f;
                break;
        }
        // A new PathPoint and a new array are made on each call, so changing one returned point
        // does not affect another.
        PathPoint point = new PathPoint();
        point.offsetX = x;
        point.offsetY = y;
        point.drawableIds = spriteResIds;
        return point;
    }
}
