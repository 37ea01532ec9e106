/*
 * Starts one of three picker intents for an activity with the caller's request codes, and keeps
 * the file the camera writes into. The activity matches those codes in onActivityResult. getFile
 * then returns the same file the camera intent was given, because the file stays cached until the
 * next camera request clears it.
 */
package com.garleto.near.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * 拍照、相册、裁剪取图, 结果回到 activity 的 onActivityResult
 */
public class UploadPicManager {
	private Activity activity;
	private int cameraCode;
	private int albumCode;
	private int cropCode;
	private File file;

	public UploadPicManager(Activity activity, int cameraCode, int albumCode, int cropCode) {
		this.activity = activity;
		this.cameraCode = cameraCode;
		this.albumCode = albumCode;
		this.cropCode = cropCode;
	}

	/** 0 拍照, 1 相册, 其它 相册取图后裁剪 */
	public void ChooseAlert(int type) {
		if (type == 0) {
			// Clearing the cache makes getFile create a fresh timestamped name for each photo, so
			// an earlier shot is not overwritten.
			file = null;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile()));
			activity.startActivityForResult(intent, cameraCode);
		} else if (type == 1) {
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), albumCode);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// These extras ask a picker that honours them for a 1:1 crop scaled to 300 by 300 and
			// returned as data in the result intent.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, cropCode);
		}
	}

	/** 拍照和裁剪后保存的图片文件 */
	public File getFile() {
		if (file == null) {
			File dir = new File(Environment.getExternalStorageDirectory(), "near");
			// The result of mkdirs is ignored; the file path is built either way.
			dir.mkdirs();
			file = new File(dir, System.currentTimeMillis() + ".jpg");
		}
		return file;
	}

	public static void saveMyBitmap(File f, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		// Writes f as a JPEG at quality 90, replacing any earlier content.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
