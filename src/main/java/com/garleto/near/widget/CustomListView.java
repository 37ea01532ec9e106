/*
 * Drives a pull-to-refresh header with a four-state machine in onTouchEvent. A gesture counts only
 * once the list is at its top row. The header's height follows half the finger's travel, and
 * releasing past mHeadHeight switches to REFRESHING, holds the header open and calls the listener.
 * While refreshing, touches go straight to the list until the caller runs onRefreshComplete.
 */
package com.garleto.near.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：在顶部下拉超过头部高度后松开，调用 OnRefreshListener，
 * 调用方加载完后 onRefreshComplete() 收起头部。本列表没有“加载更多”。
 */
public class CustomListView extends ListView {
	/**
	 * DONE means the header is hidden, PULL means it is dragged below the threshold, RELEASE means
	 * it is dragged past it, and REFRESHING means the list is waiting for onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private TextView mHeadText;
	private int mHeadHeight;
	private int mState = DONE;
	/**
	 * -1 means the gesture has no start point yet because the list was not at its top.
	 */
	private float mStartY = -1;
	private boolean mCanRefresh = true;
	private boolean mCanLoadMore;
	private boolean mAutoLoadMore;
	private boolean mMoveToFirstItemAfterRefresh = true;
	private OnRefreshListener mRefreshListener;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The threshold is 50 dp, which is 100 px at density 2.
		mHeadHeight = (int) (50 * getResources().getDisplayMetrics().density);
		LinearLayout head = new LinearLayout(context);
		mHeadText = new TextView(context);
		mHeadText.setGravity(Gravity.CENTER);
		mHeadText.setTextColor(0xff888888);
		// Height 0 hides the header text until a drag sets it; passing isSelectable false keeps
		// the header out of item selection.
		head.addView(mHeadText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(head, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/**
	 * 只记录设置：本列表没有底部加载更多，调用方也都关掉它。
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	public void setMoveToFirstItemAfterRefresh(boolean move) {
		mMoveToFirstItemAfterRefresh = move;
	}

	private void setHeadHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeadText.getLayoutParams();
		lp.height = height;
		mHeadText.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCanRefresh && mRefreshListener != null && mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
				}
				if (mStartY >= 0) {
					// Halving adds resistance: a 240 px drag gives 120 px, past a 100 px
					// threshold, so the state becomes RELEASE.
					int height = (int) ((ev.getY() - mStartY) / 2);
					if (height > 0) {
						mState = height >= mHeadHeight ? RELEASE : PULL;
						mHeadText.setText(mState == RELEASE ? "松开刷新" : "下拉刷新");
						setHeadHeight(height);
					} else if (mState != DONE) {
						mState = DONE;
						setHeadHeight(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				if (mState == RELEASE) {
					mState = REFRESHING;
					mHeadText.setText("正在刷新…");
					setHeadHeight(mHeadHeight);
					mRefreshListener.onRefresh();
				} else if (mState == PULL) {
					mState = DONE;
					setHeadHeight(0);
				}
				break;
			}
		}
		// Every event is passed on, so normal scrolling keeps working during the pull.
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		mState = DONE;
		setHeadHeight(0);
		if (mMoveToFirstItemAfterRefresh) {
			setSelection(0);
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
