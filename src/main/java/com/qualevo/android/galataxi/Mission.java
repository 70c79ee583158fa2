/*
 * Fixed record of a mission: a time limit and an ordered array of stops, each built as an Action
 * from a MissionBuilder's current entries.
 */
package com.qualevo.android.galataxi;

public final class Mission {
	public final long timeLimit;
	public final int stopCount;
	public final Action[] stops;
	
	public Mission(MissionBuilder data) {
		this.timeLimit = data.timeLimit;
		this.stopCount = data.count;
		this.stops = new Action[data.count];
		for(int i = 0; i < data.count; i++) {
			this.stops[i] = new Action(this, data.types[i], data.objectTypes[i], data.objectIndexes[i], data.viewDistances[i], data.viewDurations[i]);
		}
	}
	
	/**
	 * Gives 0 for a single stop, 2 when the first stop's kind is 2, and otherwise 1. The method
	 * reads stops[0], so it needs at least one stop.
	 */
	public static int difficulty(Mission mission) {
		if(mission.stopCount == 1) {
			return 0;
		}
		if(mission.stops[0].kind == 2) {
			return 2;
		}
		return 1;
	}
	
	public final int getLastTargetIndex() {
		// Target index of the final stop. That stop is the destination whenever the parser added
		// one.
		return this.stops[this.stopCount - 1].targetIndex;
	}
}
