package com.qualevo.android.library2.util;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Angles are float degrees, 0 along +x and counter-clockwise, kept in [0, 360).
 */
public final class MathUtil {
    /**
     * Largest difference, in degrees, that anglesClose accepts.
     */
    private static final float CLOSE_ANGLE = 45.0f;

    private MathUtil() {
    }

    public static float angleOf(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y, x));
        if (angle < 0.0f) {
            angle += 360.0f;
        }
        // A tiny negative angle rounds up to exactly 360.
        return angle >= 360.0f ? 0.0f : angle;
    }

    public static void fromAngle(float degrees, float length, PointF out) {
        double radians = Math.toRadians(degrees);
        out.x = (float) Math.cos(radians) * length;
        out.y = (float) Math.sin(radians) * length;
    }

    public static void pointOnCircle(float degrees, float radius, float centerX, float centerY, PointF out) {
        fromAngle(degrees, radius, out);
        out.x += centerX;
        out.y += centerY;
    }

    public static float length(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float magnitude(PointF vector) {
        return length(vector.x, vector.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return length(x2 - x1, y2 - y1);
    }

    /**
     * The unsigned shortest turn between two angles, in [0, 180].
     */
    public static float angleDifference(float a, float b) {
        float difference = Math.abs(a - b) % 360.0f;
        return difference > 180.0f ? 360.0f - difference : difference;
    }

    /**
     * a - b as the shortest turn, in (-180, 180]; positive when a lies counter-clockwise of b.
     */
    public static float signedAngleDifference(float a, float b) {
        float difference = (a - b) % 360.0f;
        if (difference > 180.0f) {
            difference -= 360.0f;
        } else if (difference <= -180.0f) {
            difference += 360.0f;
        }
        return difference;
    }

    public static boolean anglesClose(float a, float b) {
        return angleDifference(a, b) < CLOSE_ANGLE;
    }

    public static void squareAround(float x, float y, float half, RectF out) {
        out.set(x - half, y - half, x + half, y + half);
    }

    /**
     * True when the two vectors point less than 90 degrees apart.
     */
    public static boolean sameDirection(float x1, float y1, float x2, float y2) {
        return x1 * x2 + y1 * y2 > 0.0f;
    }

    /**
     * Corners of a box around the origin facing degrees: the front pair at degrees plus and minus
     * spread, the back pair opposite, each radius out and all moved offset along the heading. Left
     * is counter-clockwise of the heading, so topLeft and bottomRight mirror each other.
     */
    public static void rotatedCorners(float radius, float degrees, float spread, float offset,
            PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        fromAngle(degrees + spread, radius, topLeft);
        fromAngle(degrees - spread, radius, topRight);
        fromAngle(degrees + 180.0f - spread, radius, bottomLeft);
        fromAngle(degrees + 180.0f + spread, radius, bottomRight);
        double radians = Math.toRadians(degrees);
        float shiftX = (float) Math.cos(radians) * offset;
        float shiftY = (float) Math.sin(radians) * offset;
        topLeft.offset(shiftX, shiftY);
        topRight.offset(shiftX, shiftY);
        bottomLeft.offset(shiftX, shiftY);
        bottomRight.offset(shiftX, shiftY);
    }
}
