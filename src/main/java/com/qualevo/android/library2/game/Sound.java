/*
 * Holds one sound's asset, volume, rate, fade step, frame delay and looping flag, all copied from
 * a SoundBuilder. Next to these are public, mutable playback fields: stream and sound ids, frames
 * waited, and started and change flags. Only maxStreams and priority are final.
 */
package com.qualevo.android.library2.game;

import android.content.res.AssetFileDescriptor;

public final class Sound {

	public AssetFileDescriptor fileDescriptor;
	public float volume;
	public float rate;
	public float fadeStep;
	public int delayFrames;
	protected final int maxStreams;
	public final int priority;
	public int streamId;
	public int soundId;
	public int framesWaited;
	public boolean looping;
	public boolean volumeChanged;
	public boolean started;
	public boolean rateChanged;

	/**
	 * maxStreams and priority are fixed once built. Playback state starts cleared, with streamId
	 * -1 and soundId 0.
	 */
	Sound(SoundBuilder builder) {
		this.fileDescriptor = builder.fileDescriptor;
		this.maxStreams = builder.maxStreams;
		this.volume = builder.volume;
		this.rate = builder.rate;
		this.fadeStep = builder.fadeStep;
		this.delayFrames = builder.delayFrames;
		this.framesWaited = 0;
		this.rateChanged = false;
		this.volumeChanged = false;
		this.started = false;
		this.looping = builder.looping;
		this.priority = builder.priority;
		this.soundId = 0;
		this.streamId = -1;
	}
}
