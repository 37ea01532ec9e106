/*
 * Renders forum comments in two row layouts chosen by each entity's type. Type 2 gives a voice row
 * with an avatar, name, time and a play bubble that is fed the comment as an audio address. Any
 * other type gives a text row with an avatar, name, time, comment text and a grid of images.
 * getView either builds a row and its holder, or refills a recycled row, inflating a fresh one
 * when the recycled row's holder belongs to the other layout. refresh swaps in a whole new list
 * and add appends to the current one, each then redrawing.
 */
package cc.md.near.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garleto.near.app.entity.ForumEntity;
import com.garleto.near.app.entity.ImageLoader;
import com.garleto.near.app.view.CircleThumbImageView;
import com.garleto.near.utils.StringUtils;
import com.garleto.near.utils.TimeStrUtil;
import com.garleto.near.widget.PlayBubble;
import com.tordanor.view.MyGridView;
import com.mlj.framework.widget.base.MTextView;
import com.elnelia.app11181.R;

import java.util.List;

public class LunTanListAdapter extends BaseAdapter {
	private Context ctx;
	private List<ForumEntity> coll;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	String drawable;


	public LunTanListAdapter(Context context, List<ForumEntity> coll) {
		this.ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
		imageLoader.setStub_id(R.drawable.head);
	}

	public LunTanListAdapter(Context context, List<ForumEntity> coll,
			String drawable,String uid) {
		this.ctx = context;
		this.coll = coll;
		this.drawable = drawable;
		mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
		imageLoader.setStub_id(R.drawable.head);
		
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the reference, so later add calls append to this new list, not to the one given
	 * earlier.
	 */
	public void refresh(List<ForumEntity> coll) {
		this.coll = coll;
		notifyDataSetChanged();
	}
	/**
	 * Appends into the current list object itself, so the list the caller handed to the
	 * constructor or to refresh grows as well.
	 */
	public void add(List<ForumEntity> coll) {
		this.coll.addAll(coll);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolderText viewHolderTxt;
		final ViewHolderVoice viewHolderVoice;
		final ForumEntity entity = coll.get(position);
		// A value of 2 selects the voice layout; every other value, including 0, falls through to
		// the text layout.
		int itemType = entity.type;
		if (convertView == null) {
			switch (itemType) {
			case 2:
				viewHolderVoice = new ViewHolderVoice();
				convertView = mInflater.inflate(
						R.layout.view_comment_voicelistitem, null);
				viewHolderVoice.time = (MTextView) convertView
						.findViewById(R.id.time);
				viewHolderVoice.playBubble = (PlayBubble) convertView
						.findViewById(R.id.playBubble);
				viewHolderVoice.pic = (CircleThumbImageView) convertView
						.findViewById(R.id.pic);
				viewHolderVoice.tvname = (MTextView) convertView
						.findViewById(R.id.tvname);
				viewHolderVoice.pic.setImageUrl(StringUtils
						.getUserIcon(entity.pc));
				viewHolderVoice.tvname.setText(entity.name);
				// The literal string "Null" marks a missing time and hides the field; any other
				// string is formatted through TimeStrUtil.timeLogic.
				if (!entity.time.equals("Null")) {
					viewHolderVoice.time.setText(TimeStrUtil
							.timeLogic(entity.time));
				} else {
					viewHolderVoice.time.setVisibility(View.GONE);
				}

				// For voice rows the comment field holds the audio address, which is passed with a
				// second argument of 0.
				viewHolderVoice.playBubble.setAudioUrl(entity.comment, 0);
				convertView.setTag(viewHolderVoice);
				break;
			default:
				viewHolderTxt = new ViewHolderText();
				convertView = mInflater.inflate(R.layout.view_comment_listitem,
						null);
				viewHolderTxt.time = (MTextView) convertView
						.findViewById(R.id.time);
				viewHolderTxt.tvname = (MTextView) convertView
						.findViewById(R.id.tvname);
				viewHolderTxt.tvcontent = (MTextView) convertView
						.findViewById(R.id.tvcontent);
				viewHolderTxt.pic = (CircleThumbImageView) convertView
						.findViewById(R.id.pic);
				viewHolderTxt.imggv = (MyGridView) convertView
						.findViewById(R.id.imggv);

				viewHolderTxt.tvname.setText(entity.name);

				viewHolderTxt.pic.setImageUrl(StringUtils
						.getUserIcon(entity.pc));
				if (!entity.time.equals("Null")) {
					viewHolderTxt.time.setText(TimeStrUtil
							.timeLogic(entity.time));
				} else {
					viewHolderTxt.time.setVisibility(View.GONE);
				}

				viewHolderTxt.tvname.setText(entity.name);
				if (entity.image != null && !entity.image.equals("")) {
					// image holds comma-separated URLs: "a,b" yields two thumbnails, and a value
					// with no comma yields one.
					String[] strs = entity.image.split("\\,");
					ImgGridAdapter adapter = new ImgGridAdapter(ctx, strs);
					viewHolderTxt.imggv.setAdapter(adapter);
				} else {
					viewHolderTxt.imggv.setVisibility(View.GONE);
				}
				if (entity.comment != null && !entity.comment.equals("")) {
					viewHolderTxt.tvcontent.setText(entity.comment);
				} else {
					viewHolderTxt.tvcontent.setVisibility(View.GONE);
				}
				convertView.setTag(viewHolderTxt);
				break;
			}

		} else {
			switch (itemType) {
			case 2:
				// A recycled row is reused only when its holder matches. Otherwise a new voice row
				// is inflated and the recycled view is dropped.
				if (convertView.getTag() instanceof ViewHolderVoice) {
					viewHolderVoice = (ViewHolderVoice) convertView.getTag();
					viewHolderVoice.pic.setImageUrl(StringUtils
							.getUserIcon(entity.pc));
					viewHolderVoice.tvname.setText(entity.name);
					if (!entity.time.equals("Null")) {
						viewHolderVoice.time.setText(TimeStrUtil
								.timeLogic(entity.time));
						// Restores the visibility that an earlier item with a "Null" time may have
						// hidden on this recycled row.
						viewHolderVoice.time.setVisibility(View.VISIBLE);
					} else {
						viewHolderVoice.time.setVisibility(View.GONE);
					}

					viewHolderVoice.playBubble.setAudioUrl(entity.comment, 0);
				} else {
					// A freshly inflated row starts with every view at its layout default, so no
					// VISIBLE resets are needed in this branch.
					viewHolderVoice = new ViewHolderVoice();

					convertView = mInflater.inflate(
							R.layout.view_comment_voicelistitem, null);
					viewHolderVoice.time = (MTextView) convertView
							.findViewById(R.id.time);
					viewHolderVoice.tvname = (MTextView) convertView
							.findViewById(R.id.tvname);
					viewHolderVoice.playBubble = (PlayBubble) convertView
							.findViewById(R.id.playBubble);
					viewHolderVoice.pic = (CircleThumbImageView) convertView
							.findViewById(R.id.pic);

					viewHolderVoice.pic.setImageUrl(StringUtils
							.getUserIcon(entity.pc));
					if (!entity.time.equals("Null")) {
						viewHolderVoice.time.setText(TimeStrUtil
								.timeLogic(entity.time));
					} else {
						viewHolderVoice.time.setVisibility(View.GONE);
					}

					viewHolderVoice.playBubble.setAudioUrl(entity.comment, 0);
					viewHolderVoice.tvname.setText(entity.name);
					convertView.setTag(viewHolderVoice);
				}
				break;
			default:
				// The same holder check, applied to text rows.
				if (convertView.getTag() instanceof ViewHolderText) {
					viewHolderTxt = (ViewHolderText) convertView.getTag();
					viewHolderTxt.pic.setImageUrl(StringUtils
							.getUserIcon(entity.pc));
					viewHolderTxt.tvname.setText(entity.name);

					// A recycled row may have hidden these for an earlier item: shown again when set.
					if (!entity.time.equals("Null")) {
						viewHolderTxt.time.setText(TimeStrUtil
								.timeLogic(entity.time));
						viewHolderTxt.time.setVisibility(View.VISIBLE);
					} else {
						viewHolderTxt.time.setVisibility(View.GONE);
					}

					if (entity.comment != null && !entity.comment.equals("")) {
						viewHolderTxt.tvcontent.setText(entity.comment);
						viewHolderTxt.tvcontent.setVisibility(View.VISIBLE);
					} else {
						viewHolderTxt.tvcontent.setVisibility(View.GONE);
					}

					// Each bind builds a new ImgGridAdapter from this item's URLs, so the nested
					// grid never shows a previous item's images.
					if (entity.image != null && !entity.image.equals("")) {
						String[] strs = entity.image.split("\\,");
						ImgGridAdapter adapter = new ImgGridAdapter(ctx, strs);
						viewHolderTxt.imggv.setAdapter(adapter);
						viewHolderTxt.imggv.setVisibility(View.VISIBLE);
					} else {
						viewHolderTxt.imggv.setVisibility(View.GONE);
					}
				} else {
					viewHolderTxt = new ViewHolderText();
					convertView = mInflater.inflate(
							R.layout.view_comment_listitem, null);
					viewHolderTxt.time = (MTextView) convertView
							.findViewById(R.id.time);
					viewHolderTxt.tvname = (MTextView) convertView
							.findViewById(R.id.tvname);
					viewHolderTxt.tvcontent = (MTextView) convertView
							.findViewById(R.id.tvcontent);
					viewHolderTxt.pic = (CircleThumbImageView) convertView
							.findViewById(R.id.pic);
					viewHolderTxt.pic.setImageUrl(StringUtils
							.getUserIcon(entity.pc));
					viewHolderTxt.imggv = (MyGridView) convertView
							.findViewById(R.id.imggv);

					viewHolderTxt.tvname.setText(entity.name);
					if (!entity.time.equals("Null")) {
						viewHolderTxt.time.setText(TimeStrUtil
								.timeLogic(entity.time));
					} else {
						viewHolderTxt.time.setVisibility(View.GONE);
					}

					if (entity.comment != null && !entity.comment.equals("")) {
						viewHolderTxt.tvcontent.setText(entity.comment);
					} else {
						viewHolderTxt.tvcontent.setVisibility(View.GONE);
					}
					if (entity.image != null && !entity.image.equals("")) {
						String[] strs = entity.image.split("\\,");
						ImgGridAdapter adapter = new ImgGridAdapter(ctx, strs);
						viewHolderTxt.imggv.setAdapter(adapter);
					} else {
						viewHolderTxt.imggv.setVisibility(View.GONE);
					}
					convertView.setTag(viewHolderTxt);
				}
				break;
			}
		}
		return convertView;
	}

	/**
	 * Holder for text rows, stored as the view tag and told apart from voice rows with instanceof.
	 */
	static class ViewHolderText {
		public MTextView time;
		public MTextView tvname;
		public MTextView tvcontent;
		public CircleThumbImageView pic;
		public MyGridView imggv;
	}

	/**
	 * Holder for voice rows; it has no content text or image grid because the comment is played
	 * rather than shown.
	 */
	static class ViewHolderVoice {
		public MTextView time;
		public MTextView tvname;
		public CircleThumbImageView pic;
		public PlayBubble playBubble;
	}
}
