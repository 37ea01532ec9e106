package com.mlj.framework.widget.layoutview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * A view showing one T: inflates getLayoutResId(), then onFindView() and onBindListener() (from the
 * constructor, before the subclass's field initialisers); setDataSource(T) then onApplyData().
 */
public abstract class MRelativeLayout<T> extends RelativeLayout {
	protected Context mContext;
	protected T mDataItem;

	public MRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public MRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(getLayoutResId(), this);
		onFindView();
		onBindListener();
	}

	protected abstract int getLayoutResId();

	protected abstract void onFindView();

	protected void onBindListener() {
	}

	protected abstract void onApplyData();

	/** Hook for a colour theme; the app has a single one. */
	public void onApplyTheme(String themePrefix) {
	}

	/** Hook for the screen to pass on results meant for this view. */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void setDataSource(T data) {
		mDataItem = data;
		onApplyData();
	}
}
