/*
 * Downloads a file in the background into a "near" folder on external storage and shows percent
 * progress in the dialog. When done it closes the dialog and either opens the package installer on
 * the file or shows a failure toast.
 */
package cc.md.near.m.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.tordanor.view.LscMsgDialog;

/**
 * 下载安装包, 进度显示在对话框里, 下完打开安装
 */
public class DownWithProTask extends AsyncTask<Void, Integer, File> {
	private Context context;
	private String url;
	private LscMsgDialog dialog;

	public DownWithProTask(Context context, String url, LscMsgDialog dialog) {
		this.context = context;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	protected File doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int total = conn.getContentLength();
			// The file is named after the last path segment when that ends in .apk, so
			// ".../app.apk?v=2" gives app.apk. Otherwise the name is the current time in ms plus
			// .apk. An existing file with the same name is overwritten.
			String name = Uri.parse(url).getLastPathSegment();
			if (name == null || !name.endsWith(".apk"))
				name = System.currentTimeMillis() + ".apk";
			File dir = new File(Environment.getExternalStorageDirectory(), "near");
			dir.mkdirs();
			File file = new File(dir, name);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len, done = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				done += len;
				// Content length is -1 when the server sends none, and then no progress is shown.
				// 100L keeps done*100 in long; for example, 500000 of 2000000 bytes gives 25.
				if (total > 0)
					publishProgress((int) (done * 100L / total));
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProShow(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		dialog.dismiss();
		if (file == null) {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
