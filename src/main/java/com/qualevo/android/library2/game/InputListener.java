package com.qualevo.android.library2.game;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * onReset is called by GameThread whenever the loop restarts.
 */
public interface InputListener {
    void onKey(KeyEvent keyEvent);

    void onReset();

    void processInput();

    void onTouch(MotionEvent motionEvent);
}
