package com.qualevo.android.galataxi;

/**
 * An offset pair with an array of drawable ids. drawableIds stays null until assigned.
 */
public final class PathPoint {
	public float offsetX;
	public float offsetY;

	public int[] drawableIds;
}
