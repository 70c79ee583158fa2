/*
 * Asks the parent chooser for sizes 5, 6, 5 and 0, passing 16 for depth only when needsDepth is
 * set.
 */
package com.qualevo.android.library2.game;

/**
 * Creates an RGB_565 configuration.
 */
final class Rgb565ConfigChooser extends ComponentConfigChooser {

	public Rgb565ConfigChooser(MSGLSurfaceView view, boolean needsDepth) {
		super(view, 5, 6, 5, 0, needsDepth ? 16 : 0, 0);
	}
}
