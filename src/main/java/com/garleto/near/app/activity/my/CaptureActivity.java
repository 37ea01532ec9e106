/*
 * Builds a full-screen camera preview with a text strip at the bottom and hands preview frames,
 * one at a time, to a zxing reader. The surface callback opens the camera once the surface exists
 * and the camera permission is held, asking for it first on API 23 and later; the permission
 * answer opens the camera only if the surface still exists. Frames come through a one-shot
 * callback, so it is armed again after every frame with no code and after every non-URL result. A
 * URL result opens WebActivity and closes this screen; destroying the surface releases the camera.
 */
package com.garleto.near.app.activity.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.tordanor.WebActivity;

/**
 * 扫一扫：相机预览帧交给 zxing 识别；网址用 WebActivity 打开，其它文字显示出来；没有识别到就继续扫描
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	private TextView tvResult;
	/**
	 * One reader serves every frame; decode resets it after each attempt, whether it succeeds or
	 * fails.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		SurfaceView surfaceView = new SurfaceView(this);
		layout.addView(surfaceView);
		tvResult = new TextView(this);
		tvResult.setText("将二维码放入框内，即可自动扫描");
		tvResult.setTextColor(Color.WHITE);
		tvResult.setBackgroundColor(0x99000000);
		tvResult.setPadding(20, 20, 20, 20);
		layout.addView(tvResult, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// No camera is opened here; onRequestPermissionsResult opens it when the user grants
			// the permission, without checking the request code 1.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		} else {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// holder is null when the surface was destroyed while the permission dialog was showing,
		// so a late grant only shows the failure text.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& holder != null) {
			openCamera();
		} else {
			tvResult.setText("无法打开相机");
		}
	}

	private void openCamera() {
		try {
			camera = Camera.open();
			// Turns only the on-screen preview; the bytes given to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame and is then dropped, so each later frame
			// must be asked for again.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			tvResult.setText("无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
		if (camera != null) {
			// The callback is cleared before the preview stops and the camera is released; camera
			// set to null tells the rest of the code it is closed.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			// 这一帧没有二维码，等下一帧
			camera.setOneShotPreviewCallback(this);
		} else {
			onResult(text.trim());
		}
	}

	private String decode(byte[] data, int width, int height) {
		try {
			// The crop is the whole frame (left 0, top 0, full width and height) and is not
			// mirrored; only the luminance plane is read, e.g. a 640x480 preview uses the first
			// 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					width, height, 0, 0, width, height, false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// Any ReaderException, such as no code in the frame, becomes null, which
			// onPreviewFrame reads as "try the next frame".
			return null;
		} finally {
			reader.reset();
		}
	}

	private void onResult(String text) {
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "扫描结果");
			intent.putExtra("url", text);
			startActivity(intent);
			finish();
		} else {
			tvResult.setText("扫描结果：" + text);
			// Scanning goes on after a text result; the same code seen again just shows the same
			// text again.
			camera.setOneShotPreviewCallback(this);
		}
	}
}
