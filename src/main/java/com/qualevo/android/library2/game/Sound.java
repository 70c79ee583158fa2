package com.qualevo.android.library2.game;

import android.content.res.AssetFileDescriptor;

public final class Sound {

	public AssetFileDescriptor fileDescriptor;
	public float volume;
	public float rate;
	public float startOffset;
	public int delayFrames;
	protected final int maxStreams;
	public final int loopCount;
	public int streamId;
	public int position;
	public int playCount;
	public boolean autoPlay;
	public boolean paused;
	public boolean loaded;
	public boolean playing;

	/**
	 * maxStreams and loopCount are fixed once built. Playback state starts cleared, with streamId
	 * -1 and position 0.
	 */
	Sound(SoundBuilder builder) {
		this.fileDescriptor = builder.fileDescriptor;
		this.maxStreams = builder.maxStreams;
		this.volume = builder.volume;
		this.rate = builder.rate;
		this.startOffset = builder.startOffset;
		this.delayFrames = builder.delayFrames;
		this.playCount = 0;
		this.playing = false;
		this.paused = false;
		this.loaded = false;
		this.autoPlay = builder.autoPlay;
		this.loopCount = builder.loopCount;
		this.position = 0;
		this.streamId = -1;
	}
}
