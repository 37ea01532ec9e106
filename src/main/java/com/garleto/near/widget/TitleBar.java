/*
 * Reads text, drawableLeft and drawableRight from the XML attributes and builds a bar with a
 * centred single-line title and an icon slot at each end, all sized by one 48 dp measure. Each
 * icon starts GONE, and its setter shows or hides it depending on whether a listener or null is
 * passed.
 */
package com.garleto.near.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelia.app11181.R;

/**
 * 标题栏：中间标题（布局里的 android:text），左右图标（android:drawableLeft / drawableRight，
 * 缺省为返回与更多），图标在设置了点击监听后才显示。
 */
public class TitleBar extends RelativeLayout {
	/**
	 * The order here sets the indices read below: 0 is text, 1 is the left drawable and 2 is the
	 * right drawable.
	 */
	private static final int[] ATTRS = { android.R.attr.text, android.R.attr.drawableLeft,
			android.R.attr.drawableRight };
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private TextView mTitle;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		CharSequence title = a.getText(0);
		Drawable left = a.getDrawable(1);
		Drawable right = a.getDrawable(2);
		// The array is recycled as soon as the values are read and must not be used after this.
		a.recycle();
		if (getBackground() == null) {
			setBackgroundResource(R.color.app_blue);
		}
		// 48 dp sets the title's height and each icon's square, which is 144 px at density 3.
		int size = (int) (48 * getResources().getDisplayMetrics().density);

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(18);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setText(title);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, size);
		// Margins equal to the icon width keep the title centred and clear of both icons, even
		// when only one icon is shown.
		lp.leftMargin = size;
		lp.rightMargin = size;
		addView(mTitle, lp);

		// A missing attribute falls back to a platform icon.
		mLeftIcon = icon(left != null ? left : getResources().getDrawable(android.R.drawable.ic_menu_revert),
				ALIGN_PARENT_LEFT, size);
		mRightIcon = icon(right != null ? right : getResources().getDrawable(android.R.drawable.ic_menu_more),
				ALIGN_PARENT_RIGHT, size);
	}

	private ImageView icon(Drawable d, int rule, int size) {
		ImageView iv = new ImageView(getContext());
		iv.setImageDrawable(d);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(size, size);
		lp.addRule(rule);
		// Icons are centred vertically within the bar, whose own height comes from the layout.
		lp.addRule(CENTER_VERTICAL);
		addView(iv, lp);
		return iv;
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setLeftIconOnClickListener(OnClickListener l) {
		mLeftIcon.setOnClickListener(l);
		mLeftIcon.setVisibility(l != null ? VISIBLE : GONE);
	}

	public void setRightIconOnClickListener(OnClickListener l) {
		mRightIcon.setOnClickListener(l);
		mRightIcon.setVisibility(l != null ? VISIBLE : GONE);
	}
}
