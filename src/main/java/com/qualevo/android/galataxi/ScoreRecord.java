/*
 * Holds one score result, with methods to clear it, copy it from another record and fill it from
 * short values; ScoreTable extends it.
 */
package com.qualevo.android.galataxi;

public class ScoreRecord {
	public int scoreMoney;
	public short scoreStars;
	public short level;
	/**
	 * Null after reset.
	 */
	public String achievedAt;
	public boolean uploaded;
	
	/**
	 * Leaves level unchanged.
	 */
	public void reset() {
		this.scoreMoney = 0;
		this.scoreStars = 0;
		this.achievedAt = null;
		this.uploaded = false;
	}
	
	/**
	 * Copies level too, which reset keeps; achievedAt is shared by reference.
	 */
	public final void copyFrom(ScoreRecord source) {
		this.scoreMoney = source.scoreMoney;
		this.scoreStars = source.scoreStars;
		this.level = source.level;
		this.achievedAt = source.achievedAt;
		this.uploaded = source.uploaded;
	}
	
	/**
	 * The short values are widened to int; uploaded is true only for values above 0.
	 */
	public final void set(final short level, final short scoreMoney, final short scoreStars, final String achievedAt, final short uploaded) {
		this.level = level;
		this.scoreMoney = scoreMoney;
		this.scoreStars = scoreStars;
		this.achievedAt = achievedAt;
		this.uploaded = uploaded > 0;
	}
}
