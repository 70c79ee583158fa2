package com.qualevo.android.library2.game;

import android.content.res.AssetFileDescriptor;

public final class SoundBuilder {

	AssetFileDescriptor fileDescriptor;
	final int maxStreams;
	float volume;
	float rate;
	float startOffset;
	int delayFrames;
	boolean autoPlay;
	int loopCount;

	/**
	 * Defaults: rate 1, loop count 1, no offset or delay, 2 streams; maxStreams has no setter.
	 */
	public SoundBuilder(AssetFileDescriptor fileDescriptor, float volume) {
		this.startOffset = 0.0f;
		this.delayFrames = 0;
		this.rate = 1.0f;
		this.loopCount = 1;
		this.fileDescriptor = fileDescriptor;
		this.maxStreams = 2;
		this.volume = volume;
	}

	public final SoundBuilder enableAutoPlay() {
		this.autoPlay = true;
		return this;
	}

	public final SoundBuilder resetRate() {
		this.rate = 1.0f;
		return this;
	}

	public final SoundBuilder setLooping() {
		// Sets a fixed count of 10; no other count can be chosen.
		this.loopCount = 10;
		return this;
	}

	/**
	 * Each call returns a new Sound with the current settings, so the builder can be reused.
	 */
	public final Sound build() {
		return new Sound(this);
	}
}
