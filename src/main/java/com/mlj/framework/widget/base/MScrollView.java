/*
 * A ScrollView subclass that adds nothing; both constructors pass straight to ScrollView, for code
 * or XML inflation.
 */
package com.mlj.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A plain ScrollView. */
public class MScrollView extends ScrollView {

	public MScrollView(Context context) {
		super(context);
	}

	public MScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
