/*
 * Fluent builder for the refuel glow sprite, entity snapshot and turn rate; each with-method sets
 * one field and returns this. turnRate stays 0 unless withDefaultTurnRate is called.
 */
package com.qualevo.android.galataxi;

import com.qualevo.android.library2.game.Sprite;
import com.qualevo.android.library2.game.SpriteSnapshot;

public class MoverBuilder {
    public final MoverBuilder withRefuelGlow(final Sprite refuelGlow) {
		this.refuelGlow = refuelGlow;
		return this;
	}

	public final MoverBuilder withEntity(final SpriteSnapshot entity) {
		this.entity = entity;
		return this;
	}

    public final MoverBuilder withDefaultTurnRate() {
		// default turn rate
		this.turnRate = 0.55f;
		return this;
	}

	Sprite refuelGlow;
	SpriteSnapshot entity;

	float turnRate;
}
