package com.mlj.framework.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import zline.lane.LaneInst;

/** An ImageView that downloads its picture, showing a placeholder until then. */
public class MThumbImageView extends ImageView {

	public MThumbImageView(Context context) {
		super(context);
	}

	public MThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		new LaneInst(getContext()).imageLoad(this, url);
	}
}
