package com.garleto.near.app.view.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The goods of a category as rows with big pictures, filtered as the screen says. */
public class BigGoodsListView extends ListView {
	private final GoodsAdapter mAdapter;

	public BigGoodsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new GoodsAdapter(this, GoodsAdapter.BIG);
	}

	/** Starting filters (goodsType/goodsId are the screen's; the backend lists by item); loads page 1. */
	public void setParam(int goodsType, String item, long goodsId, String ptype, String distance, int sort,
			String openurl, String opentxt) {
		mAdapter.loader.setParam(item, ptype, distance, sort, openurl, opentxt);
	}

	/** Reloads with the category and the filters: type 0 distance, 1 time, 2 hot; sort 1 time, 2 rating, 3 hot. */
	public void getGoodList(String item, String openurl, int type, String keyword, String ptype, String distance,
			int sort, String opentxt) {
		mAdapter.loader.mItem = item;
		mAdapter.loader.mOpenurl = openurl;
		mAdapter.loader.mOpentxt = opentxt;
		mAdapter.loader.getGoodList(type, keyword, ptype, distance, sort);
	}
}
