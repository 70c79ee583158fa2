/*
 * Plays sound effects and looping background streams through a SoundPool. Game code queues effects
 * and sets volumes or rates, and update(), called once per frame, drains the effect queue, starts
 * streams, and applies pending rate, volume and fade changes. Per-sound state is read and changed
 * while holding that Sound's monitor. init() must supply the pool and audio manager before load(),
 * and load() must run before anything can play. setEnabled(false) turns most calls into no-ops.
 */
package com.qualevo.android.library2.game;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.qualevo.android.library2.util.IntQueue;

public abstract class BaseSoundManager {
    /**
     * Looping background sounds that update() starts and keeps playing; entry i plays with pool
     * priority i + 1, so later entries rank higher.
     */
    protected Sound[] streams;
    protected Sound[] effects;
    protected final int streamCount;
    protected final int effectCount;
    private IntQueue effectQueue;
    /**
     * Pool stream id of the last successful play of each effect, or 0 when none is active;
     * stopEffect() reads and clears it.
     */
    protected int[] effectStreamIds;
    protected SoundPool soundPool;
    protected AudioManager audioManager;
    /**
     * Set when pause() used autoPause(), so the next update() resumes the pool before playing
     * anything.
     */
    protected boolean paused;
    protected boolean enabled;
    /**
     * Lets load() put the sound files into the pool only once.
     */
    protected boolean loaded;

    public BaseSoundManager(Sound[] streams, Sound[] effects) {
        this.streams = streams;
        if (streams != null) {
            this.streamCount = streams.length;
        } else {
            this.streamCount = 0;
        }
        this.effects = effects;
        if (effects != null) {
            this.effectCount = effects.length;
            this.effectStreamIds = new int[effects.length];
        } else {
            this.effectCount = 0;
        }
        this.loaded = false;
        this.effectQueue = new IntQueue();
        this.enabled = true;
    }

    /**
     * Stopped streams get started = false, so the next update() starts them again; with volume 0
     * and volumeChanged set, they restart silent.
     */
    private void stopAllSounds() {
        if (this.enabled) {
            this.paused = false;
            if (this.streams != null) {
                for (int i = 0; i < this.streams.length; i++) {
                    Sound s = this.streams[i];
                    s.volume = 0.0f;
                    s.volumeChanged = true;
                    if (s.streamId != 0) {
                        this.soundPool.stop(s.streamId);
                        s.streamId = 0;
                        s.started = false;
                        s.framesWaited = 0;
                    }
                }
            }
            if (this.effects != null) {
                for (int i = 0; i < this.effectCount; i++) {
                    stopEffect(i);
                    Sound s = this.effects[i];
                    if (s.streamId != 0) {
                        s.streamId = 0;
                        s.started = false;
                    }
                }
            }
        }
    }

    public void update() {
        if (this.enabled) {
            if (this.paused) {
                this.paused = false;
                this.soundPool.autoResume();
            }
            // poll() yields -1 once the queue is empty, so this loop plays every effect queued
            // since the last update.
            int effectPosition = this.effectQueue.poll();
            while (effectPosition != -1) {
                Sound sound = this.effects[effectPosition];
                // Loop -1 repeats looping effects until stopped, 0 plays once, so a looping
                // effect queued again stops its earlier loop first. A failed play returns 0, so the
                // previous stream id is kept.
                if (sound.looping) {
                    stopEffect(effectPosition);
                }
                int streamId = this.soundPool.play(sound.soundId, sound.volume, sound.volume, 1, sound.looping ? -1 : 0, sound.rate);
                if (streamId != 0) {
                    this.effectStreamIds[effectPosition] = streamId;
                    sound.streamId = streamId;
                }
                effectPosition = this.effectQueue.poll();
            }
            if (this.streams != null) {
                for (int i = 0; i < this.streams.length; i++) {
                    Sound s = this.streams[i];
                    // Holding the sound's monitor stops other code that locks the same Sound from
                    // changing its fields partway through this update.
                    synchronized (s) {
                        if (!s.started) {
                            // A stream not yet started is played to loop forever (-1); a failed
                            // play returns 0, which leaves started false so the next update tries
                            // again.
                            s.streamId = this.soundPool.play(s.soundId, s.volume, s.volume, i + 1, -1, s.rate);
                            if (s.streamId != 0) {
                                s.started = true;
                            }
                        }
                        // Changes apply every delayFrames updates, or every update when it is 0.
                        // With delayFrames 3, framesWaited goes 0, 1, then the third call applies and
                        // resets it.
                        if (s.delayFrames == 0 || s.delayFrames == s.framesWaited + 1) {
                            s.framesWaited = 0;
                            // rateChanged marks a rate change that has not yet reached the pool.
                            if (s.rateChanged && s.started) {
                                this.soundPool.setRate(s.streamId, s.rate);
                                s.rateChanged = false;
                            }
                            float volume = s.volume;
                            // volumeChanged marks a volume set directly, applied as is. Otherwise
                            // fadeStep is taken off per applied update: 1.0 with step 0.25
                            // goes 0.75, 0.5, 0.25, then 0.
                            if (s.volumeChanged) {
                                if (s.started) {
                                    this.soundPool.setVolume(s.streamId, volume, volume);
                                }
                                s.volumeChanged = false;
                            } else if (volume > s.fadeStep) {
                                float fadedVolume = volume - s.fadeStep;
                                s.volume = fadedVolume;
                                this.soundPool.setVolume(s.streamId, fadedVolume, fadedVolume);
                            } else if (s.volume > 0.0f) {
                                s.volume = 0.0f;
                                this.soundPool.setVolume(s.streamId, 0.0f, 0.0f);
                            }
                        } else {
                            s.framesWaited++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a new rate on the first effect only and flags rateChanged; nothing happens when
     * there are no effects or the rate is unchanged.
     */
    public final void setRate(float rate) {
        if (this.enabled && this.effects != null && this.effectCount > 0) {
            synchronized (this.effects[0]) {
                if (this.effects[0].rate != rate) {
                    this.effects[0].rate = rate;
                    this.effects[0].rateChanged = true;
                }
            }
        }
    }

    /**
     * Writes straight into the IntQueue ring, where readIndex -1 means empty and readIndex ==
     * writeIndex means full. With capacity 4, four calls from empty fill it, and a fifth advances
     * readIndex, dropping the oldest effect and overwriting its slot.
     */
    public final void queueEffect(int effect) {
        if (this.enabled) {
            IntQueue queue = this.effectQueue;
            if (queue.readIndex == queue.writeIndex) {
                // Queue is full: drop the oldest entry.
                queue.readIndex++;
                if (queue.readIndex == queue.capacity) {
                    queue.readIndex = 0;
                }
            } else if (queue.readIndex == -1) {
                // On the first entry after empty, reading starts at the slot about to be written.
                queue.readIndex = queue.writeIndex;
            }
            queue.values[queue.writeIndex] = effect;
            queue.writeIndex++;
            if (queue.writeIndex == queue.capacity) {
                queue.writeIndex = 0;
            }
        }
    }

    /**
     * Stores a new volume for the next play of that effect and flags volumeChanged; an equal level
     * is ignored.
     */
    public final void setEffectVolume(int effect, float level) {
        if (this.enabled && this.effects != null && effect < this.effectCount) {
            synchronized (this.effects[effect]) {
                if (this.effects[effect].volume != level) {
                    this.effects[effect].volumeChanged = true;
                    this.effects[effect].volume = level;
                }
            }
        }
    }

    /**
     * Must run before load(), and before update(), pause() or release() while enabled, since they
     * use these references directly.
     */
    public final void init(AudioManager audioManager, SoundPool soundPool) {
        this.soundPool = soundPool;
        this.audioManager = audioManager;
    }

    public final void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public final int getSoundCount() {
        return this.streamCount + this.effectCount;
    }

    /**
     * Stops the effect's last started stream, if there is one, and clears its id so a second call
     * does nothing.
     */
    public final void stopEffect(int effect) {
        if (this.enabled && this.effectStreamIds[effect] != 0) {
            this.soundPool.stop(this.effectStreamIds[effect]);
            this.effectStreamIds[effect] = 0;
        }
    }

    /**
     * Runs at most once; soundId then holds the pool's sound id for each effect and stream.
     */
    public final void load() {
        // Loads only when not yet loaded and both the pool and the audio manager are set; each
        // load returns the id the pool later plays that sound by.
        if (!this.loaded && ((this.effectQueue != null || this.streams != null) && this.soundPool != null && this.audioManager != null)) {
            for (int i = 0; i < this.effectCount; i++) {
                Sound sound = this.effects[i];
                sound.soundId = this.soundPool.load(sound.fileDescriptor, sound.priority);
            }
            for (int i = 0; i < this.streamCount; i++) {
                Sound s = this.streams[i];
                s.soundId = this.soundPool.load(s.fileDescriptor, s.priority);
            }
            this.loaded = true;
        }
    }

    public final void pause() {
        if (this.enabled) {
            // SoundPool.autoPause() exists from API level 8; older releases stop every sound
            // instead, and the next update() restarts the streams.
            if (Build.VERSION.SDK_INT < 8) {
                stopAllSounds();
            } else {
                // paused makes the next update() call autoResume().
                this.paused = true;
                this.soundPool.autoPause();
            }
        }
    }

    public final void release() {
        // Sounds are stopped before the pool itself is released.
        stopAllSounds();
        if (this.soundPool != null) {
            this.soundPool.release();
        }
    }
}
