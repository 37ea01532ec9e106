/*
 * Lists payment choices as rows, each a name with a checkbox image at the right. The selection
 * lives in the caller's maps under "selected": the constructor writes it into every map, setcheck
 * rewrites it for all rows, and getView only reads it. Changing a map and calling
 * notifyDataSetChanged is therefore enough to update the list.
 */
package cc.md.near.m.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 支付方式列表：每行 "name" 与 "selected" 标记；firstSelected 时第一行初始选中。
 */
public class PayTypeAdapter extends BaseAdapter {
	private Context context;
	private List<? extends Map<String, Object>> list;

	public PayTypeAdapter(Context context, List<? extends Map<String, Object>> list, boolean firstSelected) {
		this.context = context;
		this.list = list;
		// Every map is written, which clears flags left from earlier use. With firstSelected true
		// and three rows, for example, the flags become true, false, false. The caller's maps are
		// changed in place.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("selected", firstSelected && i == 0);
		}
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
	 * 把所有行设为同一选中状态并刷新。
	 */
	public void setcheck(boolean check) {
		for (Map<String, Object> item : list) {
			item.put("selected", check);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			// Uses AbsListView.LayoutParams because the row is a direct child of the list. The
			// name takes weight 1, which pushes the checkbox to the right edge.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder.tv_name = new TextView(context);
			holder.tv_name.setTextSize(16);
			holder.tv_name.setTextColor(0xff333333);
			row.addView(holder.tv_name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.iv_check = new ImageView(context);
			row.addView(holder.iv_check);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> item = list.get(position);
		holder.tv_name.setText(String.valueOf(item.get("name")));
		// A missing or non-Boolean flag counts as unchecked.
		holder.iv_check.setImageResource(Boolean.TRUE.equals(item.get("selected"))
				? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
		return convertView;
	}

	class Holder {
		TextView tv_name;
		ImageView iv_check;
	}
}
