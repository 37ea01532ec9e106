/*
 * Shows one randomly chosen app-promotion task and lets the user download it and claim a reward.
 * onLoad fetches a keyword on a worker thread, and mhandler parses it on the main thread. LoadInfo
 * then waits for a Baidu location fix, asks BTAPIUtils for an ad list, stores one entry in
 * miaozEntity, and ShowDetail fills and enables the screen. The action buttons download and
 * install that app, and MyReceiver reports the package to the server once it is installed. A
 * successful claim plays a coin animation in getYY, whose delayed message 0 loads a fresh task;
 * the buttons stay disabled until ShowDetail because their handlers dereference miaozEntity.
 */
package com.tordanor;

import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.tordanor.baitong.BTAPIUtils;
import com.tordanor.baitong.BTAPIUtils.CallbackListener;
import com.tordanor.view.LscMsgDialog;
import com.mlj.framework.widget.base.MButton;
import com.mlj.framework.widget.base.MImageView;
import com.mlj.framework.widget.base.MLinearLayout;
import com.mlj.framework.widget.base.MRelativeLayout;
import com.mlj.framework.widget.base.MScrollView;
import com.mlj.framework.widget.base.MTextView;
import com.elnelia.app11181.R;

import java.util.Random;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zline.lane.LaneHttp.HttpCallback;

public class BaiTongActivity extends SectActivity {
	@ViewInject(id = R.id.main)
	MScrollView main;
	@ViewInject(id = R.id.titlebar)
	TitleBar titleBar;
	@ViewInject(id = R.id.btnbuy)
	MLinearLayout btnBuy;
	@ViewInject(id = R.id.nowprice)
	MTextView nowprice;
	@ViewInject(id = R.id.tvshopname)
	MTextView tvshopname;
	@ViewInject(id = R.id.tvdistance)
	MTextView tvDistance;
	@ViewInject(id = R.id.tvtime)
	MTextView tvTime;
	@ViewInject(id = R.id.tvuser)
	MTextView tvUser;
	@ViewInject(id = R.id.tvcontent)
	MTextView tvContent;
	@ViewInject(id = R.id.tvjianjie)
	MTextView tvJianjie;
	@ViewInject(id = R.id.lstpic)
	MiaoZhuanDetailPicture lstPicture;
	/**
	 * Image loader created in onCreate with a loading placeholder image.
	 */
	FinalBitmap fb;
	@ViewInject(id = R.id.writeadLayout)
	LinearLayout writeadLayout;
	@ViewInject(id = R.id.see)
	MImageView see;
	@ViewInject(id = R.id.zhuanqian)
	MButton zhuanqian;
	/**
	 * Only one player is kept: playMusic releases the previous one before creating the next, and
	 * onDestroy releases the last.
	 */
	private MediaPlayer mMediaPlayer = null;
	@ViewInject(id = R.id.parent)
	MRelativeLayout parent;
	/**
	 * Rebuilt on every ShowPop call; the listeners inside the popup read this field, so they act
	 * on whichever popup was built last.
	 */
	protected PopupWindow popup;
	MyReceiver receiver;
	/**
	 * The task currently shown; it is replaced each time an ad list arrives and is null until the
	 * first one, which MyReceiver checks.
	 */
	MiaoZhuanEntity miaozEntity;
	private BTAPIUtils bu;
	/**
	 * Coin dialog from getYY; mhandler dismisses it on every message, which is how the 1650 ms
	 * timer closes it.
	 */
	AlertDialog dialog;
	boolean iscurret = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miaozhuan_layout);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.default_loading);
		// 注册广播
		receiver = new MyReceiver();
		// Package add and remove broadcasts carry a package: URI, so the filter must declare the
		// package data scheme or no such broadcast matches it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);
		// Content stays hidden and all three buttons disabled until ShowDetail has a task, since
		// their click handlers read miaozEntity.
		main.setVisibility(View.INVISIBLE);
		btnBuy.setEnabled(false);
		see.setEnabled(false);
		zhuanqian.setEnabled(false);

		// The SDK helper obtained here is reused by every download, report and ad-list call in the
		// activity.
		bu = BTAPIUtils.getInstance(this, "YOUR_APP_KEY", "YOUR_APP_ID",
				"10");
	}

	@Override
	protected void onDestroy() {
		// Paired with registerReceiver in onCreate; baidu is non-null only while a location
		// request is still waiting, because its callback clears the field.
		unregisterReceiver(receiver);
		if (baidu != null)
			baidu.stopLocService();
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onListener() {

		titleBar.setLeftIconOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaiTongActivity.this.finish();
			}
		});

		// The three buttons run the same flow: a confirm dialog, then getDownFile for the current
		// task. Its callback first reports completion with DownComplete and then passes the
		// returned string to installApk.
		btnBuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final LscMsgDialog dialog = new LscMsgDialog(
						BaiTongActivity.this, "确定", R.style.dialog,
						"点击确定下载应用体验", false);
				dialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// miaozEntity is read when the dialog is confirmed, not when the button
						// was pressed, so the task current at confirmation is the one downloaded.
						bu.getDownFile(miaozEntity.getApkaddress(),
								miaozEntity.getNameid(), miaozEntity.getKey(),
								miaozEntity.getApkpackage(),
								new CallbackListener() {

									@Override
									public void callBack(String data) {
										bu.DownComplete(
												miaozEntity.getApkaddress(),
												miaozEntity.getNameid(),
												miaozEntity.getKey());
										bu.installApk(data);

									}
								});
					}
				});
				dialog.show();
			}
		});

		see.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final LscMsgDialog dialog = new LscMsgDialog(
						BaiTongActivity.this, "确定", R.style.dialog,
						"点击确定下载应用体验", false);
				dialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						bu.getDownFile(miaozEntity.getApkaddress(),
								miaozEntity.getNameid(), miaozEntity.getKey(),
								miaozEntity.getApkpackage(),
								new CallbackListener() {

									@Override
									public void callBack(String data) {
										bu.DownComplete(
												miaozEntity.getApkaddress(),
												miaozEntity.getNameid(),
												miaozEntity.getKey());
										bu.installApk(data);

									}
								});
					}
				});
				dialog.show();
			}
		});

		zhuanqian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final LscMsgDialog dialog = new LscMsgDialog(
						BaiTongActivity.this, "确定", R.style.dialog,
						"点击确定下载应用体验", false);
				dialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						bu.getDownFile(miaozEntity.getApkaddress(),
								miaozEntity.getNameid(), miaozEntity.getKey(),
								miaozEntity.getApkpackage(),
								new CallbackListener() {

									@Override
									public void callBack(String data) {
										bu.DownComplete(
												miaozEntity.getApkaddress(),
												miaozEntity.getNameid(),
												miaozEntity.getKey());
										bu.installApk(data);

									}
								});
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Builds the keyword request that onLoad fetches, passing the same string to both arguments of
	 * PingRequest.con_str.
	 */
	protected String getUrl() {
		StringBuilder str = new StringBuilder();
		str.append("apkpackage");
		return PingRequest.con_str(str.toString(), str.toString());

	}

	@Override
	public void onLoad() {
		ShowPro("加载中…");
		// The fetch runs off the main thread. Results return through mhandler as what 1 carrying
		// the body, or what 2 when the body is null or empty.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String back = Utils.getUrlContent(getUrl());
				if (back != null && !back.equals("")) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = back;
					mhandler.sendMessage(msg);
				} else {
					mhandler.sendEmptyMessage(2);
				}

			}
		}).start();
	}

	/**
	 * Runs on the main thread, so every UI update from the worker threads passes through here.
	 * Message 0 (from getYY's timer) reloads, 1 carries the keyword response and 2 means there was
	 * no response; messages arriving while the activity is finishing are dropped.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			if (isFinishing())
				return;
			// Dismissing on every message is what closes the coin dialog when getYY's delay ends.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {

			case 0:
				onLoad();
				break;

			case 1:
				System.out.println("back:" + msg.obj);
				try {
					// Square brackets are stripped so a one-element array parses as an object:
					// [{"name":"abc"}] becomes {"name":"abc"} and yields abc. Any parse failure
					// falls back to an empty keyword, which LoadInfo treats as no keyword.
					String message = new JSONObject(
							((String) msg.obj).replace("[", "").replace("]", ""))
							.getString("name");
					LoadInfo(message);
				} catch (Exception e) {
					LoadInfo("");
				}
				break;

			case 2:
				LoadInfo("");
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Called once miaozEntity is filled. It closes the progress view and fills the labels from the
	 * entity, formatting the file size through BTAPIUtils.formatSize. Only then does it enable the
	 * buttons.
	 */
	private void ShowDetail() {
		dimissPro();
		lstPicture.setDataSource(miaozEntity);
		lstPicture.setVisibility(View.VISIBLE);
		main.setVisibility(View.VISIBLE);
		tvshopname.setText(miaozEntity.getItem());
		tvDistance.setText("大小：" + BTAPIUtils.formatSize(miaozEntity.getDistance()));
		tvContent.setText("简介：" + miaozEntity.getContent());
		tvTime.setText("下载次数：" + miaozEntity.getTime());
		nowprice.setText("版本：" + miaozEntity.getPrice());

		btnBuy.setEnabled(true);
		see.setEnabled(true);
		zhuanqian.setEnabled(true);
	}

	/**
	 * Builds and shows a full-screen popup for the current task. The key is spelled out one
	 * character per label, and the confirm button claims the reward through LoadGoOn. The section
	 * shown follows the task type: 1 is the write-the-key section, 2 download and 3 web; any other
	 * type keeps the layout defaults.
	 */
	private void ShowPop() {
		View view = getLayoutInflater().inflate(
				R.layout.advert_detail_popupwindow, null);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);// 加了这个popupWindow可以点返回键消失
		popup.setAnimationStyle(R.style.mystyle);
		popup.update();
		if (null != popup) {
			if (popup.isShowing())
				popup.dismiss();
			else
				popup.showAtLocation(parent, Gravity.TOP, 0, 0);
		}
		LinearLayout tan = (LinearLayout) view.findViewById(R.id.tan);
		// Back is also handled on this layout so the popup closes; returning false leaves the key
		// event to other handlers.
		tan.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
				}
				return false;
			}
		});
		Button ignore_button = (Button) view.findViewById(R.id.ignore_button);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		ignore_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Skipping still calls LoadGoOn, passing the literal key pass.
				LoadGoOn("pass");
			}

		});
		LinearLayout pinying_layout = (LinearLayout) view
				.findViewById(R.id.pinying_layout);
		ViewGroup.LayoutParams Pparam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pinying_layout.setOrientation(LinearLayout.HORIZONTAL);
		// Each key character gets its own vertical LinearLayout with a 15 px right margin, so a
		// key ABC shows three spaced labels A, B and C in one row.
		char[] keys = miaozEntity.getKey().toCharArray();
		for (int i = 0; i < keys.length; i++) {
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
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
		confirm_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input and a mismatch only show a toast and keep the popup open. The
				// comparison is exact and case-sensitive after trimming both sides.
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
		// This replaces the injected writeadLayout field with the popup's section of the same id.
		writeadLayout = (LinearLayout) view.findViewById(R.id.writeadLayout);
		LinearLayout seewebLayout = (LinearLayout) view
				.findViewById(R.id.seewebLayout);
		TextView spLine1 = (TextView) view.findViewById(R.id.spLine1);
		TextView spLine2 = (TextView) view.findViewById(R.id.spLine2);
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
		down_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				final LscMsgDialog dialog = new LscMsgDialog(
						BaiTongActivity.this, "确定", R.style.dialog,
						"点击确定下载应用体验", false);
				dialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.setProShow();

						// The dialog is first switched with setProShow and then handed to
						// DownWithProTask together with the trimmed download address.
						new DownWithProTask(BaiTongActivity.this,
								miaozEntity.getApkaddress().trim(), dialog)
								.execute();
					}
				});
				dialog.show();
			}
		});
		Button seeweb_button = (Button) view.findViewById(R.id.seeweb_button);
		seeweb_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				btnBuy.setEnabled(false);
				// The task entity is passed as the url extra, and request code 200 is how
				// onActivityResult recognises the return. btnBuy stays disabled until a reload
				// reaches ShowDetail.
				startActivityForResult(new Intent(BaiTongActivity.this,
						SeeWebActivity.class).putExtra("url", miaozEntity),
						200);

			}

		});
	}

	/**
	 * Only a non-cancelled result for request 200 whose isgetmoney extra is true plays the reward;
	 * a cancelled result does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
	 * Claims the reward by sending the task id and the entered key, or pass. Any parsed response
	 * shows its message, code 1 also triggers getYY, and an unparsable response shows a retry
	 * alert. btnBuy is disabled for the request and re-enabled only when ShowDetail runs again.
	 */
	private void LoadGoOn(String yzm) {

		ShowPro("领红包中……");
		btnBuy.setEnabled(false);
		httpGet(PingRequest.con2("miaozhuan_submit&id="
				+ miaozEntity.getId() + "&key=" + yzm, "miaozhuan_submit&id="
				+ miaozEntity.getId() + "&key=" + yzm), false,
				new HttpCallback() {
					@Override
					public void callback(String response, boolean isCached) {
						dimissPro();
						PostBean post = httpFormat(response, PostBean.class);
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
	 * Shows the coin animation in a non-cancellable dialog and plays the coin sound. After 1650 ms
	 * it sends message 0, so mhandler closes the dialog and loads a new task.
	 */
	private void getYY() {

		ImageView image = new ImageView(this);
		ViewGroup.LayoutParams Pparam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(Pparam);
		image.setImageResource(R.drawable.coin_anim);
		dialog = new AlertDialog.Builder(this).setTitle("title")
				.setCancelable(false).setMessage("message").create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// The window content is replaced only after show(), because AlertDialog installs its own
		// layout when first shown and would overwrite an earlier setContentView.
		dialog.show();
		window.setContentView(image);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The cast requires coin_anim to be an animation-list drawable, and the animation starts
		// only after the dialog is visible.
		AnimationDrawable animationDrawable = (AnimationDrawable) image
				.getDrawable();
		animationDrawable.start();
		playMusic(R.raw.gold_fall);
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
	 * If MediaPlayer.create fails it returns null and start throws; the catch swallows that, so a
	 * sound failure does not interrupt the reward flow.
	 */
	private void playMusic(int resId) {
		try {
			if (this.mMediaPlayer != null)
				this.mMediaPlayer.release();
			this.mMediaPlayer = MediaPlayer.create(getApplicationContext(),
					resId);
			this.mMediaPlayer.start();
		} catch (Exception e) {

		}
	}

	/**
	 * Location listener currently waiting; LoadInfo sets it and its own callback clears it after
	 * the first fix.
	 */
	BaiduListener baidu;

	/**
	 * Waits for a location fix, stores it in UserInfo and stops location, then requests ad list 1,
	 * filtered by message when that is non-empty. From a response with flag 1 and a non-empty
	 * list, it picks one entry at random (with 5 entries nextInt returns 0 to 4). It copies that
	 * entry into a new miaozEntity of type 2 and calls ShowDetail. Any other flag, an empty list
	 * or a JSON error closes the progress view and shows a text instead.
	 */
	private void LoadInfo(final String message) {
		baidu = new BaiduListener(BaiTongActivity.this, new BaiduCallback() {

			@Override
			public void callback(BDLocation location) {
				UserInfo.setAutoLocation(location.getLatitude(),
						location.getLongitude());
				baidu.stopLocService();
				// Clearing the field after stopping keeps onDestroy from stopping the service a
				// second time.
				baidu = null;
				if (message != null && !message.equals("")) {
					bu.getADList("1", message, new CallbackListener() {

						@Override
						public void callBack(String data) {
							try {
								JSONObject rjson = new JSONObject(data);
								if (rjson.getInt("flag") == 1) {
									JSONArray adList = new JSONArray(
											rjson.getString("list"));
									if (adList.length() > 0) {
										int position = new Random()
												.nextInt(adList.length());
										miaozEntity = new MiaoZhuanEntity();
										// app_file_size goes into the distance field, which
										// ShowDetail displays as the size; app_name fills both
										// nameid and item.
										miaozEntity
												.setDistance(adList
														.getJSONObject(position)
														.getString(
																"app_file_size"));
										miaozEntity.setPic(adList
												.getJSONObject(position)
												.getString("banner"));
										miaozEntity
												.setNameid(adList
														.getJSONObject(position)
														.getString("app_name"));
										miaozEntity.setItem(adList
												.getJSONObject(position)
												.getString("app_name"));

										miaozEntity
												.setContent(adList
														.getJSONObject(position)
														.getString("comment"));

										miaozEntity
												.setApkaddress(adList
														.getJSONObject(position)
														.getString(
																"download_url"));
										miaozEntity
												.setApkpackage(adList
														.getJSONObject(position)
														.getString(
																"app_package"));
										miaozEntity
												.setKey(adList
														.getJSONObject(position)
														.getString("app_key"));

										miaozEntity
												.setPrice(adList
														.getJSONObject(position)
														.getString(
																"version_name"));
										miaozEntity.setTime(adList
												.getJSONObject(position)
												.getString("downnum"));
										miaozEntity.setType("2");
										ShowDetail();
									} else {
										dimissPro();
										showText("任务被消耗完！");
									}
								} else {
									dimissPro();
									showText("任务被消耗完！");
								}
							} catch (JSONException e) {
								dimissPro();
								showText("任务被消耗完！");
							}
						}
					});
				} else {
					// Same parsing as the keyword branch; only the request differs.
					bu.getADList("1", new CallbackListener() {

						@Override
						public void callBack(String data) {
							try {
								JSONObject rjson = new JSONObject(data);
								if (rjson.getInt("flag") == 1) {
									JSONArray adList = new JSONArray(
											rjson.getString("list"));
									if (adList.length() > 0) {
										int position = new Random()
												.nextInt(adList.length());
										miaozEntity = new MiaoZhuanEntity();
										miaozEntity
												.setDistance(adList
														.getJSONObject(position)
														.getString(
																"app_file_size"));
										miaozEntity.setPic(adList
												.getJSONObject(position)
												.getString("banner"));
										miaozEntity
												.setNameid(adList
														.getJSONObject(position)
														.getString("app_name"));
										miaozEntity.setItem(adList
												.getJSONObject(position)
												.getString("app_name"));
										miaozEntity
												.setContent(adList
														.getJSONObject(position)
														.getString("comment"));

										miaozEntity
												.setApkaddress(adList
														.getJSONObject(position)
														.getString(
																"download_url"));
										miaozEntity
												.setApkpackage(adList
														.getJSONObject(position)
														.getString(
																"app_package"));
										miaozEntity
												.setKey(adList
														.getJSONObject(position)
														.getString("app_key"));

										miaozEntity
												.setPrice(adList
														.getJSONObject(position)
														.getString(
																"version_name"));
										miaozEntity.setTime(adList
												.getJSONObject(position)
												.getString("downnum"));
										miaozEntity.setType("2");
										ShowDetail();
									} else {
										dimissPro();
										showText("任务被消耗完！");
									}
								} else {
									dimissPro();
									showText("任务被消耗完！");
								}
							} catch (JSONException e) {
								dimissPro();
								showText("任务被消耗完！");
							}
						}
					});
				}

			}
		});
	}

	/**
	 * When the package named by the current task is installed, reports it to the server with the
	 * package as key and shows the response; removals are only logged.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string has the form package:<name>, and package: is 8 characters long,
				// so substring(8) leaves the bare name: package:com.example.app becomes
				// com.example.app.
				String packageName = intent.getDataString().substring(8);
				if (miaozEntity != null
						&& miaozEntity.getApkpackage().trim().equals(packageName)) {
					httpGet(PingRequest.con2("miaozhuan_submit&id=1&key="
							+ miaozEntity.getApkpackage(),
							"miaozhuan_submit&id=1&key="
									+ miaozEntity.getApkpackage()), false,
							new HttpCallback() {
								@Override
								public void callback(String response,
										boolean isCached) {
									dimissPro();
									System.out.println("秒赚返回：" + response);
									Toast.makeText(BaiTongActivity.this,
											"百通送钱：" + response,
											Toast.LENGTH_LONG).show();
									PostBean post = httpFormat(response,
											PostBean.class);
									if (post != null) {
										post.getCode();
										ShowToast(post.getMsg());
									}
								}
							});
				}

			}

			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String packageName = intent.getDataString();
				System.out.println("卸载了:" + packageName + "包名的程序");
			}
		}
	}
}
