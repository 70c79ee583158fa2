package com.qualevo.android.library2.game;

/**
 * The sprites that make up one control, in the order the control indexes them.
 */
public final class SpriteSource {
    public final SpriteSnapshot[] sprites;

    public SpriteSource(SpriteSnapshot[] sprites) {
        this.sprites = sprites;
    }
}
