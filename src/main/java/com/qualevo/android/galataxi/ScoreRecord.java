package com.qualevo.android.galataxi;

public class ScoreRecord {
	public int duration;
	public short level;
	public short kind;
	public String label;
	public boolean enabled;
	
	/**
	 * Leaves kind unchanged.
	 */
	public void reset() {
		this.duration = 0;
		this.level = 0;
		this.label = null;
		this.enabled = false;
	}
	
	public final void copyFrom(ScoreRecord proxy) {
		this.duration = proxy.duration;
		this.level = proxy.level;
		this.kind = proxy.kind;
		this.label = proxy.label;
		this.enabled = proxy.enabled;
	}
	
	/**
	 * The short values are widened to int; enabled is true only for values above 0.
	 */
	public final void set(final short mode, final short duration, final short level, final String name, final short enabled) {
		this.kind = mode;
		this.duration = duration;
		this.level = level;
		this.label = name;
		this.enabled = enabled > 0;
	}
}
