package com.qualevo.android.library2.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CanvasSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	boolean hasSurface = true;
	private SurfaceHolder holder;
	private CanvasThread renderThread;
	private CanvasRenderer renderer;

	public CanvasSurfaceView(Context context) {
		super(context);
		initHolder();
	}

	public CanvasSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHolder();
	}

	private void initHolder() {
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		renderThread.requestExit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		renderThread.setSurfaceReady(hasWindowFocus);
	}

	public void setEvent(java.lang.Runnable event) {
		renderThread.queueTask(event);
	}

	/**
	 * renderThread is created only here, so this must run before any surface callback, focus
	 * change or setEvent; the thread is started before the renderer is cast to CanvasRenderer.
	 */
	public void setRenderer(CanvasRendererCallback renderer) {
		renderThread = new CanvasThread(this, holder, renderer);
		renderThread.start();
		this.renderer = (CanvasRenderer) renderer;
	}

	/**
	 * Only the new size is forwarded; format is ignored.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		renderThread.setSize(w, h);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		renderThread.resumeRendering();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.pauseRendering();
	}
}
