/*
 * Draws the separators in dispatchDraw after the children, so the lines lie on top of the cells.
 * The visible children and getNumColumns() decide which cell ends a row.
 */
package com.tordanor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 首页模块网格：格子之间画细分隔线（每格右边与下边，最后一列不画右边）。
 */
public class LineGridView extends GridView {
	private Paint mPaint = new Paint();

	public LineGridView(Context context) {
		this(context, null);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xffdddddd);
		mPaint.setStrokeWidth(1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		// A column count of 0 or less skips drawing, which also avoids a modulo by zero.
		if (columns <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// For example, with 3 columns, children 0 and 1 get a right edge and child 2 (i+1=3)
			// does not; every child gets a bottom edge.
			if ((i + 1) % columns != 0) {
				canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), mPaint);
			}
			canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), mPaint);
		}
	}
}
