package com.qualevo.android.galataxi;

import android.graphics.PointF;

import com.qualevo.android.library2.game.Sprite;
import com.qualevo.android.library2.game.SpriteSnapshot;
import com.qualevo.android.library2.math.Angles;

public class SteeringController {
	protected final Sprite refuelGlow;

	public final SpriteSnapshot entity;

	public PointF velocity;

	public PointF tempVector;

	private final float turnRate;

	public boolean thrusting;

    public SteeringController(final MoverBuilder builder) {
        this.entity = builder.entity;
        this.velocity = new PointF();
        this.tempVector = new PointF();

        this.turnRate = builder.turnRate;
        this.refuelGlow = builder.refuelGlow;
    }

	/**
	 * Turns entity.rotation toward toAngle by at most turnRate * elapsedMillis per call. A
	 * targetAngle of -1 means the target was reached.
	 */
	public final void rotateTowards(final float toAngle, final float elapsedMillis) {
		// signed difference between the target and the current angle
		float delta = Angles.shortestDelta(toAngle, this.entity.rotation);

		// take the shorter way round
		float adjustedDelta = Math.abs(delta);
		// Takes the shorter way: a delta of 270 becomes -90, a turn of 90 the other way.
		if (adjustedDelta > 180.0f) {
			adjustedDelta = 360.0f - adjustedDelta;
			if (delta < 0.0f) {
				delta += 360.0f;
			} else {
				delta -= 360.0f;
			}
		}

		// Example: the default rate 0.55 over a 16 ms frame allows 8.8 degrees per call.
		final float effectiveTurnRate = this.turnRate * elapsedMillis;

		if (adjustedDelta < effectiveTurnRate) {
			// set as complete
			this.entity.rotation = toAngle;
            // -1 marks that no turn is pending.
            this.entity.targetAngle = -1.0f;
		} else {
            this.entity.targetAngle = toAngle;

			// turn as much as possible (but can't overshoot)
			final float added = delta < 0.0f ? -effectiveTurnRate : effectiveTurnRate;
			this.entity.rotation += added;
		}
	}
}
