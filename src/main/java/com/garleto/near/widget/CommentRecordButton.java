/*
 * Ties a MediaRecorder's lifetime to one touch gesture. Down starts recording to mSavePath, up
 * stops it and hands the path to the listener, and cancel stops it and deletes the file.
 * setSavePath must be called before the first press, since startRecord does nothing while the path
 * is null. A non-null mRecorder is the only sign of an active recording, and stopRecord releases
 * it.
 */
package com.garleto.near.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * 按住录音（MediaRecorder，AMR 格式写到保存路径），松开结束并把文件交给监听；
 * 不足一秒或移出取消则丢弃。
 */
public class CommentRecordButton extends Button {
	private static final long MIN_TIME = 1000;
	private String mSavePath;
	private OnFinishedRecordListener mListener;
	private MediaRecorder mRecorder;
	private long mStartTime;

	public CommentRecordButton(Context context) {
		this(context, null);
	}

	public CommentRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public void setSavePath(String path) {
		mSavePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_UP:
			finishRecord();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (stopRecord()) {
				new File(mSavePath).delete();
			}
			break;
		}
		// Consumes every event so the button keeps receiving the gesture through to UP or CANCEL.
		return true;
	}

	private void startRecord() {
		// A second DOWN while recording is ignored, so only one recorder exists at a time.
		if (mSavePath == null || mRecorder != null) {
			return;
		}
		File file = new File(mSavePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs source, format, encoder, file, prepare and start in this order;
			// if any step throws, the recorder is released and the button stays idle.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSavePath);
			mRecorder.prepare();
			mRecorder.start();
			mStartTime = System.currentTimeMillis();
			setText("松开 结束");
		} catch (Exception e) {
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 停止录音；返回是否正在录音且正常停止。
	 */
	private boolean stopRecord() {
		if (mRecorder == null) {
			return false;
		}
		boolean ok = true;
		try {
			// stop throws when no valid audio was captured, such as a press released at once, and
			// then the file is not reported.
			mRecorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		setText("按住 说话");
		return ok;
	}

	private void finishRecord() {
		if (!stopRecord()) {
			return;
		}
		// mStartTime is set only after start succeeds; a 600 ms press deletes the file and shows
		// the too-short toast.
		if (System.currentTimeMillis() - mStartTime < MIN_TIME) {
			new File(mSavePath).delete();
			Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mListener != null) {
			mListener.onFinishedRecord(mSavePath);
		}
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}
}
