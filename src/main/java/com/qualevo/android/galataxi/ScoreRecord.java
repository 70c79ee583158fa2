package com.qualevo.android.galataxi;

public class ScoreRecord {
	public int scoreMoney;
	public short scoreStars;
	public short level;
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
	
	public final void copyFrom(ScoreRecord proxy) {
		this.scoreMoney = proxy.scoreMoney;
		this.scoreStars = proxy.scoreStars;
		this.level = proxy.level;
		this.achievedAt = proxy.achievedAt;
		this.uploaded = proxy.uploaded;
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
