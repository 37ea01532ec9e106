/*
 * Home screen activity that shows a grid of feature tiles, a rotating banner pager, a one-time
 * guide dialog and a share popup. onLoad fills the grid from TypeBean rows cached in the local
 * database, then replaces them with the server list and carries over each tile's checked state;
 * onListener routes a tile tap by its layer and opentype. The share flow fetches a title and URL
 * in load, shows a platform grid, and hands the text to ShareSDK, whose listener callbacks return
 * through handleMessage so a successful share is reported to the server. A delayed runnable
 * fetches user info once, five seconds after onCreate, and a background thread turns the banner
 * every five seconds until onDestroy sets destroyed. Helper methods hash text with MD5, read and
 * write text files under a GQB directory on external storage, and send point updates over
 * HttpURLConnection.
 */
package com.tordanor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cc.md.near.m.adapter.GunAdapter;
import cc.md.near.m.adapter.MainIconAdapter;
import cc.md.near.m.adapter.LunTanPicAdapter;
import cc.md.near.m.base.SectActivity;
import cc.md.near.m.bean.GunInfo;
import cc.md.near.m.bean.MoreBean;
import cc.md.near.m.bean.PostBean;
import cc.md.near.m.bean.TypeBean;
import cc.md.near.m.bean.UserBean;
import cc.md.near.m.util.PingRequest;
import cc.md.near.m.util.UserInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ahd.baidu.loc.BaiduCallback;
import com.ahd.baidu.loc.BaiduListener;
import com.baidu.location.BDLocation;
import com.garleto.near.app.activity.goods.BigGoodsListActivity;
import com.garleto.near.app.activity.goods.ForumListActivity;
import com.garleto.near.app.activity.goods.GoodsListActivity;
import com.garleto.near.app.activity.my.CaptureActivity;
import com.garleto.near.app.context.ApiConstant;
import com.garleto.near.app.entity.UserEntity;
import com.garleto.near.app.model.UserInfoModel;
import com.garleto.near.app.view.IndexPageControl;
import com.garleto.near.utils.StringUtils;
import com.garleto.near.utils.Utils;
import com.garleto.near.widget.TitleBar;
import com.tordanor.baitong.BTAPIUtils;
import com.tordanor.view.LineGridView;
import com.google.gson.reflect.TypeToken;
import com.mlj.framework.data.parser.IParser;
import com.mlj.framework.net.ITaskContext;
import com.mlj.framework.net.http.Entity;
import com.elnelia.app11181.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

import zline.base.RootActivity;
import zline.lane.LaneHttp;
import zline.view.CCMiduViewPagerView;

public  class ParentMainActivity extends SectActivity implements Handler.Callback,
		PlatformActionListener{
	@ViewInject(id = R.id.titlebar)
	TitleBar titleBar;
	@ViewInject(id = R.id.conn_grid)
	LineGridView lv_grid;
	@ViewInject(click = "dissmissDel", id = R.id.main_layout_content)
	LinearLayout layout_content;
	@ViewInject(id = R.id.lbrows_pages)
	ViewPager mViewPager;
	@ViewInject(id = R.id.galleryPv)
	IndexPageControl galleryPv;
	 
	/**
	 * Number of banner pages; the banner thread takes cur_index modulo this value, so it is set to
	 * the non-empty list size before that thread starts.
	 */
	private int bannerCount = 0;
	private int cur_index = 0;
	/**
	 * Volatile so the banner thread sees the flag set by onDestroy; its loop ends at the next
	 * check, after at most one 5-second sleep.
	 */
	private volatile boolean destroyed = false;
	/**
	 * Both are read from the launching intent in onCreate; id stays 10000 when the intent has no
	 * goods_id extra.
	 */
	int layer = 0;
	int id = 10000;
	LunTanPicAdapter adapter;
	Handler handler_info = new Handler();
	/**
	 * Posted once with a 5000 ms delay in onCreate and removed in onDestroy; it does not repost
	 * itself, so through it getMyInfo runs at most once per activity instance.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			getMyInfo();
		}
	};
	/**
	 * Set to null after the first location fix or in onDestroy, so the location service is stopped
	 * only once.
	 */
	BaiduListener baidu;
	Dialog dialog_tyro_nav;
	private GunAdapter mAdapter;
	//分享
	private String shareTitle = "";
	private String ShareUrl = "";

	/**
	 * Takes a View so it can serve as a click handler; it opens the notice page in WebActivity.
	 */
	public void Reiect(View v) {
		// 公告

		Intent intent = new Intent(This, WebActivity.class);
		intent.putExtra("title", "公告");
		intent.putExtra("url", "http://n.sample.example/czs/notice.htm");
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		layer = getIntent().getIntExtra("layer", 0);
		id = getIntent().getIntExtra("goods_id", 10000);
		Utils.checkNetworkAvailable(this);
		baidu = new BaiduListener(this, new BaiduCallback() {
			@Override
			public void callback(BDLocation bdLocation) {
				// The first fix is stored through UserInfo, then the service is stopped and the
				// reference dropped so onDestroy does not stop it again.
				UserInfo.setAutoLocation(bdLocation.getLatitude(),
						bdLocation.getLongitude());
				baidu.stopLocService();
				baidu = null;
			}
		});
		adapter = new LunTanPicAdapter(this, lv_grid);
		// On an "M_TYPE_UPDATE" broadcast the grid is reloaded from every TypeBean row in the
		// database, so a screen that edits the saved list can refresh this one.
		sendBroadDefine(new RootActivity.BroadCallBack() {
			@Override
			public void callback(Intent intent) {
				List<TypeBean> typeBeans = ParentMainActivity.this
						.dbFindAll(TypeBean.class);
				adapter.setDatas(typeBeans);
			}
		}, "M_TYPE_UPDATE");
		
		// The guide is considered only when this constant is "1"; tyroNavigating further limits it
		// to the first visit.
		if("1".equals(ApiConstant.START_PAGE_ISOPEN)){
			tyroNavigating();
		}

		handler_info.postDelayed(runnable, 5000);
		
		//开始分享
		ShareSDK.initSDK(this);
		
		 // The instance is kept in a field so onDestroy can close it.
		 btApiUtils = BTAPIUtils.getInstance(this, "YOUR_BAITONG_APP_KEY" , "YOUR_BAITONG_APP_ID", "8");
		 
	}

	@Override
	public void onListener() {
		// In delete mode any tap only leaves delete mode. Otherwise the "添加" tile opens
		// ListActivity, a tile with layer above 0 opens a nested MainActivity carrying its id,
		// name, URL, layer and text, and a top-level tile is dispatched on its opentype string.
		lv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showLog("setOnItemClickListener", position);
				if (adapter.isDelEnable) {
					dissmissDel(lv_grid);
				} else {
					TypeBean typeBean = adapter.getDatas().get(position);
					// Matched by name, so the appended tile with opentype "-2" never reaches the
					// opentype checks.
					if ("添加".equals(typeBean.getName())) {
						startActivity(ListActivity.class);
					} else {
						if (typeBean.getLayer() > 0) {
							Intent intent = new Intent(ParentMainActivity.this,
									MainActivity.class);
							intent.putExtra("goods_id", typeBean.getI());
							intent.putExtra("goods_name", typeBean.getName());
							intent.putExtra("openurl", typeBean.getOpenurl());
							intent.putExtra("layer", typeBean.getLayer());
							intent.putExtra("opentxt", typeBean.getOpentypetxt());
							startActivity(intent);
						}else{
							
							String openType = typeBean.getOpentype();
							if ("1".equals(openType)) {// 网页打开
								Intent intent = new Intent(This,
										WebActivity.class);
								intent.putExtra("title", typeBean.getName());
								intent.putExtra("url", typeBean.getOpenurl());
								startActivity(intent);
							} else if ("3".equals(openType)) {
								Intent intent ;
								// The opentypetxt text picks the list screen, checked in order:
								// containing "K5" goes to the forum list, else "K6" to the big
								// goods list, else the goods list; text holding both goes to the
								// forum list.
								if(typeBean.getOpentypetxt().contains("K5"))
									intent = new Intent(ParentMainActivity.this,
											ForumListActivity.class);
								  else if(typeBean.getOpentypetxt().contains("K6")){
									intent = new Intent(ParentMainActivity.this,
											BigGoodsListActivity.class);
								  }else{
									intent = new Intent(ParentMainActivity.this,
										GoodsListActivity.class);
								}
								
								intent.putExtra("goods_type", 0);
								intent.putExtra("goods_item", typeBean.getName());
								intent.putExtra("goods_id", typeBean.getI());
								intent.putExtra("openurl", typeBean.getOpenurl());
								intent.putExtra("opentxt", typeBean.getOpentypetxt());
								// Started through the parent activity with request code 109, so
								// the result is delivered to the parent; this needs the activity
								// to be hosted in a parent, as getParent() is null otherwise.
								getParent().startActivityForResult(intent, 109);
							} else if ("4".equals(openType)) {
								// For opentype "4" openurl holds a target key, not a URL; only one
								// key here starts a screen, BTAPIBrowser.
								String type = typeBean.getOpenurl();
								if (type.equals("youmi")) {
								} else if (type.equals("baitong")) {
									startActivity(new Intent(
											ParentMainActivity.this,
											BTAPIBrowser.class));
									
								} else if (type.equals("dianjoy")) {
								} else if (type.equals("waps")) {
								} else if (type.equals("qumi")) {
								} else if (type.equals("dianjin")) {
								}
							}else if("5".equals(openType)){
								Intent intent = new Intent(ParentMainActivity.this, MiaoZhuangActivity.class);
								startActivity(intent);
								
							}else if("6".equals(openType)){
								// Opentype "6" starts the share flow: load fetches the share text
								// and then opens the popup.
								load(view);
								
							}else if("7".equals(openType)){
								Intent intent = new Intent(This,
										WebViewActivity.class);
								intent.putExtra("title", typeBean.getName());
								intent.putExtra("url", typeBean.getOpenurl());
								startActivity(intent);
							}else if("8".equals(openType)){
								Intent intent = new Intent(ParentMainActivity.this, BaiTongActivity.class);
								startActivity(intent);
							} else {
								showText("未知类型,无法打开 !");
							}
						}
					}

				}

			}
		});
		titleBar.setRightIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(CaptureActivity.class);
			}
		});
	}

	
	private void load(View v){
		// The response, with square brackets removed, must parse as a MoreBean before it is
		// URL-decoded and read as JSON whose "details" value is "title,url".
		httpGet(PingRequest.con("more&type=share", "more"),
				true, new LaneHttp.HttpCallback() {

					@Override
					public void callback(String response, boolean progress) {
						if (response != null){
							response = response.replace("[", "").replace("]", "");
						}
						
						@SuppressWarnings("unchecked")
						MoreBean moreBean = httpFormat(response, MoreBean.class);
						if(moreBean!=null){
							response = URLDecoder.decode(response).replace("[","").replace("]","").trim();
						
							try {
								JSONObject json = new JSONObject(response);
								if (json != null) {
									String[] details = json.getString("details").split("\\,");
									if(details.length>0){
										ParentMainActivity.this.shareTitle = details[0];
										ParentMainActivity.this.ShareUrl = details[1];
										if(!ShareUrl.startsWith("http://")){
											ShareUrl = "http://"+ShareUrl;
										}
										
										ShowShareDialog();
									}
									
								}
							} catch (Exception e) {
								ShowToast("分享失败！");
							}
						}
					}
		});
	}
	/**
	 * 判断是否安装应用程序
	 * 
	 * @param app
	 * @return
	 */
	public String appis(String app) {
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws when the package is not installed, leaving packageInfo null,
			// so the answer is "N"; any other failure also yields "N".
			packageInfo = this.getPackageManager().getPackageInfo(app, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			return "N";
		} else {
			return "Y";
		}
	}

	/**
	 * 打开应用程序
	 * 
	 * @param app
	 */
	public void openApp(String app, String appclass) {
		Intent intent = new Intent();
		// An explicit component is named, so startActivity throws ActivityNotFoundException when
		// that class does not exist in the package.
		intent.setClassName(app, appclass);
		startActivity(intent);
	}

	public void showMsg(String m) {
		Toast.makeText(this, m, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onLoad() {
		// Cached tiles appear at once; the progress indicator is shown only when the cache is
		// empty.
		List<TypeBean> cacheBeans = dbFindAll(TypeBean.class);
		boolean progress = true;
		if (cacheBeans.size() > 0) {
			progress = false;
			writeToAdapter(cacheBeans);
		}
		httpGet(PingRequest.con("typeList&layer=1", "typeList"),
				progress, new LaneHttp.HttpCallback() {

					@Override
					public void callback(String response, boolean progress) {
						if (response != null) {
							// The raw text is rewritten before parsing: every "package" becomes
							// "mypack", and quoted "True" and "False" become "1" and "0".
							response = response.replaceAll("package", "mypack")
									.replaceAll("\"True\"", "\"1\"")
									.replaceAll("\"False\"", "\"0\"");
							System.out.println("response:"+response);
						}
						TypeToken<List<TypeBean>> token = new TypeToken<List<TypeBean>>() {
						};
						List<TypeBean> typeBeans = httpFormatList(response,
								token);
						// An empty result leaves the cached tiles in the grid and the database
						// untouched.
						if (typeBeans.size() > 0) {
							// The add tile is appended last so it always sits at the end of the
							// grid; onListener recognises it by name.
							TypeBean addTypeBean = new TypeBean();
							addTypeBean.setName("添加");
							addTypeBean.setOpentype("-2");
							addTypeBean
									.setImage("2130837683");
							addTypeBean.setDetails("添加其它功能模块");
							typeBeans.add(addTypeBean);
							boolean isFind = false;
							for (TypeBean bean : typeBeans) {
								if (bean != null)
									bean.decode();
								// indexOf uses TypeBean's equals to pair a server tile with its
								// cached copy and copies the user's checked state across; isFind
								// turns true when any carried-over tile other than the add tile is
								// checked.
								int cache_position = cacheBeans.indexOf(bean);
								if (cache_position >= 0) {
									bean.setItemCheck(cacheBeans.get(
											cache_position).isItemCheck());
									if (!"添加".equals(bean.getName()) && bean
											.isItemCheck()) {
										isFind = true;
									}
								}
							}
							// Example: when nothing was carried over as checked, tiles 0 to 10 are
							// checked, 11 in all, since the break comes after index 10 is set; a
							// list of 5 tiles, add tile included, gets all 5 checked.
							if (!isFind) {
								for (int i = 0; i < typeBeans.size(); i++) {
									typeBeans.get(i).setItemCheck(true);
									if (i > 9)
										break;
								}
							}
							writeToAdapter(typeBeans);
							// The adapter is updated first, then the cached rows are replaced
							// wholesale by the new list.
							dbDeleteAll(TypeBean.class);
							dbSaveAll(typeBeans);
						}
					}
				});
		
		
		httpGet(PingRequest.con("more&type=images", "more"),
				true, new LaneHttp.HttpCallback() {

					@Override
					public void callback(String response, boolean progress) {
						if (response != null){
							response = URLDecoder.decode(response).replace("[","").replace("]","");
						}
						System.out.println("imageresponse:"+response);
						try {
							JSONObject json = new JSONObject(response);
							if (json != null) {
								String bodys = json.getString("details");
								final ArrayList<GunInfo> list = new ArrayList<GunInfo>();
								
								// Example: details "a.png,u1;b.png,u2" gives two GunInfo entries,
								// logourl "a.png" with up_url "u1" and so on; an entry without a
								// comma is skipped. The split yields no elements only when details
								// holds nothing but semicolons, and only then does the failure
								// message show.
								String[] allSplites = bodys.split("\\;");
								if(allSplites.length>0){
									for (int i = 0; i < allSplites.length; i++) {
										String[] body = allSplites[i].split("\\,");
										if(body.length>1){
											GunInfo info = new GunInfo();
											info.setLogourl(body[0]);
											info.setUp_url(body[1]);
											list.add(info);
										}
									}
									if(list.size()>0){
										DisplayMetrics dm = new DisplayMetrics();// 获取当前屏幕对象
										getWindowManager().getDefaultDisplay()
												.getMetrics(dm);
										int screenW = dm.widthPixels; // 获取分辨率宽度
										mAdapter = new GunAdapter(ParentMainActivity.this, list, screenW, 0);
										mViewPager.setAdapter(mAdapter);
										galleryPv.bindScrollLayout(mViewPager, list.size());
										mViewPager.setCurrentItem(0);
										
										bannerCount = 0;
										cur_index = 0;
										bannerCount = list.size();
										// A message with what 2 jumps the pager to arg1 with a
										// fade-in animation; other codes are ignored.
										final Handler indexHandler = new Handler(){
											@Override
											public void handleMessage(Message msg) {
												if(msg.what==2){
													mViewPager.setAnimation(AnimationUtils.loadAnimation(ParentMainActivity.this, android.R.anim.fade_in)); 
						                            mViewPager.setCurrentItem(msg.arg1);
												}
											}
										};
										// Each successful response starts another thread, and
										// every such thread runs until destroyed is true. Example
										// with 3 banners: pages 0, 1, 2, 0, 1 and so on, one every
										// 5 seconds.
										new Thread(new Runnable() {
											public void run() {
												while (!destroyed) {

													cur_index = cur_index % bannerCount;

													Message msg = indexHandler.obtainMessage(2, cur_index, 0);
													indexHandler.sendMessage(msg);
													try {
														Thread.sleep(5000);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
													cur_index++;
												}
											}
										}).start();
									}
									// Returning here skips the failure message once the split
									// produced entries, even if none of them was valid.
									return;
								}
								showMsg("加载失败");
							}
						} catch (Exception e) {
							// A null response or malformed JSON ends up here.
							showMsg("加载失败");
						}
					}
				});
	}

	public void writeToAdapter(List<TypeBean> typeBeans) {
		adapter.setDatas(typeBeans);
	}

	private void getMyInfo() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The Wi-Fi MAC address goes into the info query; a parsed UserBean is saved to the local
		// FinalDb, and parse or save failures are swallowed.
		httpGet(PingRequest.con("info&mac=" + info.getMacAddress(), "info"),
				false, new LaneHttp.HttpCallback() {
					@Override
					public void callback(String response, boolean progress) {
						try {
							UserBean userBean = httpFormat(response,
									UserBean.class);
							if (userBean != null) {
								FinalDb db = FinalDb
										.create(ParentMainActivity.this);
								db.save(userBean);
									
							}
						} catch (Exception e) {
						}
					}
				});
		// context stays null unless this activity also implements ITaskContext.
		ITaskContext context = null;
		if (this instanceof ITaskContext) {
			context = (ITaskContext) this;
		}
		UserInfoModel mModel = new UserInfoModel(context);
		mModel.getMyInfo(new com.mlj.framework.net.http.Callback<UserEntity>() {

			@Override
			public void onError(Entity<UserEntity> entity) {

			}

			@Override
			public void onFinish(Entity<UserEntity> entity) {
				try {
					IParser<UserEntity> parser = entity.getParser();
					if (parser.getIsOk()) {
						UserEntity userentity = entity.getParsedData();
						if (userentity != null) {
							// Copies the fetched fields into the shared UserEntity instance and
							// persists it; any failure is ignored.
							UserEntity.get().clone(userentity);
							UserEntity.get().save();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void tyroNavigating() {
		// The "isVisit" flag is written before the dialog is shown, so the guide appears at most
		// once even if the app is closed during it.
		boolean isVisit = getPrefs().getBoolean("isVisit", false);
		if (!isVisit) {
			getEditor().putBoolean("isVisit", true);
			getEditor().commit();
			// Not cancelable, so the only way out is to page through to the blank last page.
			dialog_tyro_nav = new Dialog(This, R.style.dialog_loadingdata);
			dialog_tyro_nav.setCancelable(false);
			dialog_tyro_nav.show();
			dialog_tyro_nav.setContentView(tyroNavigatingView());
		}
	}
	
	/**
	 * Ensures the dismissal is scheduled only once, however often the last page is selected.
	 */
	boolean isDismiss = false;
	public CCMiduViewPagerView tyroNavigatingView(){
		CCMiduViewPagerView pagerView = new CCMiduViewPagerView(this);
		List<View> list_views = new ArrayList<View>();
		// Five pages: four take backgrounds from consecutive drawable ids starting at guide_1,
		// which relies on the next three ids being the following guide images; the fifth stays
		// blank.
		for (int i = 0; i < 5; i++) {
			ImageView view = new ImageView(this);
			if (i < 4)
				view.setBackgroundResource(R.drawable.guide_1 + i);
			list_views.add(view);
		}
		pagerView.setDatas(list_views);
		pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(!isDismiss){
				showLog("onPageSelected");
				// Selecting the blank fifth page, index 4, dismisses the dialog after a 500 ms
				// sleep done in httpNoParams's work step, with the dismissal in its callback.
				if (position == 4) {
					isDismiss = true;
					httpNoParams(new LaneHttp.ThreadWork() {
						@Override
						public Object run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return 0;
						}
					}, new LaneHttp.ThreadCallback() {
						@Override
						public void callback(Object result) {
							if (dialog_tyro_nav != null
									&& dialog_tyro_nav.isShowing())
								dialog_tyro_nav.dismiss();
						}
					}, false);
				}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				showLog("onPageScrollStateChanged");
			}
		});
		return pagerView;
	}

	/**
	 * Bound by ViewInject as the click handler of main_layout_content; it leaves delete mode and
	 * redraws the grid only when delete mode is on.
	 */
	public void dissmissDel(View v) {
		if (adapter.isDelEnable) {
			adapter.isDelEnable = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The menu key clicks tab01 in the parent and reports the key as handled; this needs the
		// parent to be a MainGroup, or the cast throws ClassCastException.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			((MainGroup) getParent()).findViewById(R.id.tab01).performClick();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private BTAPIUtils btApiUtils;
	@Override
	protected void onDestroy() {
		// The flag is set first so the banner thread stops; the pending info runnable is removed
		// so it cannot run after destruction.
		destroyed = true;
		handler_info.removeCallbacks(runnable);
		if (baidu != null) {
			baidu.stopLocService();
			baidu = null;
		}
		 btApiUtils.close();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// upFen is called only when getPhone returns non-empty text.
		if (!"".equals(getPhone()))
			upFen();
	}

	public String getPhone() {
		return StringUtils.getParamPc2();
	}

	public String getModel() {
		return Build.MODEL;
	}

	public void upFen() {
	}

	public boolean existSD(String path) {

		String finalpath = "";
		// Example: "/data/a.txt" maps to the file a.txt in the external storage directory plus
		// "/GQB/data". A path without "/" makes substring(0, -1) throw
		// StringIndexOutOfBoundsException, which is not caught here.
		String lname = path.substring(path.lastIndexOf("/") + 1);
		finalpath = Environment.getExternalStorageDirectory().getPath() + "/GQB"
				+ path.substring(0, path.lastIndexOf("/"));
		File file = new File(finalpath, lname);
		return file.exists();
	}

	private final static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Two uppercase hex digits per byte, high nibble first; example: byte 0xA5 gives (0xA5 & 0xF0)
	 * >>> 4 = 10, "A", then 0x05, "5", so "A5".
	 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]); // 取字节中高 4 位的数字转换,
														// >>> 为逻辑右移，将符号位一起右移
			sb.append(HEX_DIGITS[b[i] & 0x0f]); // 取字节中低 4 位的数字转换
		}
		return sb.toString();
	}

	public String md5(String s) {
		try {
			// Hashes the bytes in the platform default charset and returns uppercase hex; if
			// hashing fails the input comes back unchanged.
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());
			return toHexString(messageDigest.digest());
		} catch (Exception e) {
		}
		return s;
	}

	public boolean writeSD(String path, String body) {
		try {

			String finalpath = "";
			// Same path mapping as existSD; missing directories are created and the file is
			// overwritten, and any exception, including a path without "/", makes the result
			// false.
			String lname = path.substring(path.lastIndexOf("/") + 1);
			finalpath = Environment.getExternalStorageDirectory().getPath()
					+ "/GQB" + path.substring(0, path.lastIndexOf("/"));

			File dir = new File(finalpath);
			File file = new File(finalpath, lname);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			try (FileOutputStream outStream = new FileOutputStream(file, false)) {
				outStream.write(body.getBytes());
			}

			return true;

		} catch (Exception e) {
		}

		return false;
	}

	public String readSD(String path) {
		try {
			String finalpath = "";
			String lname = path.substring(path.lastIndexOf("/") + 1);
			finalpath = Environment.getExternalStorageDirectory().getPath()
					+ "/GQB" + path.substring(0, path.lastIndexOf("/"));

			File file = new File(finalpath, lname);

			// A missing file and any read failure both give "", the same as an empty file;
			// existing content is decoded as UTF-8.
			if (file.exists()) {

				try (FileInputStream fis = new FileInputStream(file)) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = fis.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					byte[] data = baos.toByteArray();
					baos.close();
					return EncodingUtils.getString(data, "UTF-8");
				}
			}
		} catch (Exception e) {
		}

		return "";
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0, 1 and 2 update fen_WP, fen_QM and fen_DL with labels "Waps", "Qumi" and
			// "Dianjoy"; a value is sent only when it differs from the stored one, which starts at
			// "0", so a first report of "0" is not sent.
			String m = msg.obj + "";
			switch (msg.what) {
			case 0: {
				if (!fen_WP.equals(m)) {
					fen_WP = m;
					getHtml(m, "Waps");
				}
				break;
			}
			case 1: {
				if (!fen_QM.equals(m)) {
					fen_QM = m;
					getHtml(m, "Qumi");
				}
				break;
			}
			case 2: {
				if (!fen_DL.equals(m)) {
					fen_DL = m;
					getHtml(m, "Dianjoy");
				}
				break;
			}
			}
		}
	};

	/**
	 * Last value sent per label; only fen_DL, fen_WP and fen_QM are changed by the handler.
	 */
	public String fen_YM = "0";
	public String fen_DL = "0";
	public String fen_DJ = "0";
	public String fen_WP = "0";
	public String fen_QM = "0";
	public String fen_MP = "0";

	public String getHtml(String jf, String pt) {
		// The md5 parameter hashes phone + pt + yy + jf + "up_add_jifen", an order that differs
		// from the query order, so the receiver must rebuild that exact concatenation.
		String urlstr = "http://jifen.sample.example/ashx/jifen.ashx?get=up_jifen" 
				+ "&pc=" + getPhone() 
				+ "&yy=" + ApiConstant.HTTPREQUESTPARAM_NAME_VALUE2 
				+ "&pt=" + pt
				+ "&jf=" + jf 
				+ "&md5=" + md5(getPhone() + pt
						+ ApiConstant.HTTPREQUESTPARAM_NAME_VALUE2 + jf
						+ "up_add_jifen");

		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			URL url;
			url = new URL(urlstr);

			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream(), "UTF-8"));
			String line = null;

			// Lines are joined without separators; on any failure the text read so far is
			// returned, often "".
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();

	}
	
	
	
	
	/***
	 * 以下为分享方法
	 */
	private PopupWindow window = null;
	private void ShowShareDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.popmenu, null);

		Button btnCancel = (Button) view.findViewById(R.id.cancel);

		GridView grid = (GridView) view.findViewById(R.id.gridview);
		final MainIconAdapter iconAdapter = new MainIconAdapter(ParentMainActivity.this,
				StringUtils.getnMainList1());
		grid.setAdapter(iconAdapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The shared text is the title directly followed by the URL with no separator; the
				// grid position selects the platform in Share.
				String shareTxt = ParentMainActivity.this.shareTitle + ShareUrl;
				
				Share(shareTxt, position);
				window.dismiss();

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

		// The window is built only on the first call; the true flag makes it focusable, and the
		// background drawable lets a touch outside dismiss it.
		if (window == null) {
			window = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			window.setAnimationStyle(R.style.popuStyle);// 设置动画
			window.setBackgroundDrawable(new BitmapDrawable());// 背景等显示
		}
		window.showAtLocation((View) findViewById(R.id.main_layout), Gravity.BOTTOM,
				0, 0);

	}

	/**
	 * Label of the last chosen platform; SharePost sends it after a successful share.
	 */
	String key = "";
	
	public void Share(String text, int type) {

		// Positions 0 to 4 map to moments, friends, Weibo, QQ and QQ Zone; any other position
		// shares nothing. Every case registers this activity as the listener.
		Platform.ShareParams shareData = new Platform.ShareParams();

		shareData.setShareType(Platform.SHARE_TEXT);

		shareData.setTitle("附近分享");
		shareData.setText(text);
		shareData.setUrl(ShareUrl);
		switch (type) {
		case 0:// 微信朋友圈
		{
			key = "朋友圈";
			Platform wxcircle = ShareSDK.getPlatform(this,
					WechatMoments.NAME);
			try {
				// If copying the image fails the error is only logged and the share goes on
				// without an image path.
				shareData.setImagePath(getImagePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			wxcircle.setPlatformActionListener(this);
			wxcircle.share(shareData);
		}
			break;
		case 1:// 微信好友
		{
			key = "微信";
			Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
			wechat.setPlatformActionListener(this);
			wechat.share(shareData);
		}
			break;
		case 2:// 新浪微博
		{
			key = "微博";
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(this);
			weibo.share(shareData);
		}
			break;
		case 3:// QQ
		{
			key = "QQ";
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(this);
			qq.share(shareData);
		}
			break;
		case 4:// QQ空间
		{
			key = "QQ空间";
			// QQ Zone gets extra fields: an image URL, a title link and a site name and link.
			shareData.setImageUrl("http://img.sample.example/ic_launcher.png");
			shareData.setTitleUrl(ShareUrl); // 标题的超链接
			shareData.setSite("附近");
			shareData.setSiteUrl(ShareUrl);

			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(this);
			qzone.share(shareData);
		}
			break;
		}
	}
	
	private String getImagePath() throws IOException {
		// The name comes from the current time in milliseconds, so repeated shares write separate
		// files; the launcher icon is copied in 20 KB chunks and any failure is rethrown as
		// IOException.
		String imgPath= Environment.getExternalStorageDirectory()+"/"+String.valueOf(new Date().getTime())+".png";
		
		try (InputStream ins=this.getResources().openRawResource(R.drawable.ic_launcher);
				BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(new File(imgPath)));
				BufferedInputStream in=new BufferedInputStream(ins)) {
			byte [] buff=new byte[20480];
			int len;
			while((len=in.read(buff))>0){
				out.write(buff,0,len);
			}
			
			out.flush();
			
		} catch (Exception e) {
			throw new IOException(e);
		}
		return imgPath;
	}

	@Override
	public boolean handleMessage(Message msg) { 
		// arg1 carries the outcome set by the listener callbacks: 1 success, 2 error, 3 cancel;
		// only success reports the share. Returning false leaves the message unhandled for other
		// handlers.
		actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: // 成功
		{
			SharePost();
		}
			break;
			}
		return false;
		
	}
	
	private void SharePost() {

		// The request always uses id 0 and the platform label stored in key by the last Share
		// call; the reply's message is shown as a toast.
		String url = "share_submit" + "&id=" + 0 + "&key=" + key;
		httpGet(PingRequest.con2(url, url), false, new LaneHttp.HttpCallback() {

			@Override
			public void callback(String response, boolean isFinish) {

				PostBean post = httpFormat(response, PostBean.class);
				if (post != null) {
					post.getCode();
					ShowToast(post.getMsg());
				}

			}
		});
	}

	@Override
	public void onCancel(Platform platform, int action) {

		// Each listener callback packs its outcome code and action into a Message and passes it
		// through UIHandler to this activity's handleMessage.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;

		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {

		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;

		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		System.out.println("er:" + t.getMessage());
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Turns a ShareSDK action code into its name; codes not listed, such as 3 or 4, give
	 * "UNKNOWN".
	 */
	public static String actionToString(int action) {
		String s;
		switch (action) {
		case 1:
			s = "ACTION_AUTHORIZING";
			break;
		case 2:
			s = "ACTION_GETTING_FRIEND_LIST";
			break;
		case 5:
			s = "ACTION_SENDING_DIRECT_MESSAGE";
			break;
		case 6:
			s = "ACTION_FOLLOWING_USER";
			break;
		case 7:
			s = "ACTION_TIMELINE";
			break;
		case 8:
			s = "ACTION_USER_INFOR";
			break;
		case 9:
			s = "ACTION_SHARE";
			break;

		default:
			s = "UNKNOWN";
		}
		return s;
	}
}
