/*
 * Pages the banner list in a ViewPager. Each page is a new ImageView that loads the item's picture
 * and opens WebActivity on the item's link when tapped. A page is added to the container when it
 * is created and removed when the pager discards it.
 */
package cc.md.near.m.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.md.near.m.bean.GunInfo;

import com.tordanor.WebActivity;

import java.util.List;

import zline.lane.LaneInst;

/**
 * 首页轮播图：每页显示 logourl 图片，点击用 WebActivity 打开 up_url。
 */
public class GunAdapter extends PagerAdapter {
	private Activity activity;
	private List<GunInfo> list;

	/**
	 * width/height 为调用方给的屏幕宽度和高度；ViewPager 自己把每页撑满，这里不需要它们。
	 */
	public GunAdapter(Activity activity, List<GunInfo> list, int width, int height) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the view and its key object are the
		// same instance.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final GunInfo info = list.get(position);
		ImageView iv = new ImageView(activity);
		// FIT_XY stretches the picture to the page size without keeping its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		new LaneInst(activity).imageLoad(iv, info.getLogourl());
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("title", "详情");
				intent.putExtra("url", info.getUp_url());
				activity.startActivity(intent);
			}
		});
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
