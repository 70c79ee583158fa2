package com.qualevo.android.library2.game;

import android.content.res.AssetFileDescriptor;

public final class SoundBuilder {

	AssetFileDescriptor fileDescriptor;
	final int maxStreams;
	float volume;
	float rate;
	float fadeStep;
	int delayFrames;
	boolean looping;
	int priority;

	/**
	 * Defaults: rate 1, priority 1, no fade step or delay, 2 streams; maxStreams has no setter.
	 */
	public SoundBuilder(AssetFileDescriptor fileDescriptor, float volume) {
		this.fadeStep = 0.0f;
		this.delayFrames = 0;
		this.rate = 1.0f;
		this.priority = 1;
		this.fileDescriptor = fileDescriptor;
		this.maxStreams = 2;
		this.volume = volume;
	}

	public final SoundBuilder enableLooping() {
		this.looping = true;
		return this;
	}

	public final SoundBuilder resetRate() {
		this.rate = 1.0f;
		return this;
	}

	public final SoundBuilder setHighPriority() {
		// Sets a fixed priority of 10; no other priority can be chosen.
		this.priority = 10;
		return this;
	}

	/**
	 * Each call returns a new Sound with the current settings, so the builder can be reused.
	 */
	public final Sound build() {
		return new Sound(this);
	}
}
