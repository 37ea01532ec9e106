/*
 * An adapter that owns the goods_list ListLoader and, in its constructor, attaches itself to the
 * given list as adapter and click listener. The loader's onData replaces the rows on a first page
 * and appends them otherwise, then refreshes the list. Rows are built in code by newView, and
 * getView fills them by child position. A tap puts the goods, the stored user's name, phone and
 * address and the loader's item, openurl and opentxt into an intent for PayActivity, started for a
 * result.
 */
package com.garleto.near.app.view.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleto.near.app.activity.goods.PayActivity;
import com.garleto.near.app.entity.GoodsEntity;
import com.garleto.near.app.entity.UserEntity;
import com.google.gson.reflect.TypeToken;
import com.mlj.framework.widget.imageview.MThumbImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods rows of goods_list in one of three shapes (ROW: picture left, texts right; CELL: a grid
 * cell; BIG: a wide picture over the texts). A tap opens PayActivity for one of that goods.
 */
class GoodsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	static final int ROW = 0, CELL = 1, BIG = 2;
	private final Context mContext;
	private final int mShape;
	private final List<GoodsEntity> mData = new ArrayList<GoodsEntity>();
	/**
	 * Package-visible so the list views can set filters and reload through it, as BigGoodsListView
	 * does.
	 */
	final ListLoader<GoodsEntity> loader;

	GoodsAdapter(AbsListView view, int shape) {
		mContext = view.getContext();
		mShape = shape;
		loader = new ListLoader<GoodsEntity>(view, "goods_list", new TypeToken<ArrayList<GoodsEntity>>() {
		}.getType()) {
			@Override
			void onData(List<GoodsEntity> list, boolean first) {
				if (first)
					mData.clear();
				mData.addAll(list);
				notifyDataSetChanged();
			}
		};
		// The loader is created before the adapter attaches itself, so creating the adapter is all
		// a list view needs to do.
		view.setAdapter(this);
		view.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the goods id.
		return mData.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// One adapter uses a single shape, so any recycled row already has the children that
		// getView expects.
		if (convertView == null)
			convertView = newView();
		GoodsEntity goods = mData.get(position);
		LinearLayout row = (LinearLayout) convertView;
		// getView depends on newView's order: child 0 is the picture, child 1 the text column
		// holding title, price and distance. The price prints as a float, e.g. 12 shows as
		// "￥12.0元". CELL shows only the distance, and the other shapes add the time unless it is
		// null.
		LinearLayout texts = (LinearLayout) row.getChildAt(1);
		((MThumbImageView) row.getChildAt(0)).setImageUrl(goods.pic);
		((TextView) texts.getChildAt(0)).setText(goods.title);
		((TextView) texts.getChildAt(1)).setText("￥" + goods.price + "元");
		((TextView) texts.getChildAt(2)).setText(mShape == CELL ? goods.distance + "km"
				: goods.distance + "km  " + (goods.time == null ? "" : goods.time));
		return convertView;
	}

	private View newView() {
		float dp = mContext.getResources().getDisplayMetrics().density;
		int pad = (int) (6 * dp);
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(mShape == ROW ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		MThumbImageView pic = new MThumbImageView(mContext);
		pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// ROW uses an 80dp square picture beside the texts; CELL and BIG use a full-width picture
		// 120dp or 180dp high above them, e.g. a ROW picture at density 2 is 160x160 px.
		int w = mShape == ROW ? (int) (80 * dp) : LinearLayout.LayoutParams.MATCH_PARENT;
		int h = (int) ((mShape == ROW ? 80 : mShape == CELL ? 120 : 180) * dp);
		row.addView(pic, new LinearLayout.LayoutParams(w, h));
		LinearLayout texts = new LinearLayout(mContext);
		texts.setOrientation(LinearLayout.VERTICAL);
		// Top padding is added only when the texts sit under the picture.
		texts.setPadding(pad, mShape == ROW ? 0 : pad, 0, 0);
		texts.setGravity(Gravity.CENTER_VERTICAL);
		// The colors follow the text order: a black title at size 16, then a red price and a grey
		// distance at size 13.
		int[] colors = { Color.BLACK, Color.RED, Color.GRAY };
		for (int i = 0; i < 3; i++) {
			TextView tv = new TextView(mContext);
			tv.setSingleLine(true);
			tv.setTextColor(colors[i]);
			tv.setTextSize(i == 0 ? 16 : 13);
			texts.addView(tv);
		}
		row.addView(texts);
		return row;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GoodsEntity goods = mData.get(position);
		// On first use UserEntity.get restores the saved user; fields that were never saved are
		// null and are passed on as null extras.
		UserEntity user = UserEntity.get();
		Intent intent = new Intent(mContext, PayActivity.class);
		// A tap always orders a quantity of 1.
		intent.putExtra("goods_num", 1);
		intent.putExtra("goods_name", goods.title);
		intent.putExtra("goods_price", goods.price);
		// GoodsEntity is Serializable, which lets the whole row travel as one extra.
		intent.putExtra("mDataItem", goods);
		intent.putExtra("user", user.name);
		intent.putExtra("phone", user.phone);
		intent.putExtra("addr", user.addr);
		intent.putExtra("item", loader.mItem);
		intent.putExtra("openurl", loader.mOpenurl);
		intent.putExtra("opentxt", loader.mOpentxt);
		intent.putExtra("userid", goods.userid);
		// 110: a paid purchase comes back to the list, which moves on to the third tab
		((Activity) mContext).startActivityForResult(intent, 110);
	}
}
