/*
 * A Button subclass that adds nothing; both constructors pass straight to Button, for code or XML
 * inflation.
 */
package com.mlj.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A plain Button. */
public class MButton extends Button {

	public MButton(Context context) {
		super(context);
	}

	public MButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
