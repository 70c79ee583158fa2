package com.qualevo.android.galataxi;

/**
 * One stop of a customer's mission. kind 0 is a plain stop (the destination), 1 means stay within
 * range of the target for holdTime, 2 means fly one full circle around the target within range.
 */
public final class Action {
	public final int kind;
	/** 0 for a planet, 1 for a moon. */
	public final int targetType;
	/** Index of the planet or moon in the level. */
	public final int targetIndex;
	public final float range;
	/** Milliseconds. */
	public final int holdTime;

	public Action(Mission owner, int type, int objectType, int objectIndex, float viewDistance, int viewDuration) {
		this.kind = type;
		this.targetType = objectType;
		this.targetIndex = objectIndex;
		this.range = viewDistance;
		this.holdTime = viewDuration;
	}
}
