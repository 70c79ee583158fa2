package com.qualevo.android.library2.util;

/**
 * A copied input event. source 0 is a touch, 1 a key; action is the event's own action code.
 */
public final class InputEvent {
    public int source;
    public int action;
    public int keyCode;
    public float x;
    public float y;
}
