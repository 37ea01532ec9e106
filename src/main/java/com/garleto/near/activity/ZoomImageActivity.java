/*
 * Full-screen pager of remote images on black. Each page is an ImageView fitted to the screen that
 * loads its URL when the pager creates the page, and a tap on any page closes the activity.
 */
package com.garleto.near.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import zline.lane.LaneInst;

/**
 * 图片浏览：intent_url 图片地址数组，intent_index 打开的那一张，左右滑动翻页，点击关闭
 */
public class ZoomImageActivity extends Activity {
	private String[] urls;
	private LaneInst laneInst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayExtra("intent_url");
		// Without URLs there is nothing to show, so the activity ends before building any view.
		if (urls == null || urls.length == 0) {
			finish();
			return;
		}
		laneInst = new LaneInst(this);
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ZoomImageActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// Trimmed so stray spaces around a URL don't break the load; one LaneInst serves
				// all pages.
				laneInst.imageLoad(image, urls[position].trim());
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called after setAdapter so the pager knows the page count. ChatMsgViewAdapter always
		// passes index 0.
		pager.setCurrentItem(getIntent().getIntExtra("intent_index", 0));
		setContentView(pager);
	}
}
