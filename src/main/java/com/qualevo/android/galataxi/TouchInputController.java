package com.qualevo.android.galataxi;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qualevo.android.library2.game.GameTimer;
import com.qualevo.android.library2.game.InputListener;
import com.qualevo.android.library2.game.RotaryKnob;
import com.qualevo.android.library2.game.SpriteSnapshot;
import com.qualevo.android.library2.game.ToggleButton;
import com.qualevo.android.library2.util.InputEvent;
import com.qualevo.android.library2.util.InputEventQueue;

/**
 * Primary control system. Handles touch and key interaction to allow player steering.
 *
 */
public final class TouchInputController implements InputListener {

    private InputEventQueue eventQueue = new InputEventQueue();
    private RotaryKnob inputSource;
    private Passenger steering;
    private ToggleButton thrustButton;

    private int threshold;
    private RectF hitBox = new RectF();

    private TaxiLevel state;

    private long currentTime;
    private long lastTime;
    private long frameDelta;
    private boolean keyThrust = false;

    /**
     * Processes the queued touch and key events and updates the steering.
     */
    @Override
    public final void processInput() {
        // The queue is drained and steering is changed while holding the level's lock.
        synchronized (state) {
            currentTime = SystemClock.uptimeMillis();
            // assume one frame (~16 ms) on the first call
            if (lastTime == 0L) lastTime = currentTime - 16L;
            frameDelta = currentTime - lastTime;
            lastTime = currentTime;

            boolean noEvents = true;

            // readIndex -1 means the ring buffer is empty.
            while (eventQueue.readIndex != -1) {
                // Take the next event from the ring buffer
                InputEvent queuedEvent;
                if (eventQueue.readIndex == -1) {
                    queuedEvent = null;
                } else {
                    queuedEvent = eventQueue.events[eventQueue.readIndex++];
                    // The read index wraps at capacity. When it catches up with writeIndex, the
                    // queue is marked empty.
                    if (eventQueue.readIndex == eventQueue.capacity) {
                        eventQueue.readIndex = 0;
                    }
                    if (eventQueue.readIndex == eventQueue.writeIndex) {
                        eventQueue.readIndex = -1;
                    }
                }

                // thrustEvent: toggles the thrust, steerEvent: steers
                boolean thrustEvent;
                boolean steerEvent;
                // A touch left of threshold steers, but only while currentNode is -1.
                if (queuedEvent.source == 0 && state.currentNode == -1 && queuedEvent.x < threshold) {
                    thrustEvent = false;
                    steerEvent = true;
                } else if (!keyThrust && queuedEvent.source == 0 && this.thrustButton.contains(queuedEvent.x, state.touchHeight - queuedEvent.y)) {
                    thrustEvent = true;
                    steerEvent = false;
                } else if (keyThrust && queuedEvent.source == 1 && queuedEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    thrustEvent = true;
                    steerEvent = false;
                } else {
                    thrustEvent = false;
                    steerEvent = false;
                }

                if (thrustEvent) {
                    // A release (action 1) turns thrust off and clears recenter. Any other
                    // action turns thrust on unless recenter is set.
                    if (queuedEvent.action == 1) {
                        steering.thrusting = false;
                        state.recenter = false;
                    } else {
                        if (!state.recenter) {
                            steering.thrusting = true;
                        }
                    }
                    if (this.thrustButton != null) {
                        this.thrustButton.setToggled(steering.thrusting);
                    }
                } else if (steerEvent) {
                    switch (queuedEvent.action) {
                        case 0:
                        case 2:
                            this.inputSource.setEngaged(true);
                            float direction = this.inputSource.touchAngle(queuedEvent.x, state.touchHeight - queuedEvent.y);
                            steering.rotateTowards(direction, frameDelta);
                            break;
                        case 1:
                            this.inputSource.setEngaged(false);
                            // After a release, lastTime is reset so the next frame again assumes a
                            // 16 ms delta.
                            lastTime = 0;
                            break;
                        default:
                            break;
                    }
                }
                // Any processed event clears noEvents, so the held angle is reused only on frames
                // with no events.
                noEvents = false;
            }
            // An angle of -1 means no held direction. If currentNode is not -1, the held angle is
            // dropped instead of applied.
            if (noEvents && steering.entity.targetAngle != -1f) {
                if (state.currentNode == -1) {
                    steering.rotateTowards(steering.entity.targetAngle, frameDelta);
                } else {
                    steering.entity.targetAngle = -1f;
                }
            }
        }
    }

    /**
     * Update the size of the hitbox.
     */
    public final void updateHitBox(float worldX, float worldY) {
        // The hit box is a square 2 * scaledBaseSize wide around the scaled point, with y flipped.
        // For example, with scale 2, world (10, 20), touchHeight 480 and size 8, the box spans x
        // 12..28 and y 432..448.
        final float xView = ((worldX * SpriteSnapshot.positionScale));
        final float yView = ((worldY * SpriteSnapshot.positionScale));
        float region = ScreenResources.scaledBaseSize;
        hitBox.top = state.touchHeight - yView - region;
        hitBox.right = xView + region;
        hitBox.bottom = state.touchHeight - yView + region;
        hitBox.left = xView - region;
    }

    /**
     * Touches left of this x coordinate steer.
     */
    public final void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Handle a key event.
     */
    @Override
    public final void onKey(KeyEvent key) {
        eventQueue.add(key);
    }

    /**
     * Handle a touch event.
     */
    @Override
    public final void onTouch(MotionEvent event) {
        eventQueue.add(event);
    }

    @Override
    public final void onReset() {
        // Queued events are cleared only when an input source has been set.
        if (this.inputSource != null) {
            this.inputSource.setEngaged(false);
            eventQueue.clear();
        }
        if (this.thrustButton != null) {
            this.thrustButton.setToggled(false);
        }
    }

    /**
     * Set the object that is steered.
     */
    public final void setSteering(Passenger steering) {
        this.steering = steering;
    }

    public final void setThrustButton(ToggleButton thrustButton) {
        this.thrustButton = thrustButton;
    }

    public final void setInputSource(RotaryKnob inputSource) {
        this.inputSource = inputSource;
    }

    public final void setState(GameTimer state) {
        // The timer passed in must be a TaxiLevel, or the cast throws ClassCastException.
        this.state = (TaxiLevel) state;
    }

    public final void setKeyThrust(boolean keyThrust) {
        this.keyThrust = keyThrust;
    }
}
