/*
 * Runs a piece of work on a new thread and delivers its result on the main looper, optionally
 * behind a modal progress dialog. get builds on run to fetch a URL as UTF-8 text. load does the
 * blocking HTTP GET that both get and LaneInst's image loading use.
 */
package zline.lane;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs work on a thread and calls back on the main thread, with a progress dialog when asked.
 */
public class LaneHttp {
	public interface HttpCallback {
		void callback(String response, boolean progress);
	}

	public interface ThreadWork {
		Object run();
	}

	public interface ThreadCallback {
		void callback(Object result);
	}

	private Context context;

	public LaneHttp(Context context) {
		this.context = context;
	}

	public void run(final ThreadWork work, final ThreadCallback callback, boolean progress) {
		ProgressDialog pro = null;
		// The dialog needs an Activity window; when the activity sits inside a parent activity, it
		// is shown on the parent's window instead.
		if (progress && context instanceof Activity) {
			Activity host = (Activity) context;
			if (host.getParent() != null)
				host = host.getParent();
			pro = ProgressDialog.show(host, null, "加载中…");
		}
		final ProgressDialog dialog = pro;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				// The finally block posts the callback even when work.run throws, so the dialog is
				// dismissed and the callback runs with null while the exception still ends the
				// worker thread.
				try {
					result = work.run();
				} finally {
					final Object done = result;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							callback.callback(done);
						}
					});
				}
			}
		}).start();
	}

	/** GETs the url; the callback gets the body, or null on failure. */
	public void get(final String url, final boolean progress, final HttpCallback callback) {
		run(new ThreadWork() {
			@Override
			public Object run() {
				byte[] data = load(url);
				// A failed load stays null rather than becoming a string.
				return data == null ? null : new String(data, StandardCharsets.UTF_8);
			}
		}, new ThreadCallback() {
			@Override
			public void callback(Object result) {
				callback.callback((String) result, progress);
			}
		}, progress);
	}

	/** The body of a GET, or null on failure. Call it off the main thread. */
	public static byte[] load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s to read; a timeout, like any other exception here, lands in
			// the catch and yields null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// An HTTP error status makes getInputStream throw, so error responses also come back
			// as null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
