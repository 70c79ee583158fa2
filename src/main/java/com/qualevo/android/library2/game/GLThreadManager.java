/*
 * Coordinates GLThreads through its own monitor, which GLThread locks for all its state. It
 * records which thread owns the EGL context, marks threads exited and answers whether contexts may
 * coexist. initialize fixes glesVersion at 131072, so multipleContextsAllowed becomes true,
 * releasesContextOnPause returns false and tryAcquire also lets a second thread start.
 */
package com.qualevo.android.library2.game;

import javax.microedition.khronos.opengles.GL10;

final class GLThreadManager {

	private static String TAG = "GLThreadManager";

	private boolean glChecked;

	private boolean initialized;

	private int glesVersion;

	private boolean multipleContextsAllowed;

	private GLThread eglOwner;

	public synchronized void threadExited(GLThread thread) {
		thread.exited = true;
		if (eglOwner == thread)
			eglOwner = null;
		notifyAll();
	}

	public synchronized void checkGlVersion(GL10 gl) {
		if (!glChecked) {
			initialize();
			if (glesVersion < 131072) {
				String renderer = gl.glGetString(GL10.GL_RENDERER);
				multipleContextsAllowed = !renderer.startsWith("Q3Dimension MSM7500 ");
				notifyAll();
			}
			glChecked = true;
		}
	}

	public synchronized boolean isAvailable() {
		return true;
	}

	public synchronized boolean releasesContextOnPause() {
		initialize();
		return !multipleContextsAllowed;
	}

	/**
	 * Not synchronized itself; callers must already hold this monitor, or notifyAll throws
	 * IllegalMonitorStateException.
	 */
	public boolean tryAcquire(GLThread thread) {
		if (eglOwner == thread || eglOwner == null) {
			eglOwner = thread;
			notifyAll();
			return true;
		} else {
			initialize();
			return multipleContextsAllowed;
		}
	}

	public void releaseThread(GLThread thread) {
		if (eglOwner == thread)
			eglOwner = null;
		notifyAll();
	}

	private void initialize() {
		if (!initialized) {
			glesVersion = 131072;
			if (glesVersion >= 131072)
				multipleContextsAllowed = true;
			initialized = true;
		}
	}

	GLThreadManager() {
	}
}
