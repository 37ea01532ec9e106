// Stand-in for afinal's FinalBitmap (image loader): downloads on a thread, shows the loading image until then.
package net.tsz.afinal;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int loadingImage;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public void display(final View view, final String url) {
		if (loadingImage != 0) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(loadingImage);
			} else {
				view.setBackgroundResource(loadingImage);
			}
		}
		// afinal's FinalBitmap caches bitmaps in memory and on disk; this stub downloads again on
		// each call, on a new thread.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					return; // the loading image stays
				}
				if (bitmap == null) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bitmap);
						} else {
							view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		}.start();
	}
}
