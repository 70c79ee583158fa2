package com.qualevo.android.galataxi;

/**
 * The taxi's size in world units. Its corners lie 8 to each side of the heading axis and 24
 * ahead of and behind the centre.
 */
public final class TaxiMetrics {
	/** Distance from the centre to each corner. */
	public static final float cornerRadius = (float) Math.sqrt(8.0 * 8.0 + 24.0 * 24.0);
	/** Angle between the heading axis and each corner, in degrees. */
	public static final float cornerSpread = (float) Math.toDegrees(Math.atan2(8.0, 24.0));
	/** The corners are centred on the taxi. */
	public static final float cornerOffset = 0.0f;
	/**
	 * Half the side of the square around the taxi in which moons are tested. It covers a corner
	 * (about 25) plus the default moon radius of 17.
	 */
	public static final float searchSize = 50.0f;
}
