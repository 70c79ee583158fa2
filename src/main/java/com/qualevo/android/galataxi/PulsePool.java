/*
 * Animates a fixed set of pulse sprites reused in round-robin order. fire claims the next slot,
 * records its start time and shows it at frame 0 and scale 0.7. update, given the current time,
 * advances each shown pulse's frame and scale by the fraction of the duration that has passed,
 * then hides it once the duration has passed. reset hides all pulses.
 */
package com.qualevo.android.galataxi;

import android.graphics.PointF;

import com.qualevo.android.library2.game.SpriteSnapshot;

public final class PulsePool {
	private SpriteSnapshot[] entities;
    private long[] startTimes;

    private final int count;
    private final int steps;

    private final long durationMs;

    private int nextIndex;

	public PulsePool(final SpriteSnapshot[] entities, final long fadeOutMsDelay) {
		this.entities = entities;
		this.count = entities.length;
        this.startTimes = new long[entities.length];
        // 540L < 0L is false, so durationMs is always fadeOutMsDelay.
        this.durationMs = 540L < 0L ? Math.abs(540L) : fadeOutMsDelay;
        this.steps = 9;
	}

	public final void reset() {
		for (int i = 0; i < this.count; i++) {
            this.startTimes[i] = 0;
			this.entities[i].shown = false;
		}
	}

    public final void update(final long timeMs) {
		for (int i = 0; i < this.count; i++) {
            final long elapsed = timeMs - this.startTimes[i];

			// A time before the start gives a negative elapsed, which leaves that pulse untouched.
			if (this.entities[i].shown && elapsed >= 0) {
                if (elapsed >= 0 && elapsed <= this.durationMs) {
                    // advance through the animation frames
                    final float progress = (float) elapsed / this.durationMs;

                    // Example with a 540 ms duration: 270 ms elapsed gives progress 0.5, step
                    // round(4.5) = 5 and scale 1.4. At 540 ms, step 9 is clamped to 8 and the
                    // scale reaches 2.1.
                    final int step = Math.round(this.steps * progress);

                    // clamp to the last frame
                    this.entities[i].setFrame(step != this.steps ? step : step - 1);
                    this.entities[i].drawScale = progress * 1.4f + 0.7f;
                } else {
                    // no longer valid
                    this.entities[i].shown = false;
                }
			}
		}
	}

    public final void fire(final long timeMs, final PointF position) {
        // After the last slot, the index wraps and the oldest pulse restarts, even if it is still
        // shown.
        if (this.nextIndex >= this.count) {
            this.nextIndex = 0;
		}
        final SpriteSnapshot entity = this.entities[this.nextIndex];
        this.startTimes[this.nextIndex] = timeMs;

		// store origins
        entity.setFrame(0);
		entity.drawScale = 0.7f;
		entity.setPosition(position.x, position.y);

        // pulse is active
		entity.shown = true;

        this.nextIndex++;
	}
}
