package com.qualevo.android.library2.game;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * An implementation of SurfaceView that uses OpenGL rendering.
 * <br><br>
 * <p>
 * The renderer is responsible for making OpenGL calls to render a frame.
 * <p>
 * In order to render something with this class, you must make a
 * call to setRenderer at some point.
 */
public class MSGLSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    boolean sizeChanged = true;
    GLProvider glWrapper;
    int debugFlags;
    int eglContextVersion;
    EglSurfaceFactory surfaceFactory;
    EglContextFactory contextFactory;
    EglConfigChooser configChooser;
    /**
     * One manager shared by every instance of this view.
     */
    static final GLThreadManager threadManager = new GLThreadManager();
    private GLThread glThread;

    public MSGLSurfaceView(Context context) {
        super(context);
        configureHolder();
    }

    public MSGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureHolder();
    }

    private void configureHolder() {
        SurfaceHolder holder = this.getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGB_565);
    }

    /**
     * Config, context, surface and version setters call this, so they work only before
     * setRenderer.
     */
    private void checkNotStarted() {
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }

    /**
     * Pauses the rendering thread.
     */
    public final void pauseRendering() {
        // glThread must exist, so setRenderer comes first.
        glThread.pauseRendering();
    }

    /**
     * Resumes the rendering thread.
     */
    public final void resumeRendering() {
        // Like its pair, needs setRenderer to have run.
        glThread.resumeRendering();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        glThread.requestExitAndWait();
    }

    /**
     * Unlike the other setters, debug flags and the GL wrapper may change after setRenderer.
     */
    public void setDebugFlags(int flags) {
        debugFlags = flags;
    }

    /**
     * Install a custom EGLConfigChooser.
     */
    public void setEGLConfigChooser(EglConfigChooser configChooser) {
        checkNotStarted();
        this.configChooser = configChooser;
    }

    public void setEGLConfigChooser(boolean needDepth) {
        setEGLConfigChooser(new Rgb565ConfigChooser(this, needDepth));
    }

    /**
     * Install a config chooser which will choose a config
     * with the specified required sub-component sizes.
     */
    public void setEGLConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
        setEGLConfigChooser(new ComponentConfigChooser(this, r, g, b, a, depth, stencil));
    }

    public void setEGLContextClientVersion(int version) {
        checkNotStarted();
        eglContextVersion = version;
    }

    /**
     * Install a custom EglContextFactory.
     */
    public void setEGLContextFactory(EglContextFactory factory) {
        checkNotStarted();
        contextFactory = factory;
    }

    /**
     * Install a custom EGLWindowSurfaceFactory.
     */
    public void setEGLWindowSurfaceFactory(EglSurfaceFactory factory) {
        checkNotStarted();
        surfaceFactory = factory;
    }

    public void setGLWrapper(GLProvider wrapper) {
        glWrapper = wrapper;
    }

    public void setRenderMode(int renderMode) {
        // glThread exists only after setRenderer, so call this afterwards.
        glThread.setRenderMode(renderMode);
    }

    public void setRenderer(Renderer renderer) {
        checkNotStarted();
        // Defaults are filled in before the thread is created, since GLThread is given this view:
        // Rgb565ConfigChooser with depth, ClientContextFactory, DefaultWindowSurfaceFactory.
        if (configChooser == null) {
            configChooser = new Rgb565ConfigChooser(this, true);
        }
        if (contextFactory == null) {
            contextFactory = new ClientContextFactory(this);
        }
        if (surfaceFactory == null) {
            surfaceFactory = new DefaultWindowSurfaceFactory();
        }
        glThread = new GLThread(this, renderer);
        glThread.start();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        glThread.setSize(w, h);
    }

    /**
     * Surface creation resumes the GL thread and destruction pauses it; setRenderer must already
     * have run.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        glThread.surfaceCreated();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        glThread.surfaceDestroyed();
    }
}
