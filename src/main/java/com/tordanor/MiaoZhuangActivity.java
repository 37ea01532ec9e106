/*
 * Shows one reward task loaded from the server and lets the user complete it to claim a reward.
 * onLoad waits for a location fix, stores it in UserInfo, then requests the task list; the first
 * entity has each field passed through Utils.Encode, and ShowDetail fills the views and enables
 * the three buttons. Every button opens the popup built by ShowPop, which shows a key-typing,
 * app-download or web-visit section depending on the entity type. A successful submit, a web
 * result flagged isgetmoney, or an install broadcast matching the entity package leads to getYY,
 * which plays a coin animation and sound and then reloads the page through mhandler. miaozEntity
 * is the state these steps share; ShowPop dereferences it directly, while the receiver checks it
 * for null first.
 */
package com.tordanor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.md.near.m.base.SectActivity;
import cc.md.near.m.bean.PostBean;
import cc.md.near.m.util.DownWithProTask;
import cc.md.near.m.util.PingRequest;
import cc.md.near.m.util.UserInfo;

import com.ahd.baidu.loc.BaiduCallback;
import com.ahd.baidu.loc.BaiduListener;
import com.baidu.location.BDLocation;
import com.garleto.near.app.model.MiaoZhuanEntity;
import com.garleto.near.app.view.SearchText;
import com.garleto.near.app.view.goods.MiaoZhuanDetailPicture;
import com.garleto.near.utils.Utils;
import com.garleto.near.widget.TitleBar;
import com.tordanor.view.LscMsgDialog;
import com.google.gson.reflect.TypeToken;
import com.mlj.framework.widget.base.MButton;
import com.mlj.framework.widget.base.MImageView;
import com.mlj.framework.widget.base.MLinearLayout;
import com.mlj.framework.widget.base.MRelativeLayout;
import com.mlj.framework.widget.base.MScrollView;
import com.mlj.framework.widget.base.MTextView;
import com.elnelia.app11181.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import zline.lane.LaneHttp;

public class MiaoZhuangActivity extends SectActivity {
	@ViewInject(id = R.id.titlebar)
	TitleBar titleBar;
	@ViewInject(id = R.id.tvshopname)
	MTextView tvshopname;
	@ViewInject(id = R.id.lstpic)
	MiaoZhuanDetailPicture lstPicture;
	boolean iscurret = false;

	@ViewInject(id = R.id.main)
	MScrollView main;
	@ViewInject(id = R.id.tvdistance)
	MTextView tvDistance;
	@ViewInject(id = R.id.tvuser)
	MTextView tvUser;
	@ViewInject(id = R.id.tvtime)
	MTextView tvTime;
	@ViewInject(id = R.id.nowprice)
	MTextView nowprice;
	@ViewInject(id = R.id.tvjianjie)
	MTextView tvJianjie;
	@ViewInject(id = R.id.btnbuy)
	MLinearLayout btnBuy;
	@ViewInject(id = R.id.see)
	MImageView see;
	@ViewInject(id = R.id.tvcontent)
	MTextView tvContent;
	@ViewInject(id = R.id.zhuanqian)
	MButton zhuanqian;
	@ViewInject(id = R.id.writeadLayout)
	LinearLayout writeadLayout;
	@ViewInject(id = R.id.parent)
	MRelativeLayout parent;
	/**
	 * Replaced by a new window on each ShowPop call; the popup's own listeners dismiss whichever
	 * window this field holds at click time.
	 */
	protected PopupWindow popup;
	/**
	 * Null until a detail request returns at least one entity; the buttons stay disabled until
	 * then, so ShowPop can read it without a null check.
	 */
	MiaoZhuanEntity miaozEntity;
	/**
	 * Non-null only while waiting for the first location fix; the callback nulls it, so onDestroy
	 * stops the service only if no fix ever arrived.
	 */
	BaiduListener baidu;
	/**
	 * Coin animation dialog created by getYY and dismissed by mhandler after the delay.
	 */
	AlertDialog dialog;
	FinalBitmap fb;
	private Dialog firstimageDialog;
	/**
	 * At most one player is held: playMusic releases the previous one before creating the next,
	 * and onDestroy releases the last.
	 */
	private MediaPlayer mMediaPlayer = null;
	MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.miaozhuan_layout);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.default_loading);
		firstimageDialog = new Dialog(this, R.style.Dialog_Fullscreen);

		// Package broadcasts carry a "package:" URI as data, so the filter needs that data scheme
		// or it would match none of them.
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		registerReceiver(receiver, intentFilter);

		// Content stays hidden and all three buttons disabled until ShowDetail, which keeps
		// ShowPop from running before miaozEntity is set.
		main.setVisibility(View.INVISIBLE);
		btnBuy.setEnabled(false);
		see.setEnabled(false);
		zhuanqian.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);// 注销广播接收器
		if (baidu != null)
			baidu.stopLocService();
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onListener() {
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPop();
			}
		});
		see.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPop();

			}
		});
		zhuanqian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPop();
			}
		});
	}

	@Override
	public void onLoad() {
		// The progress indicator stays up across both the location wait and the request; it is
		// dismissed in ShowDetail or in the empty-result branch.
		ShowPro("加载中……");
		baidu = new BaiduListener(This, new BaiduCallback() {
			@Override
			public void callback(BDLocation location) {
				// The fix is saved before the request, and the location service is stopped after
				// this first fix.
				UserInfo.setAutoLocation(location.getLatitude(),
						location.getLongitude());
				baidu.stopLocService();
				baidu = null;
				httpGet(PingRequest.con("miaozhuan_detail",
						"miaozhuan_detail"), false, new LaneHttp.HttpCallback() {

					@Override
					public void callback(String result, boolean isCached) {
						// Only the first element of the parsed list is used; a null or empty list
						// ends loading with the "no goods" message.
						List<MiaoZhuanEntity> aryData = httpFormatList(result,
								new TypeToken<List<MiaoZhuanEntity>>() {
								});
						if (aryData != null && aryData.size() > 0) {
							miaozEntity = aryData.get(0);
							if (miaozEntity != null) {
								// Every string field goes through Utils.Encode before it is
								// displayed or compared; the picture field also goes through
								// Utils.DelLast afterwards.
								miaozEntity.setContent(Utils
										.Encode(miaozEntity.getContent()));
								miaozEntity.setPic(Utils
										.DelLast(Utils
												.Encode(miaozEntity.getPic())));
								miaozEntity.setTime(Utils
										.Encode(miaozEntity.getTime()));
								miaozEntity.setDistance(Utils
										.Encode(miaozEntity.getDistance()));
								miaozEntity.setUser(Utils
										.Encode(miaozEntity.getUser()));
								miaozEntity.setItem(Utils
										.Encode(miaozEntity.getItem()));
								miaozEntity.setType(Utils
										.Encode(miaozEntity.getType()));
								miaozEntity.setKey(Utils.Encode(miaozEntity
										.getKey()));
								miaozEntity.setJianjie(Utils
										.Encode(miaozEntity.getJianjie()));
								miaozEntity.setApkaddress(Utils
										.Encode(miaozEntity.getApkaddress()));
								miaozEntity.setApkpackage(Utils
										.Encode(miaozEntity.getApkpackage()));

								ShowDetail();
							}
						} else {
							dimissPro();
							showText("暂无商品！");
						}
					}
				});

			}
		});

	}

	/**
	 * Dismisses the progress indicator, fills the views from miaozEntity, and re-enables the
	 * buttons disabled in onCreate.
	 */
	private void ShowDetail() {
		dimissPro();
		lstPicture.setDataSource(miaozEntity);
		lstPicture.setVisibility(View.VISIBLE);
		main.setVisibility(View.VISIBLE);
		tvshopname.setText(miaozEntity.getItem());
		tvDistance.setText(miaozEntity.getDistance() + "km");
		tvContent.setText("简介：" + miaozEntity.getContent());
		tvTime.setText("时间：" + miaozEntity.getTime());
		nowprice.setText("现价：" + miaozEntity.getPrice() + "元");
		btnBuy.setEnabled(true);
		see.setEnabled(true);
		zhuanqian.setEnabled(true);
	}

	private void ShowPop() {
		View view = getLayoutInflater().inflate(
				R.layout.advert_detail_popupwindow, null);
		// The popup fills the whole screen and takes focus, so its key listener receives the back
		// key.
		popup = new android.widget.PopupWindow(view,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.mystyle);
		popup.update();
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			} else {
				popup.showAtLocation(parent, Gravity.TOP, 0, 0);
			}
		}
		LinearLayout tan = (LinearLayout) view.findViewById(R.id.tan);
		tan.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the back event continue after the popup is dismissed.
				if (keyCode == KeyEvent.KEYCODE_BACK && popup != null
						&& popup.isShowing()) {
					popup.dismiss();
				}
				return false;
			}
		});
		Button ignore_button = (Button) view
				.findViewById(R.id.ignore_button);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// Skipping submits the literal key "pass" instead of the typed slogan.
		ignore_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				LoadGoOn("pass");
			}
		});
		LinearLayout pinying_layout = (LinearLayout) view
				.findViewById(R.id.pinying_layout);

		ViewGroup.LayoutParams Pparam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		pinying_layout.setOrientation(LinearLayout.HORIZONTAL);

		// One centered vertical box holding a green TextView is added per character of the key,
		// each with a 15 px right margin; for example, a four-character key shows four boxes in a
		// row.
		char[] keys = miaozEntity.getKey().toCharArray();
		for (int i = 0; i < keys.length; i++) {
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(param);
			layout.setOrientation(LinearLayout.VERTICAL);

			param.setMargins(0, 0, 15, 0);
			TextView name = new TextView(this);
			name.setText(String.valueOf(keys[i]));
			name.setTextColor(getResources().getColor(R.color.greenColor));
			name.setTextSize(getResources().getDimension(
					R.dimen.widget_titlebar_action_fontsize));
			layout.addView(name, Pparam);
			pinying_layout.addView(layout);
		}
		final SearchText input_slogan = (SearchText) view
				.findViewById(R.id.input_slogan);

		Button confirm_button = (Button) view
				.findViewById(R.id.confirm_button);

		confirm_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the input and the key are trimmed and then compared exactly, so case and
				// inner spaces must match; empty input only shows a prompt.
				String yzm = input_slogan.getText().trim();

				if (yzm.equals("")) {
					ShowToast("请输入核心广告词！");
				} else {
					if (!yzm.equals(miaozEntity.getKey().trim())) {
						ShowToast("您输错了哟\n加油，重输一次");
					} else {
						popup.dismiss();
						LoadGoOn(yzm);
					}
				}
			}
		});
		LinearLayout downappLayout = (LinearLayout) view
				.findViewById(R.id.downappLayout);
		writeadLayout = (LinearLayout) view
				.findViewById(R.id.writeadLayout);
		LinearLayout seewebLayout = (LinearLayout) view
				.findViewById(R.id.seewebLayout);
		TextView spLine1 = (TextView) view.findViewById(R.id.spLine1);
		TextView spLine2 = (TextView) view.findViewById(R.id.spLine2);
		// Type "1" shows the key entry, "2" the download section, "3" the web section; at most one
		// of these checks matches, and any other value leaves the layout's own visibility.
		if (miaozEntity.getType().equals("1")) {
			writeadLayout.setVisibility(View.VISIBLE);
			spLine1.setVisibility(View.VISIBLE);
			spLine2.setVisibility(View.GONE);
			downappLayout.setVisibility(View.GONE);
			seewebLayout.setVisibility(View.GONE);
		}
		if (miaozEntity.getType().equals("2")) {
			writeadLayout.setVisibility(View.GONE);
			downappLayout.setVisibility(View.VISIBLE);
			spLine1.setVisibility(View.GONE);
			spLine2.setVisibility(View.VISIBLE);
			seewebLayout.setVisibility(View.GONE);
		}
		if (miaozEntity.getType().equals("3")) {
			writeadLayout.setVisibility(View.GONE);
			downappLayout.setVisibility(View.GONE);
			seewebLayout.setVisibility(View.VISIBLE);
			spLine1.setVisibility(View.GONE);
			spLine2.setVisibility(View.GONE);
		}
		Button down_button = (Button) view.findViewById(R.id.down_button);
		down_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				// The confirmation dialog doubles as the progress display: confirming switches it
				// to progress mode and DownWithProTask downloads from the trimmed apkaddress. The
				// reward for this path arrives through MyReceiver when the package is installed.
				final LscMsgDialog lscdialog = new LscMsgDialog(
						MiaoZhuangActivity.this, "确定", R.style.dialog,
						"点击确定下载应用体验", false);
				lscdialog
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								lscdialog.setProShow();
								new DownWithProTask(MiaoZhuangActivity.this,
										miaozEntity.getApkaddress().trim(),
										lscdialog).execute();
							}
						});
				lscdialog.show();
			}
		});
		Button seeweb_button = (Button) view
				.findViewById(R.id.seeweb_button);
		seeweb_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				// btnBuy stays disabled until ShowDetail runs again after a reload.
				btnBuy.setEnabled(false);
				// Request code 200 is the one onActivityResult checks; the whole entity is passed
				// under the "url" extra.
				startActivityForResult(new Intent(MiaoZhuangActivity.this,
						SeeWebActivity.class).putExtra("url", miaozEntity), 200);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored; otherwise only request 200 with isgetmoney true starts
		// the reward animation.
		if (resultCode == RESULT_CANCELED) {

		} else {
			if (requestCode == 200) {
				boolean isgetmoney = data.getBooleanExtra("isgetmoney", false);
				if (isgetmoney) {
					getYY();
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Submits the task id with the given key; for example, id 12 and key "pass" give
	 * "miaozhuan_submit&id=12&key=pass", passed as both arguments of con2.
	 */
	private void LoadGoOn(String key) {
		ShowPro("领红包中……");
		btnBuy.setEnabled(false);

		httpGet(
				PingRequest
						.con2(
								"miaozhuan_submit&id=" + miaozEntity.getId()
										+ "&key=" + key,
								"miaozhuan_submit&id=" + miaozEntity.getId()
										+ "&key=" + key), false,
				new LaneHttp.HttpCallback() {
					@Override
					public void callback(String result, boolean isCached) {
						// Any parsed reply shows its message; code 1 starts the reward animation,
						// and an unparsable reply asks the user to retry.
						dimissPro();
						PostBean post = httpFormat(result, PostBean.class);
						if (post != null) {
							ShowToast(post.getMsg());
							if (post.getCode() == 1) {
								getYY();
							}

						} else {
							showAlertDialog("领红包失败，请重试！");
						}
					}
				});

	}

	/**
	 * Plays the coin animation and sound, then reloads the page after a fixed delay.
	 */
	private void getYY() {
		ImageView image = new ImageView(this);
		ViewGroup.LayoutParams Pparam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(Pparam);
		image.setImageResource(R.drawable.coin_anim);

		// The title and message are placeholders, since the window content is replaced by the
		// image right after show.
		dialog = new AlertDialog.Builder(this).setTitle("title")
				.setCancelable(false).setMessage("message").create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.show(); // 必须要再show后设置内容才有效
		window.setContentView(image);
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 获取到对应的动画
		AnimationDrawable animationDrawable = (AnimationDrawable) image
				.getDrawable();
		// 开启动画
		animationDrawable.start();
		playMusic(R.raw.gold_fall);

		// A background thread sleeps 1650 ms and then messages mhandler, which dismisses the
		// dialog and reloads the next task.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1650);
					mhandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and may touch the dialog
	 * and views.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If the activity is finishing, the dialog is left alone and no reload starts.
			if (isFinishing())
				return;
			dialog.dismiss();
			switch (msg.what) {
			case 0:
				onLoad();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Any failure while creating or starting the player is swallowed, so a sound problem never
	 * stops the reward flow.
	 */
	private void playMusic(int resId) {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = MediaPlayer.create(getApplicationContext(),
					resId);
			mMediaPlayer.start();
		} catch (Exception e) {
		}
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string has the form "package:<name>", so removing the prefix leaves the
				// bare package name to compare with apkpackage.
				String packageName = (intent.getDataString())
						.substring("package:".length());
				// the detail may not be loaded yet when a package is installed
				if (miaozEntity != null
						&& miaozEntity.getApkpackage().trim().equals(packageName)) {
					// Reports the install with id "0" and the entity's package name as the key; a
					// reply with code 1 starts the reward animation, and the message is shown
					// whenever the reply parses.
					httpGet(PingRequest.con2(
							"miaozhuan_submit&id="
									+ "0"
									+ "&key="
									+ miaozEntity
											.getApkpackage(),
							"miaozhuan_submit&id="
									+ "0"
									+ "&key="
									+ miaozEntity
											.getApkpackage()),
							false, new LaneHttp.HttpCallback() {
								@Override
								public void callback(String result,
										boolean isCached) {
									dimissPro();
									PostBean post = httpFormat(result,
											PostBean.class);
									if (post != null) {
										if (post.getCode() == 1) {
											getYY();
										}
										ShowToast(post.getMsg());

									}
								}
							});

				}
			}
			// 接收卸载广播
			if (intent.getAction()
					.equals((Intent.ACTION_PACKAGE_REMOVED))) {
				// Removals are only logged.
				String packageName = (intent.getDataString());
				System.out.println("卸载了:" + packageName + "包名的程序");
			}
		}
	}
}
