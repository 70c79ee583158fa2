package com.qualevo.android.library2.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class CanvasRenderThread extends Thread {
    private CanvasDrawable renderer;
    final BaseCanvasSurfaceView view;
    private boolean running;
    private boolean paused;
    private boolean redrawPending;
    private boolean hasSurface;
    private boolean finished = false;
    private SurfaceHolder holder;
    private int width = 0;
    private int height = 0;
    private Runnable pendingTask;

    CanvasRenderThread(BaseCanvasSurfaceView view, SurfaceHolder holder, CanvasDrawable renderer) {
        this.view = view;
        this.renderer = renderer;
        this.holder = holder;
        setName("CanvasThread");
    }

    /**
     * True while drawing must wait; once finished is set it is false, so exit is never blocked.
     */
    private boolean shouldWait() {
        return (this.paused || !this.hasSurface || !this.running || this.redrawPending) && !this.finished;
    }

    public final void resumeRendering() {
        synchronized (this) {
            this.running = true;
            this.redrawPending = false;
            notify();
        }
    }

    /**
     * The task runs under the thread's lock at the start of each pass and is not cleared, so it
     * runs again on every pass until it is replaced.
     */
    public final void queueTask(Runnable task) {
        synchronized (this) {
            this.pendingTask = task;
        }
    }

    public final void setSurfaceReady(boolean surfaceReady) {
        synchronized (this) {
            this.hasSurface = surfaceReady;
            if (this.hasSurface) {
                notify();
            }
        }
    }

    public final void setSize(int displayWidth, int displayHeight) {
        synchronized (this) {
            this.width = displayWidth;
            this.height = displayHeight;
            // The view's sizeChanged stays true until run() next copies the size.
            this.view.sizeChanged = true;
        }
    }

    public final void pauseRendering() {
        synchronized (this) {
            this.running = false;
            notify();
        }
    }

    /**
     * Blocks the caller until run() returns, so it must not be called from this thread; an
     * interrupt ends the wait early and is flagged again.
     */
    public final void requestExit() {
        synchronized (this) {
            this.finished = true;
            notify();
        }
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final void run() {
        while (!this.finished) {
            int realW;
            int realH;
            synchronized (this) {
                if (this.pendingTask != null) {
                    this.pendingTask.run();
                }
                if (shouldWait()) {
                    while (shouldWait()) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (this.finished) {
                    return;
                }
                // Width and height are copied together under the lock, so drawing never sees one
                // new and one old value.
                realW = this.width;
                realH = this.height;
                this.view.sizeChanged = false;
            }
            // Nothing is drawn until setSize() gives a positive size; lockCanvas() returns null
            // when no surface is available, and that frame is then skipped.
            if (realW > 0 && realH > 0) {
                Canvas surface = this.holder.lockCanvas();
                if (surface != null) {
                    this.renderer.draw(surface);
                    this.holder.unlockCanvasAndPost(surface);
                }
            }
        }
    }
}
