/*
 * Builds its whole layout in code: a message, a hidden horizontal progress bar and one button,
 * stacked vertically in a white box four fifths of the screen wide. The button reads mListener at
 * click time, so a listener set after construction still takes effect. setProShow(int) never makes
 * the bar visible itself, so setProShow() must come first.
 */
package com.tordanor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 提示框：消息和一个按钮；setProShow 后按钮换成下载进度条。
 * 按钮点击交给 setOnClickListener 的监听，没有监听时关闭对话框。
 */
public class LscMsgDialog extends Dialog {
	private TextView mMsg;
	private ProgressBar mPro;
	private Button mBtn;
	private View.OnClickListener mListener;

	/**
	 * cancelOutside：点对话框外是否关闭。
	 */
	public LscMsgDialog(Context context, String btnText, int theme, String msg, boolean cancelOutside) {
		super(context, theme);
		init(context, msg, btnText);
		// Applied after the layout is built; false keeps the dialog open when the user touches
		// outside it.
		setCanceledOnTouchOutside(cancelOutside);
	}

	private void init(Context context, String msg, String btnText) {
		// 16 dp converted to pixels; a density of 2.0, for example, gives 32 px of padding.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(0xffffffff);
		mMsg = new TextView(context);
		mMsg.setTextSize(16);
		mMsg.setTextColor(0xff333333);
		mMsg.setGravity(Gravity.CENTER);
		mMsg.setPadding(0, pad, 0, pad);
		mMsg.setText(msg);
		root.addView(mMsg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The horizontal style gives a determinate bar; max 100 matches the percent passed to
		// setProShow(int).
		mPro = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mPro.setMax(100);
		mPro.setVisibility(View.GONE);
		root.addView(mPro, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mBtn = new Button(context);
		mBtn.setText(btnText);
		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		root.addView(mBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Width is four fifths of the screen in pixels; a screen 1080 px wide, for example, gives
		// 864.
		setContentView(root, new ViewGroup.LayoutParams(
				context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	/**
	 * 进入下载状态：隐藏按钮，显示从 0 开始的进度条。
	 */
	public void setProShow() {
		mBtn.setVisibility(View.GONE);
		// Reset to 0 so a reused dialog does not show an earlier download's progress.
		mPro.setProgress(0);
		mPro.setVisibility(View.VISIBLE);
		mMsg.setText("正在下载…");
	}

	/**
	 * 下载进度（0-100），DownWithProTask 调用。
	 */
	public void setProShow(int percent) {
		// ProgressBar clamps values outside 0–100, but the text shows the raw number.
		mPro.setProgress(percent);
		mMsg.setText("正在下载 " + percent + "%");
	}
}
