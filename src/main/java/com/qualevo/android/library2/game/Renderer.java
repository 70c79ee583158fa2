package com.qualevo.android.library2.game;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Receives the drawing callbacks of the rendering thread.
 */
public interface Renderer {
	/**
	 * Called by the rendering thread after a new EGL context was created.
	 * 
	 * @param gl The GL interface.
	 * @param config The EGLConfig of the created context.
	 */
	void onSurfaceCreated(GL10 gl, EGLConfig config);

	/**
	 * Called by the rendering thread when the surface size changed.
	 * 
	 * @param gl The GL interface.
	 * @param width The view width.
	 * @param height The view height.
	 */
	void onSurfaceChanged(GL10 gl, int width, int height);

	/**
	 * Called by the rendering thread each time a frame is drawn.
	 * 
	 * @param gl The GL interface.
	 */
	void onDrawFrame(GL10 gl);

	/**
	 * Called by the rendering thread after it released the surface and context.
	 * 
	 * @param gl The GL interface, or null if none was created.
	 */
	void onSurfaceDestroyed(GL10 gl);
}
