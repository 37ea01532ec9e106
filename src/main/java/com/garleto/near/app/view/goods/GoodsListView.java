package com.garleto.near.app.view.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The goods of a category as rows, filtered as the screen says. */
public class GoodsListView extends ListView {
	private final GoodsAdapter mAdapter;

	public GoodsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new GoodsAdapter(this, GoodsAdapter.ROW);
	}

	/** Starting filters (goodsType/goodsId are the screen's; the backend lists by item); loads page 1. */
	public void setParam(int goodsType, String item, long goodsId, String ptype, String distance, int sort,
			String openurl, String opentxt) {
		mAdapter.loader.setParam(item, ptype, distance, sort, openurl, opentxt);
	}

	/** Reloads: type 0 distance, 1 time, 2 hot; sort 1 time, 2 rating, 3 hot. */
	public void getGoodList(int type, String keyword, String ptype, String distance, int sort) {
		mAdapter.loader.getGoodList(type, keyword, ptype, distance, sort);
	}
}
