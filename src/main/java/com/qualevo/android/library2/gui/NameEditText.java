/*
 * Subclasses EditText with only the three standard constructors, each passing its arguments
 * unchanged to the superclass.
 */
package com.qualevo.android.library2.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NameEditText extends EditText {

	public NameEditText(Context context) {
		super(context);
	}

	public NameEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NameEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	
}
