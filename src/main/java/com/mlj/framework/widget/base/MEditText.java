/*
 * An EditText subclass that adds nothing; both constructors pass straight to EditText, for code or
 * XML inflation.
 */
package com.mlj.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A plain EditText. */
public class MEditText extends EditText {

	public MEditText(Context context) {
		super(context);
	}

	public MEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
