/*
 * Builds a horizontal row of three equal-width buttons in code. Once setWebView is called, they go
 * back, go forward and reload on the given MWebView; until then the buttons have no listeners.
 */
package com.mlj.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** Back, forward and refresh buttons of an MWebView. */
public class MWebViewToolBar extends LinearLayout {
	private Button btnBack, btnForward, btnRefresh;

	public MWebViewToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		btnBack = addButton("后退");
		btnForward = addButton("前进");
		btnRefresh = addButton("刷新");
	}

	private Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		// Width 0 with weight 1 splits the row evenly among the three buttons.
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setWebView(final MWebView webView) {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked first, so a click with no history does nothing.
				if (webView.canGoBack())
					webView.goBack();
			}
		});
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward())
					webView.goForward();
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}
}
