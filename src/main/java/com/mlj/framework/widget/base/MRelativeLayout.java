/*
 * A RelativeLayout subclass that adds nothing; both constructors pass straight to RelativeLayout,
 * so it can be created in code or inflated.
 */
package com.mlj.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A plain RelativeLayout. */
public class MRelativeLayout extends RelativeLayout {

	public MRelativeLayout(Context context) {
		super(context);
	}

	public MRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
