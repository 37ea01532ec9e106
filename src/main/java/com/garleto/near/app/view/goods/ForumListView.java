package com.garleto.near.app.view.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cc.md.near.m.adapter.LunTanListAdapter;

import com.garleto.near.app.entity.ForumEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** The forum posts of a category (forum_list), filtered as the screen says. */
public class ForumListView extends ListView {
	private final LunTanListAdapter mAdapter;
	private final ListLoader<ForumEntity> mLoader;

	public ForumListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new LunTanListAdapter(context, new ArrayList<ForumEntity>());
		setAdapter(mAdapter);
		mLoader = new ListLoader<ForumEntity>(this, "forum_list", new TypeToken<ArrayList<ForumEntity>>() {
		}.getType()) {
			@Override
			void onData(List<ForumEntity> list, boolean first) {
				if (first)
					mAdapter.refresh(list);
				else
					mAdapter.add(list);
			}
		};
	}

	/** Starting filters (goodsType/goodsId are the screen's; the backend lists by item); loads page 1. */
	public void setParam(int goodsType, String item, long goodsId, String ptype, String distance, int sort,
			String openurl, String opentxt) {
		mLoader.setParam(item, ptype, distance, sort, openurl, opentxt);
	}

	/** Reloads: type 0 distance, 1 time, 2 hot; sort 1 time, 2 rating, 3 hot. */
	public void getGoodList(int type, String keyword, String ptype, String distance, int sort) {
		mLoader.getGoodList(type, keyword, ptype, distance, sort);
	}
}
