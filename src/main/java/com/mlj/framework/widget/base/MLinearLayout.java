/*
 * A LinearLayout subclass that adds nothing; both constructors pass straight to LinearLayout, for
 * code or XML inflation.
 */
package com.mlj.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A plain LinearLayout. */
public class MLinearLayout extends LinearLayout {

	public MLinearLayout(Context context) {
		super(context);
	}

	public MLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
