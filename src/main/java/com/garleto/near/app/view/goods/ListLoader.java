/*
 * Builds one request per page from the stored filters, fetches and parses it with Gson on a new
 * thread, and hands the rows back on the main thread to the subclass's onData. setParam and
 * getGoodList store the filters and restart at page 1, while onScroll asks for the next page. A
 * sequence number shared by every load lets only the newest request apply its result, so a slow
 * older page cannot overwrite the list of a newer filter.
 */
package com.garleto.near.app.view.goods;

import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;

import cc.md.near.m.util.PingRequest;

import com.garleto.near.app.model.ApiModel;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Pages a signed list command (goods_list / forum_list) with the screen's filters into a list view:
 * new filters load page 1, scrolling to the end loads the next page while pages come full (10 rows).
 */
abstract class ListLoader<T> implements AbsListView.OnScrollListener {
	private final String mCmd;
	private final Type mType;
	String mItem, mOpenurl, mOpentxt;
	private String mKeyword = "", mPtype, mDistance;
	private int mOrder, mSort, mPage;
	private int mSeq;
	private boolean mLoading, mMore;

	ListLoader(AbsListView view, String cmd, Type type) {
		mCmd = cmd;
		mType = type;
		view.setOnScrollListener(this);
	}

	/** Rows of a page: the first page replaces the list, later ones are added. */
	abstract void onData(List<T> list, boolean first);

	void setParam(String item, String ptype, String distance, int sort, String openurl, String opentxt) {
		mItem = item;
		mOpenurl = openurl;
		mOpentxt = opentxt;
		getGoodList(0, "", ptype, distance, sort);
	}

	void getGoodList(int type, String keyword, String ptype, String distance, int sort) {
		mOrder = type;
		mKeyword = keyword;
		mPtype = ptype;
		mDistance = distance;
		mSort = sort;
		load(1);
	}

	private void load(final int page) {
		// Each load takes a new number, and any reply that arrives with an older number is
		// dropped.
		final int seq = ++mSeq;
		mLoading = true;
		final String url = PingRequest.con(mCmd + "&item=" + ApiModel.encode(mItem) + "&type=" + mOrder + "&keyword="
				+ ApiModel.encode(mKeyword) + "&ptype=" + ApiModel.encode(mPtype) + "&distance=" + ApiModel.encode(mDistance) + "&sort=" + mSort
				+ "&page=" + page, mCmd);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<T> list = null;
				try {
					// A network or parse failure leaves list null and is handled below like any
					// other failed page.
					list = new Gson().fromJson(ApiModel.httpGet(url), mType);
				} catch (Exception e) {
				}
				final List<T> rows = list;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (seq != mSeq)
							return;
						mLoading = false;
						// A short page (fewer than 10 rows) or a failed one stops further scroll
						// loads until new filters reload page 1.
						mMore = rows != null && rows.size() >= 10;
						if (rows == null)
							return;
						// mPage moves forward only on success, so the next scroll request is
						// always the page after the last one shown.
						mPage = page;
						onData(rows, page == 1);
					}
				});
			}
		}).start();
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// This fires when the last row is visible. For example, first 12, visible 8 and total 20
		// gives 20 >= 20. mLoading stops repeated scroll callbacks from starting a second request
		// for the same page.
		if (mMore && !mLoading && total > 0 && first + visible >= total)
			load(mPage + 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
	}
}
