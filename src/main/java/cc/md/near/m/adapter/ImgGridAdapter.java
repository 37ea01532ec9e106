/*
 * Shows a grid of thumbnails, one per URL in the given array, and opens ZoomImageActivity when a
 * thumbnail is tapped. The click passes the tapped index and the whole URL array, so the viewer
 * can start at that image and page through the rest.
 */
package cc.md.near.m.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garleto.near.activity.ZoomImageActivity;
import com.mlj.framework.widget.imageview.MThumbImageView;
import com.elnelia.app11181.R;

public class ImgGridAdapter extends BaseAdapter {

	Context context;
	String[] imageUrls;

	public ImgGridAdapter(Context context, String[] imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		AreaHolder holder = null;
		if (convertView == null) {
			holder = new AreaHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.img_grid_item, null);
			holder.img = (MThumbImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		} else {
			holder = (AreaHolder) convertView.getTag();
		}
		holder.img.setImageUrl(imageUrls[position]);
		// The listener is set again on every bind, so a recycled cell opens the position it now
		// shows rather than the one it was built for.
		holder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context must be an Activity, because it is cast to one to start the viewer.
				Intent intent = new Intent(context,ZoomImageActivity.class);
				intent.putExtra("intent_index",position);
				intent.putExtra("intent_url", imageUrls);
				((Activity) context).startActivity(intent);
			}
		});
		return convertView;
	}

	class AreaHolder {
		MThumbImageView img;
	}
}
