package cc.md.near.m.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 分享弹窗里的分享目标：每格 "icon"（drawable id）与 "name"。
 */
public class MainIconAdapter extends BaseAdapter {
	Context context;
	List<? extends Map<String, Object>> list;

	public MainIconAdapter(Context context, List<? extends Map<String, Object>> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return GridAdapter.iconCell(context, convertView, list.get(position));
	}
}
