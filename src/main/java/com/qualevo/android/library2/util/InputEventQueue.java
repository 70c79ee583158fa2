package com.qualevo.android.library2.util;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Ring buffer of preallocated InputEvents, laid out like IntQueue; when full the oldest event is
 * dropped. Readers take events[readIndex] themselves (see TouchInputController.processInput).
 */
public final class InputEventQueue {
    public int readIndex;
    public int writeIndex;
    public final int capacity;
    public final InputEvent[] events;

    public InputEventQueue() {
        capacity = 32;
        events = new InputEvent[capacity];
        for (int i = 0; i < capacity; i++) {
            events[i] = new InputEvent();
        }
        readIndex = -1;
        writeIndex = 0;
    }

    public void add(KeyEvent event) {
        InputEvent slot = events[writeIndex];
        slot.source = 1;
        slot.action = event.getAction();
        slot.keyCode = event.getKeyCode();
        advance();
    }

    public void add(MotionEvent event) {
        InputEvent slot = events[writeIndex];
        slot.source = 0;
        slot.action = event.getAction();
        slot.x = event.getX();
        slot.y = event.getY();
        advance();
    }

    public void clear() {
        readIndex = -1;
    }

    /**
     * Publishes the slot at writeIndex, which is filled first.
     */
    private void advance() {
        if (readIndex == writeIndex) {
            readIndex++;
            if (readIndex == capacity) {
                readIndex = 0;
            }
        } else if (readIndex == -1) {
            readIndex = writeIndex;
        }
        writeIndex++;
        if (writeIndex == capacity) {
            writeIndex = 0;
        }
    }
}
