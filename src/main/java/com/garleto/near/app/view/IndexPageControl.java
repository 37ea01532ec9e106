/*
 * Draws mCount dots centred in the view and highlights the one at mCurrent; bindScrollLayout sets
 * both and redraws whenever the pager selects a page.
 */
package com.garleto.near.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of page dots following a ViewPager: the current page's dot is white, the others grey. */
public class IndexPageControl extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCount;
	private int mCurrent;

	public IndexPageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindScrollLayout(ViewPager pager, int count) {
		mCount = count;
		mCurrent = pager.getCurrentItem();
		// This setter replaces any page-change listener set on the pager before.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrent = position;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = 3 * getResources().getDisplayMetrics().density;
		float step = 4 * r;
		// With density 2, r is 6px and step 24px; five dots in a 300px view start at x = (300 -
		// 96) / 2 = 102 and end at 198. Before binding, mCount is 0 and nothing is drawn.
		float x = (getWidth() - step * (mCount - 1)) / 2;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mCurrent ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, r, mPaint);
		}
	}
}
