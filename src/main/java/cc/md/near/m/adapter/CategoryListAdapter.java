/*
 * Adapts a list of string-keyed maps into single-text rows. Each map supplies a "name" to display
 * and an "isselected" marker that chooses the text color. The two setSelected overloads, one by
 * position and one by name, rewrite that marker on every map and then notify the list so getView
 * repaints. getView reads both keys from the map of every row it draws, so each map must hold them
 * before the first draw.
 */
package cc.md.near.m.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelia.app11181.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> itemList;
	private Context context;

	public CategoryListAdapter(Context c,
			ArrayList<HashMap<String, Object>> items) {
		context = c;
		itemList = items;
	}

	@Override
	public int getCount() {

		return itemList.size();
	}

	@Override
	public Object getItem(int position) {

		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Marks only the map at position as selected and clears all the others; a position outside
	 * 0..size-1 clears every row.
	 */
	public void setSelected(int position) {
		for (int i = 0; i < itemList.size(); i++) {
			HashMap<String, Object> item = itemList.get(i);
			if (i == position) {
				item.put("isselected", "selected");
			} else {
				item.put("isselected", "");
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * A null or empty name returns without touching any marker. Otherwise every map whose "name"
	 * equals it is marked, so duplicate names are all highlighted, and a name with no match clears
	 * every row.
	 */
	public void setSelected(String name) {
		if(name==null||name.equals("")){
			return;
		}
		for (int i = 0; i < itemList.size(); i++) {
			HashMap<String, Object> item = itemList.get(i);
			if (item.get("name").toString().equals(name)) {
				item.put("isselected", "selected");
			} else {
				item.put("isselected", "");
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Datalist data = new Datalist();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.category_item, null);
		data.mNameTextView = (TextView) convertView.findViewById(R.id.name);
		String name = itemList.get(position).get("name").toString();
		data.mNameTextView.setText(name);
		// "selected" gives the popwindowcolor resource color; any other value, including the empty
		// string written by setSelected, gives black.
		if (itemList.get(position).get("isselected").toString()
				.equals("selected")) {
			data.mNameTextView.setTextColor(context.getResources().getColor(
					R.color.popwindowcolor));
		} else {
			data.mNameTextView.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	private class Datalist {
		public TextView mNameTextView;
	}
}
