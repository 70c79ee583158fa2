package com.qualevo.android.galataxi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.qualevo.android.library2.game.AnimationBuilder;
import com.qualevo.android.library2.game.SpriteSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The input queue as TouchInputController fills and drains it: while paused, DPAD_CENTER down
 * turns steering on unless recenter is set, and up turns it off and clears recenter.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchInputRulesTest {
    private final KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
    private final KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);

    private TouchInputController input;
    private TaxiLevel level;
    private Passenger ship;

    @Before
    public void setUp() {
        level = new TaxiLevel(60);
        HeavyMoverBuilder builder = new HeavyMoverBuilder();
        builder.withEntity(new SpriteSnapshot(new AnimationBuilder().setSize(8, 8), new int[] { 0 }));
        ship = new Passenger(builder);
        input = new TouchInputController();
        input.setState(level);
        input.setSteering(ship);
        input.setKeyThrust(true);
    }

    @Test
    public void fullQueueDropsTheOldestAndKeepsTheOrder() {
        level.recenter = true;
        // 33 events into 32 slots: the leading release is dropped, recenter holds every press,
        // and the newest release is read last
        input.onKey(up);
        for (int i = 0; i < 31; i++) {
            input.onKey(down);
        }
        input.onKey(up);
        input.processInput();
        assertFalse(ship.thrusting);
        assertFalse(level.recenter);
    }

    @Test
    public void drainedQueueStaysEmptyAndRefillsAfterTheWrap() {
        for (int i = 0; i < 31; i++) {
            input.onKey(up);
        }
        input.onKey(down);
        input.processInput();
        assertTrue(ship.thrusting);

        // nothing queued: the events already read are not replayed
        ship.thrusting = false;
        input.processInput();
        assertFalse(ship.thrusting);

        // the write index has wrapped to slot 0
        input.onKey(down);
        input.processInput();
        assertTrue(ship.thrusting);
    }
}
