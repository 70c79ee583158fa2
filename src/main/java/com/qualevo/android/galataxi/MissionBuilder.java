/*
 * Collects up to 16 mission stops in parallel arrays, with count marking how many are in use;
 * Mission reads only the first count entries. addDestination adds a stop with type 0 and only an
 * object index, while addComponent adds a full entry. Both ignore further calls once 16 entries
 * are stored and return this for chaining.
 */
package com.qualevo.android.galataxi;

public final class MissionBuilder {
	int count;
	/**
	 * Default limit that stays in place until resetWithTimeLimit is called.
	 */
	long timeLimit = 1000L;
	int[] types = new int[16];
	int[] objectIndexes = new int[16];
	int[] objectTypes = new int[16];
	float[] viewDistances = new float[16];
	int[] viewDurations = new int[16];

	public final MissionBuilder addDestination(int objectIndex) {
		if(this.count < 16) {
			this.types[this.count] = 0;
			this.objectTypes[this.count] = 0;
			this.objectIndexes[this.count] = objectIndex;
			this.viewDistances[this.count] = 0;
			this.viewDurations[this.count] = 0;
			this.count++;
		}
		return this;
	}

	public final MissionBuilder addComponent(int type, int objectType, int objectIndex, float viewDistance, int viewDuration) {
		if (this.count < 16) {
			this.types[this.count] = type;
			this.objectTypes[this.count] = objectType;
			this.objectIndexes[this.count] = objectIndex;
			this.viewDistances[this.count] = viewDistance;
			this.viewDurations[this.count] = viewDuration;
			this.count++;
		}
		return this;
	}

	public final void resetWithTimeLimit(long timeLimit) {
		// Old array contents remain, but everything past count is ignored.
		this.count = 0;
		this.timeLimit = timeLimit;
	}
}
