/*
 * Fills the h6_pics container of the inflated layout from the bound entity's pic string, turning
 * each non-blank comma-separated entry into a thumbnail loaded from that URL.
 */
package com.garleto.near.app.view.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garleto.near.app.model.MiaoZhuanEntity;
import com.mlj.framework.widget.imageview.MThumbImageView;
import com.mlj.framework.widget.layoutview.MRelativeLayout;
import com.elnelia.app11181.R;

/** The task's pictures (pic: comma-separated URLs) side by side in a scrolling row. */
public class MiaoZhuanDetailPicture extends MRelativeLayout<MiaoZhuanEntity> {
	private LinearLayout mPics;

	public MiaoZhuanDetailPicture(Context context) {
		super(context);
	}

	public MiaoZhuanDetailPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.h6_miaozhuan_picture;
	}

	@Override
	protected void onFindView() {
		mPics = (LinearLayout) findViewById(R.id.h6_pics);
	}

	@Override
	protected void onBindListener() {
	}

	@Override
	protected void onApplyData() {
		// Earlier thumbnails are cleared first because onApplyData can run again for new data; a
		// null pic leaves the container empty.
		mPics.removeAllViews();
		if (mDataItem.getPic() == null)
			return;
		float dp = getResources().getDisplayMetrics().density;
		for (String url : mDataItem.getPic().split(",")) {
			// Blank pieces are skipped, so "a.jpg,,b.jpg," yields two pictures.
			if (url.trim().length() == 0)
				continue;
			MThumbImageView pic = new MThumbImageView(getContext());
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Sizes are in dp times density: at density 2 each picture is 320 by 240 pixels with
			// 8-pixel margins.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (160 * dp), (int) (120 * dp));
			lp.setMargins((int) (4 * dp), (int) (4 * dp), (int) (4 * dp), (int) (4 * dp));
			mPics.addView(pic, lp);
			pic.setImageUrl(url.trim());
		}
	}
}
