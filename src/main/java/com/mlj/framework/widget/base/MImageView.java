/*
 * An ImageView subclass that adds nothing; both constructors pass straight to ImageView, for code
 * or XML inflation.
 */
package com.mlj.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A plain ImageView. */
public class MImageView extends ImageView {

	public MImageView(Context context) {
		super(context);
	}

	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
