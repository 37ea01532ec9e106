/*
 * Streams an audio URL with a MediaPlayer that exists only while playing, and a non-null mPlayer
 * is the playing state. onClick creates the player and prepares it asynchronously. stop runs on a
 * second click, on completion, on error, on a new URL and on detach; it releases the player and
 * resets the label through showState.
 */
package com.garleto.near.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 语音气泡：点击用 MediaPlayer 播放音频地址，再点停止。
 */
public class PlayBubble extends TextView implements View.OnClickListener {
	private String mUrl;
	private int mLength;
	private MediaPlayer mPlayer;

	public PlayBubble(Context context) {
		this(context, null);
	}

	public PlayBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad * 2, pad, pad * 2, pad);
		setGravity(Gravity.CENTER_VERTICAL);
		setTextColor(0xffffffff);
		if (getBackground() == null) {
			setBackgroundColor(0xff4fa3e0);
		}
		setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_play, 0, 0, 0);
		setOnClickListener(this);
		showState();
	}

	/**
	 * length：语音秒数，0 为未知（不显示秒数）。
	 */
	public void setAudioUrl(String url, int length) {
		// Any current playback stops first, so a reused bubble never keeps playing the previous
		// URL.
		stop();
		mUrl = url;
		mLength = length;
		showState();
	}

	private void showState() {
		if (mPlayer != null) {
			setText("播放中…");
		} else {
			// Length 5 shows 语音 5″.
			setText(mLength > 0 ? "语音 " + mLength + "″" : "语音");
		}
	}

	@Override
	public void onClick(View v) {
		if (mPlayer != null) {
			stop();
			return;
		}
		if (TextUtils.isEmpty(mUrl)) {
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mUrl);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					fail();
					// Returning true marks the error as handled, so the completion listener is not
					// called as well.
					return true;
				}
			});
			// prepareAsync returns at once and playback starts in onPrepared, but the label
			// already shows the playing text from here.
			mPlayer.prepareAsync();
			showState();
		} catch (Exception e) {
			fail();
		}
	}

	private void fail() {
		stop();
		Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
	}

	private void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		showState();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the player when the view leaves the window, for example a list row scrolled
		// away.
		stop();
		super.onDetachedFromWindow();
	}
}
