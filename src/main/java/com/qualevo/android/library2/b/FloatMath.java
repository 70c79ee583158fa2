package com.qualevo.android.library2.b;

public final class FloatMath {

	/**
	 * Absolute value of a float.
	 */
	public static float abs(float x) {
		// -0.0f is not below zero, so it is returned as is.
		return x < 0 ? -x : x;
	}

	/**
	 * Maximum of float values.
	 */
	public static float max(float a, float b) {
		return a < b ? b : a;
	}
}
