/*
 * Implements LaneBase over one LaneHttp: HTTP calls pass straight through, Gson parsing turns
 * failures into null or an empty list, and imageLoad fetches pictures off the main thread into a
 * cache of 64 bitmaps that every instance shares.
 */
package zline.lane;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LaneInst implements LaneBase {
	/**
	 * LruCache counts entries here, not bytes, since sizeOf is not overridden.
	 */
	private static final LruCache<String, Bitmap> images = new LruCache<String, Bitmap>(64);
	/** The url each view waits for, so a recycled row keeps only its newest picture. */
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private LaneHttp lane;

	public LaneInst(Context context) {
		lane = new LaneHttp(context);
	}

	@Override
	public void httpGet(String url, boolean progress, LaneHttp.HttpCallback callback) {
		lane.get(url, progress, callback);
	}

	@Override
	public void httpNoParams(LaneHttp.ThreadWork work, LaneHttp.ThreadCallback callback, boolean progress) {
		lane.run(work, callback, progress);
	}

	@Override
	public <T> T httpFormat(String json, Class<T> clazz) {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public <T> List<T> httpFormatList(String json, TypeToken<List<T>> token) {
		List<T> list = null;
		try {
			list = new Gson().fromJson(json, token.getType());
		} catch (Exception e) {
		}
		return list == null ? new ArrayList<T>() : list;
	}

	@Override
	public void imageLoad(final ImageView view, final String url) {
		// Recorded before any early return, so a view that last asked for a null or cached URL
		// ignores an earlier download still in flight.
		wanted.put(view, url);
		Bitmap cached = url == null ? null : images.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Setting a placeholder first keeps a recycled view from showing its previous row's
		// picture while the new one loads.
		view.setImageDrawable(new ColorDrawable(0xFFE0E0E0));
		if (url == null || url.trim().length() == 0)
			return;
		lane.run(new LaneHttp.ThreadWork() {
			@Override
			public Object run() {
				byte[] data = LaneHttp.load(url);
				return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}, new LaneHttp.ThreadCallback() {
			@Override
			public void callback(Object result) {
				// A failed or undecodable image is dropped and the placeholder stays; a decoded
				// image is cached even if the view has moved on to another URL.
				if (result != null) {
					images.put(url, (Bitmap) result);
					if (url.equals(wanted.get(view)))
						view.setImageBitmap((Bitmap) result);
				}
			}
		}, false);
	}
}
