package com.mlj.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mlj.framework.net.ITaskContext;

/**
 * Base screen: onQueryArguments(intent) in onCreate; onFindView() and onBindListener() after
 * setContentView.
 */
public class BaseActivity extends Activity implements ITaskContext {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onQueryArguments(getIntent());
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onFindView();
		onBindListener();
	}

	/** Reads the extras of the starting intent. */
	protected void onQueryArguments(Intent intent) {
	}

	/** Looks up the views of the layout. */
	protected void onFindView() {
	}

	/** Sets the listeners of the views. */
	protected void onBindListener() {
	}

	public void showToastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
