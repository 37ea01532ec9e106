/*
 * Clips the thumbnail to a circle. Each onDraw rebuilds a path centred in the view with a radius
 * of half the shorter side, clips the canvas to it, lets the parent draw, then restores the
 * canvas.
 */
package com.garleto.near.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.mlj.framework.widget.imageview.MThumbImageView;

/** A downloaded picture (setImageUrl) shown in a circle, as the users' heads are. */
public class CircleThumbImageView extends MThumbImageView {
	private final Path mPath = new Path();

	public CircleThumbImageView(Context context) {
		super(context);
	}

	public CircleThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		// For a 100x60 view the circle is centred at (50, 30) with radius 30, so the left and
		// right strips are cut off.
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
