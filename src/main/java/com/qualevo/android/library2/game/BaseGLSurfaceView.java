/*
 * MSGLSurfaceView that also holds a GameTimer and an InputListener for subclasses; both are set by
 * plain setters and may stay null.
 */
package com.qualevo.android.library2.game;

import android.content.Context;
import android.util.AttributeSet;

public class BaseGLSurfaceView extends MSGLSurfaceView {

    public BaseGLSurfaceView(Context context) {
        super(context);
    }

    public BaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected GameTimer gameState;
    protected InputListener inputHandler;

    public void setGameState(GameTimer state) {
        this.gameState = state;
    }

    public void setInputHandler(InputListener handler) {
        this.inputHandler = handler;
    }
}
