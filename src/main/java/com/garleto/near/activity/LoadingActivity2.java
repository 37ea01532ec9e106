/*
 * Adds a loading overlay over an activity's content. The overlay is built once on the first
 * gotoLoading, added on top with addContentView, and afterwards only shown or hidden.
 */
package com.garleto.near.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mlj.framework.activity.BaseActivity;

/**
 * 带"加载中"遮罩的页面：gotoLoading 盖住内容，gotoSuccessful 移开；getAutoLoading 为真时设置布局后即显示遮罩
 */
public abstract class LoadingActivity2 extends BaseActivity {
	private View mLoadingView;

	protected boolean getAutoLoading() {
		return true;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Subclasses return false from getAutoLoading to start without the overlay.
		if (getAutoLoading()) {
			gotoLoading();
		}
	}

	public void gotoLoading() {
		// The overlay is built only on first use; calling gotoSuccessful before this point does
		// nothing.
		if (mLoadingView == null) {
			LinearLayout layout = new LinearLayout(this);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundColor(0x66000000);
			// 遮罩吃掉点击，加载时不能操作下面的内容
			layout.setClickable(true);
			layout.addView(new ProgressBar(this));
			TextView text = new TextView(this);
			text.setText("加载中…");
			text.setTextColor(Color.WHITE);
			layout.addView(text);
			// Added after the layout, so it draws above the layout and fills the whole content
			// area.
			addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mLoadingView = layout;
		}
		mLoadingView.setVisibility(View.VISIBLE);
	}

	public void gotoSuccessful() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}
}
