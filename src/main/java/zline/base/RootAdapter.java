/*
 * Base adapter over a List<T> that attaches itself to the given list view in its constructor;
 * getCount and getItem read the held list, and subclasses supply getView.
 */
package zline.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Adapter of a list of T that sets itself as the list's adapter. */
public abstract class RootAdapter<T> extends BaseAdapter {
	protected Activity context;
	protected LayoutInflater inflater;
	private List<T> datas = new ArrayList<T>();

	public RootAdapter(Activity activity, AbsListView listView) {
		context = activity;
		inflater = LayoutInflater.from(activity);
		listView.setAdapter(this);
	}

	public List<T> getDatas() {
		return datas;
	}

	public void setDatas(List<T> datas) {
		// setDatas keeps the caller's list itself, so later edits to it show only after another
		// notifyDataSetChanged.
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
