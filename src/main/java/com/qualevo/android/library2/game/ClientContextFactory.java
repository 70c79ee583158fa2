/*
 * Creates and destroys EGL contexts for the owning view. createContext requests the view's
 * eglContextVersion through EGL_CONTEXT_CLIENT_VERSION, with no shared context. destroyContext
 * throws with the readable EGL error text when destruction fails.
 */
package com.qualevo.android.library2.game;

import android.opengl.EGL14;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class ClientContextFactory implements EglContextFactory
{
   private int clientVersionKey;

   final MSGLSurfaceView surfaceView;

   @Override
   public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
   {
      int[] attribList = new int[3];
      attribList[0] = this.clientVersionKey;
      attribList[1] = this.surfaceView.eglContextVersion;
      attribList[2] = EGL10.EGL_NONE;

      int[] contextAttribs;

      // A version of 0 sends no attribute list, leaving the client version to EGL's default; any
      // other value, such as 2, is passed as it is.
      if (this.surfaceView.eglContextVersion != 0) {
         contextAttribs = attribList;
      }
      else {

         contextAttribs = null;
      }

      return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
   }

   @Override
   public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
   {
      if (!egl.eglDestroyContext(display, context)) {
         throw new RuntimeException("eglDestroyContext failed: " + GLUtils.getEGLErrorString(egl.eglGetError()));
      }
   }

   ClientContextFactory(MSGLSurfaceView view) {
      this.surfaceView = view;
      this.clientVersionKey = EGL14.EGL_CONTEXT_CLIENT_VERSION;
   }
}
