/*
 * Hosts one activity per tab inside an ActivityGroup. setContentView puts a click listener on each
 * child of the tab bar, and a click runs onTabChanged with that child's position. onTabChanged
 * asks the LocalActivityManager for the activity under the id "tab" plus the index, swaps its
 * window's decor view into the container, and marks only the matching tab child as selected.
 * Subclasses supply the two view ids and the intent array, which needs an entry for every child of
 * the tab bar.
 */
package com.mlj.framework.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mlj.framework.net.ITaskContext;

/**
 * Tab screen: a click on the i-th child of the tab bar shows the i-th intent in the container;
 * starts on tab 0.
 */
public abstract class BaseClickedTabActivityGroup extends ActivityGroup implements ITaskContext {
	/**
	 * -1 until the first onTabChanged runs; after that, the index last shown.
	 */
	private int mCurrentTab = -1;

	protected abstract int getTabContainerResID();

	protected abstract int getTabBarResID();

	protected abstract Intent[] getTabIntentList();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ViewGroup tabbar = (ViewGroup) findViewById(getTabBarResID());
		for (int i = 0; i < tabbar.getChildCount(); i++) {
			final int index = i;
			tabbar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabChanged(index);
				}
			});
		}
		// Tab 0 is shown as soon as the layout is set, so the subclass's tab intents must be ready
		// before it calls setContentView.
		onTabChanged(0);
	}

	protected void onTabChanged(int index) {
		Window window = getLocalActivityManager().startActivity("tab" + index, getTabIntentList()[index]);
		ViewGroup container = (ViewGroup) findViewById(getTabContainerResID());
		// The previous tab's view is cleared first, so the container holds one tab's window at a
		// time.
		container.removeAllViews();
		container.addView(window.getDecorView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ViewGroup tabbar = (ViewGroup) findViewById(getTabBarResID());
		for (int i = 0; i < tabbar.getChildCount(); i++) {
			tabbar.getChildAt(i).setSelected(i == index);
		}
		mCurrentTab = index;
	}

	public int getCurrentTabIndex() {
		return mCurrentTab;
	}
}
