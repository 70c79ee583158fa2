package com.qualevo.android.library2.util;

/**
 * Ring buffer of ints. readIndex -1 means empty; readIndex equal to writeIndex means full.
 * Writers fill values[writeIndex] themselves (see BaseSoundManager.queueEffect).
 */
public final class IntQueue {
    public int readIndex;
    public int writeIndex;
    public final int capacity;
    public final int[] values;

    public IntQueue() {
        capacity = 32;
        values = new int[capacity];
        readIndex = -1;
        writeIndex = 0;
    }

    /**
     * Returns -1 when empty.
     */
    public int poll() {
        if (readIndex == -1) {
            return -1;
        }
        int value = values[readIndex++];
        if (readIndex == capacity) {
            readIndex = 0;
        }
        if (readIndex == writeIndex) {
            readIndex = -1;
        }
        return value;
    }
}
