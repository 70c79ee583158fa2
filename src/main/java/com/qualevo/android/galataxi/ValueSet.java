package com.qualevo.android.galataxi;

/**
 * Five int fields with no behaviour; all start at 0.
 */
public final class ValueSet {
	public int first;
	public int second;
	public int third;
	public int fourth;
	public int fifth;
}
