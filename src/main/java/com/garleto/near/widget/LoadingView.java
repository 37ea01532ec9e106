/*
 * Builds a centred column of a spinner and a grey label in code, with a white background unless
 * one is set in XML.
 */
package com.garleto.near.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面首次加载时盖在网页上的整块加载提示：转圈加“加载中…”。
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		if (getBackground() == null) {
			setBackgroundColor(0xffffffff);
		}
		// Being clickable makes the view take touches, so views underneath don't receive them
		// while it is showing.
		setClickable(true);
		addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中…");
		tv.setTextColor(0xff888888);
		addView(tv);
	}
}
