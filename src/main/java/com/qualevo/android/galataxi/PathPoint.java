package com.qualevo.android.galataxi;

/**
 * An offset pair with an index array. indices stays null until assigned.
 */
public final class PathPoint {
	public float offsetX;
	public float offsetY;

	public int[] indices;
}
