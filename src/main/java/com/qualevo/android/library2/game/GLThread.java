/*
 * Runs one renderer on its own thread. runRenderLoop waits for work, builds the EGL context and
 * surface through an EglHelper when it may draw, and calls the renderer's created, changed and
 * draw callbacks in that order before swapping buffers. Every flag is read and written while
 * holding the shared threadManager monitor. The view-side methods surfaceCreated,
 * surfaceDestroyed, setSize, pauseRendering, resumeRendering and requestExitAndWait set a flag,
 * wake the loop with notifyAll, then wait until the loop acknowledges it or the thread has exited.
 * Queued events and the created, changed and draw callbacks run outside the lock.
 */
package com.qualevo.android.library2.game;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

final class GLThread extends Thread {
	final MSGLSurfaceView view;

	private ArrayList eventQueue;

	private int width;

	private int height;

	private boolean renderRequested;

	/**
	 * 1 draws continuously; 0 draws only while renderRequested is set.
	 */
	private int renderMode;

	private boolean paused;

	private boolean pauseRequested;

	private boolean hasSurface;

	private boolean waitingForSurface;

	private boolean eglStarted;

	private boolean surfaceCreated;

	private boolean exitRequested;

	private boolean frameDrawn;

	boolean exited;

	private GL10 gl;

	private Renderer renderer;

	private EglHelper eglHelper;

	GLThread(MSGLSurfaceView view, Renderer renderer) {
		eventQueue = new ArrayList();
		width = 0;
		height = 0;
		renderRequested = true;
		renderMode = 1;
		this.view = view;
		this.renderer = renderer;
	}

	/**
	 * Caller must hold the threadManager monitor. The context is unbound so the surface can be
	 * destroyed; the EGL context itself is kept.
	 */
	private void destroySurface() {
		if (surfaceCreated) {
			surfaceCreated = false;
			if (eglHelper.eglSurface != null && eglHelper.eglSurface != EGL10.EGL_NO_SURFACE) {
				eglHelper.egl.eglMakeCurrent(eglHelper.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				eglHelper.view.surfaceFactory.destroySurface(eglHelper.egl, eglHelper.eglDisplay, eglHelper.eglSurface);
				eglHelper.eglSurface = null;
			}
		}
	}

	/**
	 * Releases the context and display and gives up ownership in the manager, so another thread's
	 * tryAcquire can take it.
	 */
	private void destroyEglContext() {
		if (eglStarted) {
			eglHelper.terminate();
			eglStarted = false;
			MSGLSurfaceView.threadManager.releaseThread(this);
		}
	}

	private void runRenderLoop() throws InterruptedException {
		boolean createEglSurface = false;
		boolean initNeeded = false;
		int initWidth = 0;
		int initHeight = 0;
		boolean sizeChanged = false;
		boolean wantRenderNotification = false;
		// Set after a frame at a new size is swapped; the next pass under the lock turns it into
		// frameDrawn, which releases a waiting setSize.
		boolean doRenderNotification = false;
		boolean swapError = false;
		Runnable event = null;

		eglHelper = new EglHelper(view);
		eglStarted = false;
		surfaceCreated = false;
		GL10 gl = null;
		try {
			for(;;) {
				synchronized (MSGLSurfaceView.threadManager) {
					// Wait until there is an event to run or a frame to draw
					for(;;) {
						if (exitRequested)
							return;
						if (!eventQueue.isEmpty()) {
							event = (Runnable) eventQueue.remove(0);
							break;
						}
						// pauseRendering and resumeRendering wait on paused, so it only
						// follows pauseRequested here, under the lock.
						if (paused != pauseRequested) {
							paused = pauseRequested;
							MSGLSurfaceView.threadManager.notifyAll();
						}

						// A lost context reported by swapBuffers is torn down here, and the
						// drawing branch below then builds a new context and surface.
						if (swapError) {
							destroySurface();
							destroyEglContext();
							swapError = false;
						}
						// Pausing drops both surface and context, so resuming goes through
						// initialize again and onSurfaceCreated runs once more.
						if (surfaceCreated && paused) {
							destroySurface();
							MSGLSurfaceView.threadManager.isAvailable();
							destroyEglContext();
							if (MSGLSurfaceView.threadManager.releasesContextOnPause())
								eglHelper.terminate();
						}
						// Acknowledges surfaceDestroyed: the surface is dropped but the context is kept.
						if (!hasSurface && !waitingForSurface) {
							if (surfaceCreated)
								destroySurface();
							waitingForSurface = true;
							MSGLSurfaceView.threadManager.notifyAll();
						}
						if (hasSurface && waitingForSurface) {
							waitingForSurface = false;
							MSGLSurfaceView.threadManager.notifyAll();
						}
						if (doRenderNotification) {
							frameDrawn = true;
							MSGLSurfaceView.threadManager.notifyAll();
							wantRenderNotification = false;
							doRenderNotification = false;
						}
						// Draws only when not paused, with a surface, both dimensions positive and a
						// frame is wanted.
						if (!paused && hasSurface && width > 0 && height > 0 && (renderRequested || renderMode == 1)) {
							// If initialize throws, ownership is handed back before the exception
							// ends the thread. A fresh context sets initNeeded so onSurfaceCreated
							// runs before any draw.
							if (!eglStarted && MSGLSurfaceView.threadManager.tryAcquire(this)) {
								try {
									eglHelper.initialize();
								}
								catch (RuntimeException e) {
									MSGLSurfaceView.threadManager.releaseThread(this);
									throw e;
								}
								eglStarted = true;
								initNeeded = true;
								MSGLSurfaceView.threadManager.notifyAll();
							}
							if (eglStarted && !surfaceCreated) {
								surfaceCreated = true;
								createEglSurface = true;
								sizeChanged = true;
							}
							if (surfaceCreated) {
								// Worked example: setSize(800, 480) sets view.sizeChanged, so 800
								// and 480 are copied into initWidth and initHeight for
								// onSurfaceChanged. renderRequested stays set, so in mode 0 one
								// more frame follows this one.
								if (view.sizeChanged) {
									initWidth = width;
									initHeight = height;
									view.sizeChanged = false;
									wantRenderNotification = true;
									sizeChanged = true;
								}
								else {
									// Without a size change, a drawn frame consumes the request,
									// so mode 0 then waits for the next one.
									renderRequested = false;
								}
								MSGLSurfaceView.threadManager.notifyAll();
								break;
							}
						}
						MSGLSurfaceView.threadManager.wait();
					}
				}
				// Events come before drawing: each is run alone, then the lock is taken again.
				if (event != null) {
					event.run();
					event = null;
					continue;
				}
				if (createEglSurface) {
					gl = (GL10) eglHelper.createSurface(view.getHolder());
					// A null GL means the window is not usable yet; returning ends the loop and
					// the finally block cleans up.
					if (gl == null)
						return;
					this.gl = gl;
					MSGLSurfaceView.threadManager.checkGlVersion(gl);
					createEglSurface = false;
				}
				if (initNeeded) {
					renderer.onSurfaceCreated(gl, eglHelper.eglConfig);
					initNeeded = false;
				}
				if (sizeChanged) {
					renderer.onSurfaceChanged(gl, initWidth, initHeight);
					sizeChanged = false;
				}
				renderer.onDrawFrame(gl);
				// false means the context was lost; it is rebuilt on the next pass under the lock.
				if (!eglHelper.swapBuffers())
					swapError = true;
				if (wantRenderNotification)
					doRenderNotification = true;
			}
		}
		finally {
			// Runs on every exit path, including exitRequested and exceptions; onSurfaceDestroyed
			// gets null if no GL was ever obtained.
			synchronized (MSGLSurfaceView.threadManager) {
				destroySurface();
				destroyEglContext();
				renderer.onSurfaceDestroyed(gl);
			}
		}
	}

	public final void surfaceCreated() {
		synchronized (MSGLSurfaceView.threadManager) {
			hasSurface = true;
			MSGLSurfaceView.threadManager.notifyAll();
			// An interrupt is re-flagged and waiting continues, so this returns only once the
			// wait for a surface is cleared or the thread exited.
			while (waitingForSurface && !exited)
				try {
					MSGLSurfaceView.threadManager.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
		}
	}

	/**
	 * Only 0 and 1 are accepted; the loop sees the new mode on its next check.
	 */
	public final void setRenderMode(int renderMode) {
		if (!(renderMode >= 0 && renderMode <= 1))
			throw new IllegalArgumentException("renderMode");
		synchronized (MSGLSurfaceView.threadManager) {
			this.renderMode = renderMode;
			MSGLSurfaceView.threadManager.notifyAll();
		}
	}

	/**
	 * Blocks until a frame at the new size is drawn, rendering is paused, or the thread exits; it
	 * does not wait while the loop can't draw (no context or surface, no window, or a zero size).
	 */
	public final void setSize(int width, int height) {
		synchronized (MSGLSurfaceView.threadManager) {
			this.width = width;
			this.height = height;
			view.sizeChanged = true;
			renderRequested = true;
			frameDrawn = false;
			MSGLSurfaceView.threadManager.notifyAll();
			while (!exited && !paused && !frameDrawn && eglStarted && surfaceCreated && hasSurface && width > 0 && height > 0)
				try {
					MSGLSurfaceView.threadManager.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
		}
	}

	/**
	 * Returns only once the loop has dropped the surface and set waitingForSurface, or has exited,
	 * so the window is no longer in use when this returns.
	 */
	public final void surfaceDestroyed() {
		synchronized (MSGLSurfaceView.threadManager) {
			hasSurface = false;
			MSGLSurfaceView.threadManager.notifyAll();
			while (!waitingForSurface && !exited)
				try {
					MSGLSurfaceView.threadManager.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
		}
	}

	/**
	 * Waits until the loop copies pauseRequested into paused; the loop then drops surface and
	 * context on its own.
	 */
	public final void pauseRendering() {
		synchronized (MSGLSurfaceView.threadManager) {
			pauseRequested = true;
			MSGLSurfaceView.threadManager.notifyAll();
			while (!exited && !paused)
				try {
					MSGLSurfaceView.threadManager.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
		}
	}

	/**
	 * Sets renderRequested so at least one frame is drawn after the pause, and returns once the
	 * loop has cleared paused.
	 */
	public final void resumeRendering() {
		synchronized (MSGLSurfaceView.threadManager) {
			pauseRequested = false;
			renderRequested = true;
			frameDrawn = false;
			MSGLSurfaceView.threadManager.notifyAll();
			while (!exited && paused && !frameDrawn)
				try {
					MSGLSurfaceView.threadManager.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
		}
	}

	/**
	 * The wait loop checks exitRequested first, so no further events or frames run; this then
	 * waits for threadExited.
	 */
	public final void requestExitAndWait() {
		synchronized (MSGLSurfaceView.threadManager) {
			exitRequested = true;
			MSGLSurfaceView.threadManager.notifyAll();
			while (!exited)
				try {
					MSGLSurfaceView.threadManager.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
		}
	}

	/**
	 * An InterruptedException from a wait ends the thread quietly; the finally block always
	 * reports the exit so blocked callers wake.
	 */
	public final void run() {
		setName((new StringBuilder()).append("GLThread ").append(getId()).toString());
		try {
			runRenderLoop();
			return;
		}
		catch (InterruptedException e) {
			return;
		}
		finally {
			MSGLSurfaceView.threadManager.threadExited(this);
		}
	}

}
