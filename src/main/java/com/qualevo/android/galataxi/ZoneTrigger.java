package com.qualevo.android.galataxi;

/**
 * A hint shown once, through MessageSink, when the taxi is within maxDistance of the centre of
 * planet node while carrying a passenger or not, as withPassenger says.
 */
public final class ZoneTrigger {
	public boolean withPassenger;
	public int node;
	public float maxDistance;
	public String message;
}
