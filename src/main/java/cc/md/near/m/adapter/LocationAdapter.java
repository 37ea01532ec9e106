/*
 * Shows each LocationBean as a two-line row, with the name above the address, reusing rows through
 * the holder stored in the view tag. getItem returns the position rather than the bean, so callers
 * index locations themselves.
 */
package cc.md.near.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.md.near.m.bean.LocationBean;

import com.elnelia.app11181.R;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

	Context context;
	List<LocationBean> locations;

	public LocationAdapter(Context context, List<LocationBean> locations) {
		this.context = context;
		this.locations = locations;
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaHolder holder = null;
		if (convertView == null) {
			holder = new AreaHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.location_item, null);
			holder.item_tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
			holder.item_tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);
			convertView.setTag(holder);
		} else {
			holder = (AreaHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row fully replaces what the previous
		// location showed.
		holder.item_tv_name.setText(locations.get(position).getName());
		holder.item_tv_content.setText(locations.get(position).getAddress());
		return convertView;
	}

	class AreaHolder {
		TextView item_tv_name;
		TextView item_tv_content;
	}
}
