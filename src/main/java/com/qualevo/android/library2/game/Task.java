package com.qualevo.android.library2.game;

/**
 * Very simple task with a single entry point.
 */
public abstract class Task {
    /**
     * No arguments or result; any state lives in the subclass.
     */
    public abstract void execute();
}
