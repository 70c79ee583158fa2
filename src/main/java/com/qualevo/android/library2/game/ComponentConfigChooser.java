/*
 * Picks an EGL config by colour, depth and stencil sizes. The constructor turns the six sizes into
 * an attribute list for BaseConfigChooser. selectConfig then scans the configs EGL returned and
 * keeps the first one whose depth and stencil reach the requested minimum and whose four colour
 * sizes match exactly.
 */
package com.qualevo.android.library2.game;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ComponentConfigChooser extends BaseConfigChooser
{
   protected int redSize;
   protected int greenSize;
   protected int blueSize;
   protected int alphaSize;
   protected int depthSize;
   protected int stencilSize;

   /**
    * Out-parameter reused by every attribute query, so queries on one instance must not run at the
    * same time.
    */
   private int[] value = new int[1];

   private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
   {
      if (egl.eglGetConfigAttrib(display, config, attribute, this.value))
         return this.value[0];
      // A failed query reads as 0, so it only satisfies a requested size of 0.
      return 0;
   }

   @Override
   public final EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
   {
      for (EGLConfig config : configs)
      {
         int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
         int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
         if ((depth >= this.depthSize) && (stencil >= this.stencilSize))
         {
            int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
            int green = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
            int blue = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
            int alpha = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
            // Colour sizes must be equal: a request for 8,8,8,0 rejects a config with 8 alpha
            // bits, even though that is more than needed.
            if ((red == this.redSize) && (green == this.greenSize) && (blue == this.blueSize) && (alpha == this.alphaSize))
               return config;
         }
      }
      return null;
   }

   public ComponentConfigChooser(MSGLSurfaceView view, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize)
   {
      super(view, new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_NONE });

      this.redSize = redSize;
      this.greenSize = greenSize;
      this.blueSize = blueSize;
      this.alphaSize = alphaSize;
      this.depthSize = depthSize;
      this.stencilSize = stencilSize;
   }
}
