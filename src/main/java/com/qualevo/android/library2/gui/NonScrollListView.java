/*
 * Consumes every ACTION_MOVE touch event by returning true without passing it to ListView, so
 * dragging never scrolls the list while other actions are handled as usual.
 */
package com.qualevo.android.library2.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NonScrollListView extends ListView {

	public NonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return (ev.getAction() == MotionEvent.ACTION_MOVE) ? true : super.onTouchEvent(ev);
	}
	
}
