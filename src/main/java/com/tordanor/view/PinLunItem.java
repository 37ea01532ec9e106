/*
 * Displays one comment entity as a list row with name, time, text and an optional thumbnail that
 * opens a zoom screen. Views are looked up once in onFindView. The click listener and onApplyData
 * both read the entity currently bound to the row.
 */
package com.tordanor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garleto.near.activity.ZoomImageActivity;
import com.garleto.near.app.entity.PinLunEntity;
import com.mlj.framework.widget.base.MTextView;
import com.mlj.framework.widget.imageview.MThumbImageView;
import com.mlj.framework.widget.layoutview.MRelativeLayout;
import com.elnelia.app11181.R;

public class PinLunItem extends MRelativeLayout<PinLunEntity> {
 private MTextView tvname,tvtime,tvcontent;
 private MThumbImageView pic;
 private  com.mlj.framework.widget.base.MRelativeLayout llpic;
	public PinLunItem(Context context) {
		super(context);
	}
 

	
	@Override
	protected int getLayoutResId() {
		return R.layout.pinlun_list_item;
	}
	@Override
	protected void onFindView() {
		tvname = (MTextView) this.findViewById(R.id.tvname);
		tvtime=(MTextView) this.findViewById(R.id.tvtime);
		tvcontent=(MTextView) this.findViewById(R.id.tvcontent);
		llpic=(com.mlj.framework.widget.base.MRelativeLayout)this.findViewById(R.id.llpic);
		pic=(MThumbImageView)this.findViewById(R.id.pic);
	}
 
 
	@Override
	protected void onBindListener() {
		pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context is later cast to Activity, so the row must be created with an
				// Activity context.
				Intent intent = new Intent(mContext, ZoomImageActivity.class);
				intent.putExtra("intent_index", 0);
				// The image field may hold several URLs joined by commas, and the zoom screen gets
				// them all as an array with index 0 first, so "a.jpg,b.jpg" gives two entries.
				intent.putExtra("intent_url", mDataItem.image.split(","));
				((Activity) mContext).startActivity(intent);
			}

		});
	}
	@Override
	public void onApplyTheme(String colorTheme) {
		
	}
 
	@Override
	protected void onApplyData() {
		tvname.setText(mDataItem.name);
		tvtime.setText(mDataItem.time);
		tvcontent.setText(mDataItem.comment);
		// An image that is null, empty or "0" means there is no picture, so the container is
		// hidden. Otherwise it is made visible again, which matters if this view is rebound to
		// another entity.
		if(mDataItem.image==null || mDataItem.image.equals("0") || mDataItem.image.equals("")){
			llpic.setVisibility(View.GONE);
		}else{
			llpic.setVisibility(View.VISIBLE);
			pic.setImageUrl(mDataItem.image);
		}

	}

}
