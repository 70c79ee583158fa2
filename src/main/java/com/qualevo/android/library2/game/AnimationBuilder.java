/*
 * Collects settings for a Sprite through chained setters, each returning this. setFrames and
 * setCurve both set configured and choose the animation type, 0 for frames and 1 for a curve. Both
 * also overwrite the shared wrapDelay, so the later call wins. Scale starts at 1 and every other
 * field at the Java default.
 */
package com.qualevo.android.library2.game;

public class AnimationBuilder {

	boolean configured;
	int type;
	int frameCount;
	int startIndex;
	long frameDelay;
	long wrapDelay;
	boolean reversed;
	long duration;
	float startValue;
	float endValue;
	int width;
	int height;
	float offsetX;
	float offsetY;
	float scale;
	boolean looping;

	public AnimationBuilder() {
		super();
		this.scale = 1.0f;
	}

	public final AnimationBuilder setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public final AnimationBuilder setLooping() {
		this.looping = true;
		return this;
	}

	public final AnimationBuilder setScale(float scale) {
		this.scale = scale;
		return this;
	}

	public final AnimationBuilder setCurve(float from, float to) {
		this.type = 1;
		this.configured = true;
		this.startValue = from;
		this.endValue = to;
		// Fixed period of 500 time units, which no setter changes.
		this.duration = 500L;
		this.wrapDelay = 0L;
		return this;
	}

	public final AnimationBuilder setReversed() {
		this.reversed = true;
		return this;
	}

	public final AnimationBuilder setOffset(float x, float y) {
		this.offsetX = x;
		this.offsetY = y;
		return this;
	}

	public final AnimationBuilder setFrames(int frameCount) {
		this.type = 0;
		this.configured = true;
		this.startIndex = 0;
		this.frameCount = frameCount;
		this.frameDelay = 30L;
		this.wrapDelay = 200L;
		return this;
	}

}
