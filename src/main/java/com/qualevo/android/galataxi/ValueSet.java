package com.qualevo.android.galataxi;

/**
 * One planet of a level summary: its position, type and count of waiting passengers, plus an
 * unused fifth value. All start at 0.
 */
public final class ValueSet {
	public int x;
	public int y;
	public int type;
	public int passengerCount;
	public int fifth;
}
