/*
 * Puts a picture into an ImageView from a cache shared by the whole process. On a miss it shows
 * the stub, downloads and decodes the URL on a new thread, caches the bitmap and posts it to the
 * main thread. The view's tag holds the last URL asked for it, so only the newest request sets its
 * picture.
 */
package com.garleto.near.app.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Loads pictures from URLs on worker threads; the stub picture shows until a picture has come. */
public class ImageLoader {
	/**
	 * Static, so every loader shares it; nothing here removes entries, and each access locks the
	 * map because worker threads write to it.
	 */
	private static final Map<String, Bitmap> CACHE = new HashMap<String, Bitmap>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * 0 until setStub_id is called.
	 */
	private int stub_id;

	public ImageLoader(Context context) {
	}

	public void setStub_id(int stub_id) {
		this.stub_id = stub_id;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		Bitmap cached;
		synchronized (CACHE) {
			cached = CACHE.get(url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(stub_id);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
				}
				// A failed download or decode leaves the stub and caches nothing, so the next call
				// for that URL tries again.
				if (bitmap == null)
					return;
				synchronized (CACHE) {
					CACHE.put(url, bitmap);
				}
				final Bitmap b = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been recycled for another URL meanwhile.
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(b);
					}
				});
			}
		}).start();
	}
}
