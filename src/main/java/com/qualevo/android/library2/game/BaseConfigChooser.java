/*
 * Builds an EGL attribute list and picks a framebuffer config from it. The constructor fixes
 * configSpec, adding an OpenGL ES 2 renderable-type requirement when the view asks for context
 * version 2. chooseConfig then asks EGL for every matching config and lets the subclass's
 * selectConfig pick one, throwing if none is picked.
 */
package com.qualevo.android.library2.game;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser implements EglConfigChooser
{
   protected int[] configSpec;
   final MSGLSurfaceView surfaceView;

   public BaseConfigChooser(MSGLSurfaceView view, int[] spec) {
      this.surfaceView = view;

      int[] newSpec;
      // spec must end with EGL_NONE, since its last entry is overwritten: a 13-entry spec becomes
      // 15 entries, with entries 12 to 14 set to the type key, the ES2 bit and EGL_NONE.
      if (view.eglContextVersion == 2) {
         // replace the terminating EGL_NONE with EGL_RENDERABLE_TYPE = EGL_OPENGL_ES2_BIT, EGL_NONE
         int length = spec.length;
         newSpec = new int[length + 2];
         System.arraycopy(spec, 0, newSpec, 0, length - 1);
         newSpec[length - 1] = EGL10.EGL_RENDERABLE_TYPE;
         newSpec[length] = EGL14.EGL_OPENGL_ES2_BIT;
         newSpec[length + 1] = EGL10.EGL_NONE;
      }
      else
         newSpec = spec;
      this.configSpec = newSpec;
   }

   @Override
   public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
   {
      int[] numConfig = new int[1];
      // The first pass passes no array and only counts the matches, so the second pass can size
      // configs exactly.
      if (!egl.eglChooseConfig(display, this.configSpec, null, 0, numConfig))
         throw new IllegalArgumentException("eglChooseConfig failed");
      int numConfigs = numConfig[0];
      if (numConfigs <= 0)
         throw new IllegalArgumentException("No configs match configSpec");
      EGLConfig[] configs = new EGLConfig[numConfigs];
      if (!egl.eglChooseConfig(display, this.configSpec, configs, numConfigs, numConfig))
         throw new IllegalArgumentException("eglChooseConfig#2 failed");
      EGLConfig config = selectConfig(egl, display, configs);
      if (config == null) {
         throw new IllegalArgumentException("No config chosen");
      }
      return config;
   }

   abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
