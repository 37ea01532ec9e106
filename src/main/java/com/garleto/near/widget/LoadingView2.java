/*
 * Holds one indeterminate horizontal progress bar, full width and 4 dp tall, created in code.
 */
package com.garleto.near.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 网页内跳转时顶部的细条加载提示，不遮挡当前页面。
 */
public class LoadingView2 extends FrameLayout {

	public LoadingView2(Context context) {
		this(context, null);
	}

	public LoadingView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This style attribute turns the default circular spinner into a bar.
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setIndeterminate(true);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (4 * getResources().getDisplayMetrics().density)));
	}
}
