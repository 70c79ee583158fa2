package com.qualevo.android.library2.game;

/**
 * An on-screen control drawn with the sprites of a SpriteSource.
 */
public abstract class SpriteControl {
    protected SpriteSnapshot[] sprites;

    public SpriteControl(SpriteSource src) {
        this.sprites = src.sprites;
    }

    /**
     * Shows or hides every sprite of the control.
     */
    public void setEnabled(boolean enable) {
        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i].shown = enable;
        }
    }
}
