/*
 * Wraps the EGL10 calls that give a rendering thread its display, context and window surface. It
 * takes the config chooser, context factory, surface factory, GL wrapper and debug flags from the
 * owning view. initialize must run before createSurface, which may run again to replace the
 * surface; swapBuffers presents each frame and terminate releases context and display. Failures
 * become RuntimeExceptions carrying the EGL error string, except the cases a method reports
 * through its return value.
 */
package com.qualevo.android.library2.game;

import android.opengl.GLDebugHelper;
import android.opengl.GLUtils;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * An EGL helper class.
 */
final class EglHelper {
	final MSGLSurfaceView view;
	EGL10 egl;
	EGLDisplay eglDisplay;
	EGLSurface eglSurface;
	EGLConfig eglConfig;
	EGLContext eglContext;

	public EglHelper(MSGLSurfaceView view) {
		this.view = view;
	}

	private void throwEglError(String function) {
		throwEglError(function, egl.eglGetError());
	}

	private static void throwEglError(String function, int error) {
		final String message = (new StringBuilder()).append(function).append(" failed: ").append(GLUtils.getEGLErrorString(error)).toString();
		throw new RuntimeException(message);
	}

	/**
	 * Returns null instead of throwing when the window is not valid yet (EGL_BAD_NATIVE_WINDOW),
	 * so the caller can stop without an error.
	 */
	public final GL createSurface(SurfaceHolder holder) {
		if (egl == null)
			throw new RuntimeException("egl not initialized");
		if (eglDisplay == null)
			throw new RuntimeException("eglDisplay not initialized");
		if (eglConfig == null)
			throw new RuntimeException("mEglConfig not initialized");
		// The old surface is unbound from the context before it is destroyed, so the new one can
		// then be made current.
		if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
			// First, destroy old surface
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			view.surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
		}
		// Then, create new surface
		eglSurface = view.surfaceFactory.createSurface(egl, eglDisplay, eglConfig, holder);
		if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
			final int error = egl.eglGetError();
			if (error == EGL10.EGL_BAD_NATIVE_WINDOW)
				return null;
			throwEglError("createWindowSurface", error);
		}
		if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
			throwEglError("eglMakeCurrent");
		GL gl = eglContext.getGL();
		if (view.glWrapper != null)
			gl = view.glWrapper.getGL();
		// Bit 1 of debugFlags turns on GL error checks and bit 2 turns on call logging; the log
		// goes to a LogWriter, which drops each line it receives.
		if ((view.debugFlags & 3) != 0) {
			int configFlags = 0;
			LogWriter writer = null;
			if ((view.debugFlags & 1) != 0)
				configFlags |= GLDebugHelper.CONFIG_CHECK_GL_ERROR;
			if ((view.debugFlags & 2) != 0)
				writer = new LogWriter();
			gl = GLDebugHelper.wrap(gl, configFlags, writer);
		}
		return gl;
	}

	public final void initialize() {
		egl = (EGL10) EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (eglDisplay == EGL10.EGL_NO_DISPLAY)
			throw new RuntimeException("eglGetDisplay failed");
		final int version[] = new int[2];
		if (!egl.eglInitialize(eglDisplay, version))
			throw new RuntimeException("eglInitialize failed");
		eglConfig = view.configChooser.chooseConfig(egl, eglDisplay);
		eglContext = view.contextFactory.createContext(egl, eglDisplay, eglConfig);
		if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
			eglContext = null;
			throwEglError("createContext");
		}
		// Cleared so the first createSurface does not try to destroy a surface from an earlier
		// context.
		eglSurface = null;
	}

	/**
	 * Returns false only when the context was lost, so the caller must rebuild it; a bad native
	 * window is ignored and counts as success.
	 */
	public final boolean swapBuffers() {
		if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
			final int error = egl.eglGetError();
			switch (error) {
			case EGL11.EGL_CONTEXT_LOST:
				return false;
			case EGL10.EGL_BAD_NATIVE_WINDOW:
				break;
			default:
				throwEglError("eglSwapBuffers", error);
			}
		}
		return true;
	}

	/**
	 * Leaves eglSurface alone; callers destroy the surface first, as GLThread does.
	 */
	public final void terminate() {
		if (eglContext != null) {
			view.contextFactory.destroyContext(egl, eglDisplay, eglContext);
			eglContext = null;
		}
		if (eglDisplay != null) {
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}
	}
}
