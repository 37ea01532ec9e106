/*
 * ViewPager that pages through a fixed list of prepared views: setDatas installs an adapter whose
 * pages are the list's views themselves, added to the pager when instantiated and removed when
 * destroyed.
 */
package zline.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** A ViewPager of the given views. */
public class CCMiduViewPagerView extends ViewPager {

	public CCMiduViewPagerView(Context context) {
		super(context);
	}

	public void setDatas(final List<View> views) {
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each view is added as-is, so it must not already have another parent.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
