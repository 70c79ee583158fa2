/*
 * Holds a drawable quad's position, anchor and draw state, and animates it in one of two ways set
 * by the builder. Type 0 steps frameIndex through frameCount frames on a timer; type 1 sets
 * drawScale from an easing curve over a repeating period. Callers pass the current time to update,
 * and setBaseTime restarts the timing. copyStateFrom copies only the per-frame draw state, which
 * SpriteGroup uses to fill its snapshots.
 */
package com.qualevo.android.library2.game;

import android.graphics.PointF;

import com.qualevo.android.library2.b.YoyoEasing;

public class Sprite {

	protected float positionX;
	protected float positionY;
	protected float anchorX;
	protected float anchorY;
	public float timeScale;
	public long duration;
	public float alpha;
	public float rotation;
	public float width;
	public float height;
	public int quadWidth;
	public int quadHeight;
	public float halfWidth;
	public float halfHeight;
	public float pivotX;
	public float pivotY;
	public boolean shown;
	public float drawScale;
	public float progress;
	protected int frameIndex;
	public final boolean looping;
	public final boolean visible;
	protected final boolean reverseOnEnd;
	protected final int animationType;
	protected final float curveStart;
	protected final float curveEnd;
	protected final int startFrame;
	protected final int endFrame;
	protected final long period;
	protected final long frameInterval;
	protected final int frameCount;
	protected final long loopDelay;
	private long nextFrameTime;
	protected YoyoEasing curve;
	private long baseTime;
	public boolean paused;

	/**
	 * Copies the other sprite's settings and state, but timing restarts: nextFrameTime is 0 and
	 * baseTime and paused keep their defaults. A type 1 copy gets its own curve object instead of
	 * sharing one.
	 */
	public Sprite(Sprite sprite) {
		this.positionX = sprite.positionX;
		this.positionY = sprite.positionY;
		this.anchorX = sprite.anchorX;
		this.anchorY = sprite.anchorY;
		this.timeScale = sprite.timeScale;
		this.duration = sprite.duration;
		this.alpha = sprite.alpha;
		this.rotation = sprite.rotation;
		this.width = sprite.width;
		this.height = sprite.height;
		this.quadWidth = sprite.quadWidth;
		this.quadHeight = sprite.quadHeight;
		this.halfWidth = sprite.halfWidth;
		this.halfHeight = sprite.halfHeight;
		this.pivotX = sprite.pivotX;
		this.pivotY = sprite.pivotY;
		this.shown = sprite.shown;
		this.drawScale = sprite.drawScale;
		this.progress = sprite.progress;
		this.frameIndex = sprite.frameIndex;
		this.looping = sprite.looping;
		this.visible = sprite.visible;
		this.reverseOnEnd = sprite.reverseOnEnd;
		this.curveStart = sprite.curveStart;
		this.curveEnd = sprite.curveEnd;
		this.startFrame = sprite.startFrame;
		this.endFrame = sprite.endFrame;
		this.period = sprite.period;
		this.frameInterval = sprite.frameInterval;
		this.frameCount = this.endFrame - this.startFrame;
		this.loopDelay = sprite.loopDelay;
		this.nextFrameTime = 0L;
		this.animationType = sprite.animationType;
		if (this.animationType == 1) {
			this.curve = new YoyoEasing();
			this.curve.init(this.period, this.curveStart, this.curveEnd);
		}
	}

	/**
	 * frameCount is endFrame minus startFrame; after setFrames(6) that is 6 - 0 = 6.
	 */
	public Sprite(AnimationBuilder builder) {
		this.drawScale = builder.scale;
		this.looping = builder.reversed;
		this.alpha = -1.0f;
		this.visible = builder.looping;
		this.reverseOnEnd = builder.configured;
		this.animationType = builder.type;
		this.startFrame = builder.startIndex;
		this.endFrame = builder.frameCount;
		this.period = builder.duration;
		this.curveStart = builder.startValue;
		this.curveEnd = builder.endValue;
		this.frameInterval = builder.frameDelay;
		this.frameCount = this.endFrame - this.startFrame;
		this.loopDelay = builder.wrapDelay;
		this.nextFrameTime = 0L;
		this.width = builder.offsetX;
		this.height = builder.offsetY;
		this.quadWidth = builder.width;
		this.quadHeight = builder.height;
		// Integer division before widening: a quadWidth of 5 gives pivotX 2.0, while a width of
		// 5 gives halfWidth 2.5.
		this.pivotX = this.quadWidth / 2;
		this.pivotY = this.quadHeight / 2;
		this.halfWidth = this.width / 2.0f;
		this.halfHeight = this.height / 2.0f;
		if (this.animationType == 1) {
			this.curve = new YoyoEasing();
			this.curve.init(this.period, this.curveStart, this.curveEnd);
		}
	}

	public final void setAnchor(float x, float y) {
		this.anchorX = x;
		this.anchorY = y;
	}

	public final void setFrame(int index) {
		this.frameIndex = index < 0 ? 0 : index;
	}

	public final void update(long time) {
		if (this.animationType == 0) {
			// The first update after construction or setBaseTime only schedules the first step.
			// With frameInterval 30 and time 1000, nothing moves until a time above 1030.
			if (this.nextFrameTime == 0) {
				this.nextFrameTime = frameInterval + time;
			} else {
				// paused stops only type 0 stepping, and only after that first scheduling call.
				if (this.paused) return;
				if (time > this.nextFrameTime) {
					if (!this.shown) {
						this.shown = true;
					}
					this.nextFrameTime = frameInterval + time;
					this.frameIndex++;
					// Worked example with setFrames(4): indices go 0, 1, 2, 3, and the step that
					// reaches 4 resets to 0, hides the sprite and delays the next step by
					// loopDelay, 200 more. That next step shows it again at index 1.
					if (this.frameIndex == this.frameCount) {
						this.frameIndex = 0;
						this.nextFrameTime += this.loopDelay;
						this.shown = false;
					}
				}
			}
		} else if (this.animationType == 1) {
			// Time since baseTime wraps into the period: with baseTime 1000, period 500 and time
			// 1730, elapsed is 230. period must be nonzero here; setCurve sets 500.
			long elapsed = (time - this.baseTime) % this.period;
			this.drawScale = this.curve.getValue(elapsed);
		}
	}

	public final void setAnchor(PointF point) {
		this.anchorX = point.x;
		this.anchorY = point.y;
	}

	/**
	 * Position and all timing fields stay untouched; only what changes per frame is copied.
	 */
	public final void copyStateFrom(Sprite sprite) {
		this.shown = sprite.shown;
		this.alpha = sprite.alpha;
		this.rotation = sprite.rotation;
		this.drawScale = sprite.drawScale;
		this.progress = sprite.progress;
		this.frameIndex = sprite.frameIndex;
		this.setAnchor(sprite.anchorX, sprite.anchorY);
	}

	public final void setPosition(float x, float y) {
		this.positionX = x;
		this.positionY = y;
	}

	/**
	 * Restarts both modes: type 1 measures from this time, and type 0 reschedules on the following
	 * update.
	 */
	public final void setBaseTime(long time) {
		this.baseTime = time;
		this.nextFrameTime = 0L;
	}

	public final void setPosition(PointF point) {
		this.positionX = point.x;
		this.positionY = point.y;
	}

	public final void translate(float x, float y) {
		this.positionX += x;
		this.positionY += y;
	}

	public final float getAnchorX() {
		return this.anchorX;
	}

	public final float getAnchorY() {
		return this.anchorY;
	}

	public final float getPositionX() {
		return this.positionX;
	}

	public final float getPositionY() {
		return this.positionY;
	}

}
