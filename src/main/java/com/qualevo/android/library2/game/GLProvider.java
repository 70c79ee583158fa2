package com.qualevo.android.library2.game;

import javax.microedition.khronos.opengles.GL;

/**
 * When set on the view, this GL replaces the context's own.
 */
public interface GLProvider {

	/**
	 * Returns the GL object to use in place of the EGL context's own.
	 * @return the GL object.
	 */
	GL getGL();
}
