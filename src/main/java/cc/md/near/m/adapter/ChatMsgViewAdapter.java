/*
 * Turns a list of order messages into chat rows built in code. Every row holds a sender-and-time
 * line plus a text view, an image view and a voice bubble. Each bind hides all three and shows
 * only the one the message type needs, so a recycled row never keeps an earlier message's content.
 * Picture and voice messages build a file URL from the upload directory, the content and an
 * extension.
 */
package cc.md.near.m.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleto.near.activity.ZoomImageActivity;
import com.garleto.near.app.entity.MessageEntity;
import com.garleto.near.utils.TimeStrUtil;
import com.garleto.near.widget.PlayBubble;

import java.util.List;

import zline.lane.LaneInst;

/**
 * 订单留言：type 0 文字，1 图片，2 语音，3 地图（"图片|经度|纬度"），4 已付款；
 * userid 与本人相同的留言靠右显示。图片、语音内容是上传文件名（不带扩展名）。
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private static final String UPLOAD_URL = "http://n.sample.example/upload/";
	private Context context;
	private List<MessageEntity> coll;
	private String userid;

	public ChatMsgViewAdapter(Context context, List<MessageEntity> coll, String userid) {
		this.context = context;
		this.coll = coll;
		this.userid = userid;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is built only when none is recycled. Sizes are dp times density; at density 2, for
		// example, the padding is 16 px and the picture 300×200 px.
		if (convertView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			int pad = (int) (8 * density);
			holder = new Holder();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder.tv_name = new TextView(context);
			holder.tv_name.setTextSize(12);
			holder.tv_name.setTextColor(0xff888888);
			row.addView(holder.tv_name);
			holder.tv_content = new TextView(context);
			holder.tv_content.setTextSize(16);
			holder.tv_content.setPadding(pad, pad, pad, pad);
			row.addView(holder.tv_content);
			holder.iv_pic = new ImageView(context);
			holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.iv_pic, new LinearLayout.LayoutParams((int) (150 * density), (int) (100 * density)));
			holder.voice = new PlayBubble(context);
			row.addView(holder.voice);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		MessageEntity entity = coll.get(position);
		// With a null userid nothing counts as one's own, so every row sits on the left with a
		// white background.
		boolean mine = userid != null && userid.equals(entity.userid);
		((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		holder.tv_name.setText(entity.name + "  " + TimeStrUtil.timeLogic(entity.time));
		holder.tv_content.setVisibility(View.GONE);
		holder.iv_pic.setVisibility(View.GONE);
		holder.voice.setVisibility(View.GONE);
		// Null content becomes an empty string so the URL building and the split below never see
		// null.
		String content = entity.content == null ? "" : entity.content;
		switch (entity.type) {
		case 1:
			showPic(holder.iv_pic, UPLOAD_URL + content + ".jpg");
			break;
		case 2:
			holder.voice.setVisibility(View.VISIBLE);
			holder.voice.setAudioUrl(UPLOAD_URL + content + ".amr", 0);
			break;
		case 3:
			// Only the part before the first '|' is used, so 'pic|lng|lat' loads pic.jpg. The
			// coordinates are not shown.
			showPic(holder.iv_pic, UPLOAD_URL + content.split("\\|")[0] + ".jpg");
			break;
		// Types 0 and 4, and any unknown type, are shown as text.
		default:
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setBackgroundColor(mine ? 0xffa0e75a : 0xffffffff);
			// 4：已付款留言用醒目的颜色
			holder.tv_content.setTextColor(entity.type == 4 ? 0xffff6600 : 0xff333333);
			holder.tv_content.setText(content);
			break;
		}
		return convertView;
	}

	/**
	 * Clears the old drawable so a recycled row shows no stale picture while the new one loads.
	 * When tapped, the picture opens ZoomImageActivity on this one URL. The click casts the
	 * context to Activity, so the adapter must be built with an Activity.
	 */
	private void showPic(ImageView iv, final String url) {
		iv.setVisibility(View.VISIBLE);
		iv.setImageDrawable(null);
		new LaneInst(context).imageLoad(iv, url);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ZoomImageActivity.class);
				intent.putExtra("intent_index", 0);
				intent.putExtra("intent_url", new String[] { url });
				((Activity) context).startActivity(intent);
			}
		});
	}

	/**
	 * Kept as the row's tag so a recycled row reuses its children without looking them up again.
	 */
	class Holder {
		TextView tv_name;
		TextView tv_content;
		ImageView iv_pic;
		PlayBubble voice;
	}
}
