/*
 * Creates an EGL window surface on the given native window with no extra attributes, and destroys
 * surfaces through eglDestroySurface; it keeps no state between calls.
 */
package com.qualevo.android.library2.game;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class

DefaultWindowSurfaceFactory
      implements EglSurfaceFactory
{
   @Override
   public final EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
   {
	   return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
   }

   @Override
   public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
   {
	   egl.eglDestroySurface(display, surface);
   }
}
