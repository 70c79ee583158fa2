/*
 * Checks BaseSoundManager's effect queue against Robolectric's ShadowSoundPool, which records each
 * playback under the path the sound was loaded from. queueEffect takes an index into the Sound
 * array, and update plays what is queued and empties the queue. The queue holds 32 entries, so the
 * oldest one is lost when a 33rd arrives.
 */
package com.qualevo.android.library2.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundQueueRulesTest {

    @Test
    public void fullQueueDropsTheOldestAndRestartsAfterDraining() {
        // Each Sound gets its soundId from the pool's load of a path, so playbacks can be counted
        // per effect.
        SoundPool pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        ShadowSoundPool shadow = shadowOf(pool);
        Sound[] effects = new Sound[2];
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new SoundBuilder(null, 1f).build();
            effects[i].soundId = pool.load("/sfx/" + i, 1);
        }
        // An anonymous subclass with no body, used only to make an instance.
        BaseSoundManager sounds = new BaseSoundManager(null, effects) {
        };
        sounds.init(null, pool);

        // 33 effects into a 32-slot queue: the first one queued is dropped
        sounds.queueEffect(0);
        for (int i = 0; i < 32; i++) {
            sounds.queueEffect(1);
        }
        sounds.update();
        // The first effect 0 was overwritten, and all 32 copies of effect 1 play in a single
        // update.
        assertEquals(0, shadow.getPathPlaybacks("/sfx/0").size());
        assertEquals(32, shadow.getPathPlaybacks("/sfx/1").size());

        // drained: nothing is played again
        sounds.update();
        assertEquals(32, shadow.getPathPlaybacks("/sfx/1").size());

        // after the wrap the queue takes new effects
        sounds.queueEffect(0);
        sounds.update();
        // A single new effect after the wrap plays once, and no earlier effect is repeated.
        assertEquals(1, shadow.getPathPlaybacks("/sfx/0").size());
        assertEquals(32, shadow.getPathPlaybacks("/sfx/1").size());
    }
}
