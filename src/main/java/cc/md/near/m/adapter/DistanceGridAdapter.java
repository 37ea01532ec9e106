/*
 * Feeds a grid of DistanceBean tiles, drawing each one highlighted or plain from the bean's own
 * selected flag. setSelect, by index or by distance value, rewrites that flag on every bean and
 * records the chosen index in selectId, which getSelected returns. getView only reads the flags,
 * so a selection survives view recycling.
 */
package cc.md.near.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.md.near.m.bean.DistanceBean;

import com.elnelia.app11181.R;

import java.util.List;

public class DistanceGridAdapter extends BaseAdapter {

	Context context;
	List<DistanceBean> distances;
	/**
	 * Starts at 0 before any setSelect call, so getSelected reports the first tile even when
	 * nothing has been chosen.
	 */
	private int selectId;

	public DistanceGridAdapter(Context context, List<DistanceBean> distances) {
		this.context = context;
		this.distances = distances;
	}

	@Override
	public int getCount() {
		return distances.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the bean; callers read distances directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * For example, index 2 on four beans leaves only the third selected. An index outside the list
	 * deselects all of them yet is still stored in selectId.
	 */
	public void setSelect(int index) {
		selectId = index;
		for (int i = 0; i < distances.size(); i++) {
			if (i == selectId) {
				distances.get(i).setSelected(true);
			} else {
				distances.get(i).setSelected(false);
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Matching compares against each bean's getDistance. With no match every bean is deselected,
	 * while selectId keeps its previous value.
	 */
	public void setSelect(String distance) {
		
		for (int i = 0; i < distances.size(); i++) {
			if (distance.equals(distances.get(i).getDistance()) ) {
				selectId=i;
				distances.get(i).setSelected(true);
			} else {
				distances.get(i).setSelected(false);
			}
		}
		notifyDataSetChanged();
	}

	public int getSelected() {
		return selectId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaHolder holder = null;
		if (convertView == null) {
			holder = new AreaHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sel_grid_item, null);
			holder.bgLayout = (LinearLayout) convertView
					.findViewById(R.id.bgLayout);
			holder.title = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (AreaHolder) convertView.getTag();
		}
		// Both branches set the background and the text color, so a recycled tile never keeps the
		// look of its earlier bean.
		if (distances.get(position).isSelected()) {
			holder.bgLayout.setBackgroundColor(context.getResources().getColor(
					R.color.app_blue));
			holder.title.setTextColor(context.getResources().getColor(
					R.color.common_white));
		} else {
			holder.bgLayout.setBackgroundResource(R.drawable.sel_shap_bg);
			holder.title.setTextColor(context.getResources().getColor(
					R.color.common_black_word));
		}
		holder.title.setText(distances.get(position).getName());
		return convertView;
	}

	class AreaHolder {
		TextView title;
		LinearLayout bgLayout;
	}
}
