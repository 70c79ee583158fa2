package com.qualevo.android.galataxi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qualevo.android.library2.game.BaseGLSurfaceView;

/**
 * GL surface that passes key and touch input into the shared game state's input handler.
 */
public class WHSurfaceView extends BaseGLSurfaceView {
    public WHSurfaceView(final Context context) {
        super(context);
    }

    public WHSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the d-pad centre key is handled, and only while the game runs. Every other key returns
     * false so the system handles it.
     */
    private boolean shouldHandleKey(final int keyCode) {
        boolean handle = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // only allow fire while the game is running
                handle = this.gameState.acceptsInput;
                break;
            }
        }

        return handle;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;

        if (!shouldHandleKey(keyCode)) {
            // prevent fire on start & such
        } else if (this.gameState.loopPhase == 104) {
            // update the state
            this.gameState.loopPhase = 105;
            // In state 104 the press only moves the state to 105 and is not queued as input.
            handled = true;
        } else {
            // Queued under the gameState monitor, the same lock the key-up and touch paths take.
            synchronized (this.gameState) {
                this.inputHandler.onKey(event);
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean handled = false;

        if (!shouldHandleKey(keyCode)) {
            // not handled
        } else {
            synchronized (this.gameState) {
                this.inputHandler.onKey(event);
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        boolean handled = false;
        // Any touch in state 104 moves it to 105, whether or not the game is running.
        if (this.gameState.loopPhase == 104) {
            // update the state
            this.gameState.loopPhase = 105;
            handled = true;
        } else if (!this.gameState.acceptsInput) {
            // let the superclass handle it
            handled = super.onTouchEvent(e);
        } else {
            synchronized (this.gameState) {
                this.inputHandler.onTouch(e);
            }

            // Sleeps on the UI thread for frameDurationMs per event, throttling delivery. It must not
            // be negative. An interrupt only cuts the wait short.
            try {
                // limit the touch update rate
                Thread.sleep(this.gameState.frameDurationMs);
            } catch (final InterruptedException interrupted) {
            }
            handled = true;
        }

        return handled;
    }
}
