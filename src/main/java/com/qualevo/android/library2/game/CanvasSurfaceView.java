package com.qualevo.android.library2.game;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The canvas surface view under its older name; BaseCanvasSurfaceView does the work.
 */
public class CanvasSurfaceView extends BaseCanvasSurfaceView {

	public CanvasSurfaceView(Context context) {
		super(context);
	}

	public CanvasSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
