/*
 * Shows each map of the list as a cell with an icon above a label, for use in a grid; cells are
 * built in code once and then recycled.
 */
package cc.md.near.m.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 聊天面板（图片、拍照、位置、付款）：每格 "icon"（drawable id）与 "name"。
 */
public class GridAdapter extends BaseAdapter {
	Context context;
	List<? extends Map<String, Object>> list;

	public GridAdapter(Context context, List<? extends Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 图标在上、文字在下的格子。
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = list.get(position);
		// A recycled cell is reused as it is. Its child 0 is the icon and child 1 the label, which
		// is why the getChildAt calls below use those indexes.
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(pad, pad, pad, pad);
			cell.addView(new ImageView(context));
			TextView tv = new TextView(context);
			tv.setTextSize(13);
			tv.setTextColor(0xff333333);
			tv.setGravity(Gravity.CENTER);
			cell.addView(tv);
		}
		ImageView iv = (ImageView) cell.getChildAt(0);
		Object icon = item.get("icon");
		// Only an Integer icon value is applied as a drawable resource. Any other value leaves the
		// image view as it is.
		if (icon instanceof Integer) {
			iv.setImageResource((Integer) icon);
		}
		((TextView) cell.getChildAt(1)).setText(String.valueOf(item.get("name")));
		return cell;
	}
}
