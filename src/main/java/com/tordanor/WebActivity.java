/*
 * Plain web screen on top of SectActivity. onCreate sets the layout and finds the title bar and
 * web view. onListener makes the title bar's left icon finish the screen, and onLoad sets the
 * title and loads the URL from the extras. Activity results are forwarded to the view, and the
 * view is destroyed with the activity.
 */
package com.tordanor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cc.md.near.m.base.SectActivity;

import com.garleto.near.widget.TitleBar;
import com.garleto.near.widget.WebView;
import com.elnelia.app11181.R;

/**
 * 网页：extras title 标题，url 地址
 */
public class WebActivity extends SectActivity {
	protected TitleBar titleBar;
	protected WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		webView = (WebView) findViewById(R.id.web_view);
	}

	@Override
	public void onListener() {
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onLoad() {
		String title = getIntent().getStringExtra("title");
		// A missing title extra shows an empty title rather than null.
		titleBar.setTitle(title == null ? "" : title);
		webView.setDataSource(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 网页能后退时先后退
		if (webView != null && webView.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to the web view before the default handling.
		webView.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy(); webView must not be used after this.
		webView.destroy();
		super.onDestroy();
	}
}
