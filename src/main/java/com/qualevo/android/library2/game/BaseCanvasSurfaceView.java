/*
 * Canvas SurfaceView that forwards its lifecycle to a CanvasRenderThread built around a
 * CanvasDrawable. Surface creation and destruction resume and pause rendering, and size changes
 * pass on the new width and height. Window focus marks the surface ready or not ready, and
 * detaching from the window asks the thread to exit. setEvent queues runnables for that thread.
 */
package com.qualevo.android.library2.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BaseCanvasSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    boolean sizeChanged = true;
    private SurfaceHolder holder;
    private CanvasRenderThread renderThread;
    private CanvasDrawable renderer;

    public BaseCanvasSurfaceView(Context context) {
        super(context);
        initHolder();
    }

    public BaseCanvasSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    private void initHolder() {
        holder = this.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        renderThread.requestExit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus marks the surface not ready even while it still exists.
        renderThread.setSurfaceReady(hasWindowFocus);
    }

    public void setEvent(Runnable event) {
        // The runnable goes to the render thread's queue instead of running on the calling thread.
        renderThread.queueTask(event);
    }

    /**
     * The render thread exists only after this runs, so it must precede surface callbacks, focus
     * changes and setEvent.
     */
    public void setRenderer(CanvasDrawable renderer) {
        renderThread = new CanvasRenderThread(this, holder, renderer);
        renderThread.start();
        this.renderer = renderer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        renderThread.setSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        renderThread.resumeRendering();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderThread.pauseRendering();
    }
}
