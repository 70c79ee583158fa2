/*
 * Draws the progress value, read as milliseconds, as mm:ss text over a standard ProgressBar; the
 * text position is worked out on the first draw and kept after that.
 */
package com.qualevo.android.library2.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MusicProgressBar extends ProgressBar {
	
	public int colorRes;
	
	private Paint paint;
	private float textX;
	private float textY;
	
	public MusicProgressBar(Context context) {
		super(context);
		initPaint();
	}
	
	public MusicProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MusicProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint() {
		Resources res = getResources();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(2);
		// colorRes is still 0 while the constructor runs, and 0 names no resource.
		if (colorRes != 0) {
			paint.setColor(res.getColor(colorRes));
		}
		paint.setTextSize(12);
		
		// -1 marks a position not yet computed; onDraw fills each one in once.
		textX = -1;
		textY = -1;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
				
		int seconds = this.getProgress() / 1000;
		int minutes = seconds / 60;
		// Example: progress 125400 gives 125 seconds, so 2 minutes and 5 seconds, shown as 02:05;
		// 100 minutes or more print three digits.
		seconds = seconds % 60;
		
		String time = "";
		if(minutes < 10) {
			time += "0";
		}
		time += minutes + ":";
		if(seconds < 10) {
			time += "0";
		}
		time += seconds;
		
		if(textX == -1) {
			// Centred on the width of 00:00, so the start point stays the same whatever digits are
			// shown.
			textX = (this.getWidth() / 2) - (paint.measureText("00:00") / 2);
		}
		if(textY == -1) {
			textY = (this.getHeight() / 2) + (paint.getTextSize() / 3);
		}
		
		canvas.drawText(time, textX, textY, paint);
		
	}

	
}
