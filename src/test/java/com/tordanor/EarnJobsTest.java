/*
 * Runs the earning screens end to end under Robolectric against the local BackendServer. It covers
 * the slogan, install and see-page tasks of MiaoZhuangActivity, the download ad of
 * BaiTongActivity, the BTAPIBrowser page with its JavaScript bridge, and the BTAPIUtils SDK on its
 * own. Screens are reached as a user would reach them: openModule builds the home, waits until the
 * user is known, clicks the named tile and returns the intent the home sent, which the test then
 * launches. Finished downloads are played by hand through complete, and installs through
 * ACTION_PACKAGE_ADDED broadcasts. installer then walks the started intents up to the APK viewer.
 */
package com.tordanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import backend.BackendServer;

import cc.md.near.m.bean.TypeBean;

import com.elnelia.app11181.R;
import com.garleto.near.utils.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordanor.baitong.BTAPIUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The earn-money tasks (MiaoZhuangActivity), the ad task (BaiTongActivity), the ad page (BTAPIBrowser) and the ad SDK. */
public class EarnJobsTest extends AppTestBase {
	/**
	 * MIME type that every install intent found by installer must carry.
	 */
	private static final String APK = "application/vnd.android.package-archive";

	/** Opens the home module of that name, once the home knows the user, and returns the intent it sends. */
	private static Intent openModule(String name) throws Exception {
		// setup drives the home through create, start and resume, so its first network loads are
		// queued here.
		MainGroup home = Robolectric.buildActivity(MainGroup.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the home asks who the user is after 5 s
		// The grid belongs to the child activity the group's LocalActivityManager shows, not to
		// MainGroup's own view tree.
		final GridView grid = (GridView) home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.conn_grid);
		// Both the tiles and the user's identifier (getParamPc2) arrive from backend answers.
		// Clicking before both are in could miss the tile or open the module with no user, so the
		// wait needs more than one tile and a non-empty identifier.
		settleUntil(() -> grid.getCount() > 1 && StringUtils.getParamPc2().length() > 0);
		// Tiles are matched on the TypeBean name in the adapter, so an unknown name ends in the
		// AssertionError below rather than a wrong click.
		for (int i = 0; i < grid.getCount(); i++)
			if (name.equals(((TypeBean) grid.getAdapter().getItem(i)).getName())) {
				// A null view is passed; position and id alone select the tile.
				grid.performItemClick(null, i, i);
				return nextStarted();
			}
		throw new AssertionError("no module " + name);
	}

	/**
	 * Answers the task popup: the EditText is the first child of the input_slogan group, and
	 * confirm is pressed right after the text is set.
	 */
	private static void type(View pop, String text) {
		((EditText) ((ViewGroup) pop.findViewById(R.id.input_slogan)).getChildAt(0)).setText(text);
		pop.findViewById(R.id.confirm_button).performClick();
	}

	private static boolean shows(Activity a, String text) {
		// contains compares whole strings, so a fragment of a label does not match.
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	/** The next activity started that is the package installer. */
	private static Intent installer() {
		Intent i;
		// Started intents that are not ACTION_VIEW are skipped. The loop stops at the first view
		// intent or when none are left, and a null then fails the assert below.
		while ((i = nextStarted()) != null && !Intent.ACTION_VIEW.equals(i.getAction()))
			;
		assertNotNull("no installer", i);
		assertEquals(APK, i.getType());
		return i;
	}

	/** The one download the screens gave to the DownloadManager. */
	private static ShadowDownloadManager.ShadowRequest onlyDownload(Context c) {
		DownloadManager dm = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one request must be queued, so a screen that enqueued the file twice fails here.
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The query lists the queued downloads, and the id in its first row is used to look up
		// that request's shadow.
		Cursor cur = dm.query(new DownloadManager.Query());
		cur.moveToFirst();
		return shadowOf(shadowOf(dm).getRequest(cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_ID))));
	}

	/** The DownloadManager's part: the download finished. */
	private static void complete(Context c, ShadowDownloadManager.ShadowRequest req) throws Exception {
		// The status is set before the broadcast, so any query made by a completion receiver
		// already sees STATUS_SUCCESSFUL.
		req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		c.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, req.getId()));
		// Lets the receiver's queued work run before the caller looks for the installer.
		settle();
	}

	@Test
	public void sloganTaskPaysAndLoadsNext() throws Exception {
		// Every source gets empty media info, without which ShadowMediaPlayer refuses the
		// gold-fall sound's source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		MiaoZhuangActivity a = launch(MiaoZhuangActivity.class, openModule("秒赚红包"));
		assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("老街烧烤", "0.09km", "简介：老街烧烤新店开业，全场八折",
				"时间：2024-05-01", "现价：38元")));
		// The task's two pictures sit in h6_pics.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.h6_pics)).getChildCount());
		a.findViewById(R.id.btnbuy).performClick();
		View pop = a.popup.getContentView();
		// The slogan is shown one character per view, so each character is checked on its own.
		assertTrue(texts(pop).containsAll(Arrays.asList("老", "街", "烧", "烤", "味", "道", "好")));
		// A slogan task hides the download part of the popup.
		assertEquals(View.GONE, pop.findViewById(R.id.downappLayout).getVisibility());
		// A blank answer is refused with a toast, and nothing is sent.
		type(pop, " ");
		assertEquals("请输入核心广告词！", ShadowToast.getTextOfLatestToast());
		// Only part of the slogan counts as wrong and keeps the popup open for another try.
		type(pop, "老街烧烤");
		assertEquals("您输错了哟\n加油，重输一次", ShadowToast.getTextOfLatestToast());
		assertTrue(a.popup.isShowing());
		// The full slogan with spaces around it is accepted and closes the popup.
		type(pop, " 老街烧烤味道好 ");
		assertFalse(a.popup.isShowing());
		// The reward dialog only appears once the backend has answered.
		settleUntil(() -> a.dialog != null);
		assertEquals("恭喜获得0.5元红包", ShadowToast.getTextOfLatestToast());
		// The dialog's content is one ImageView, and its AnimationDrawable must already be
		// running.
		ImageView coin = (ImageView) ((ViewGroup) a.dialog.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((AnimationDrawable) coin.getDrawable()).isRunning());
		// The player is read from the private mMediaPlayer field; it must have the raw gold_fall
		// sound as source and be playing.
		MediaPlayer mp = ReflectionHelpers.getField(a, "mMediaPlayer");
		assertEquals(R.raw.gold_fall, shadowOf(mp).getSourceResId());
		assertTrue(mp.isPlaying());
		settleUntil(() -> shows(a, "天气通")); // the next task
		// Loading the next task also closes the reward dialog.
		assertFalse(a.dialog.isShowing());
	}

	@Test
	public void ignoreDownloadInstallAndSeePageUntilNoneLeft() throws Exception {
		Intent open = openModule("秒赚红包");
		MiaoZhuangActivity first = launch(MiaoZhuangActivity.class, open);
		// zhuanqian opens the same popup, where ignore_button skips the current task.
		first.findViewById(R.id.zhuanqian).performClick();
		first.popup.getContentView().findViewById(R.id.ignore_button).performClick();
		settleUntil(() -> shows(first, "天气通")); // the next task, in the same screen
		assertEquals("已跳过该任务", ShadowToast.getTextOfLatestToast());
		// The same activity carries on with every following task.
		MiaoZhuangActivity a = first;
		a.findViewById(R.id.see).performClick();
		View pop = a.popup.getContentView();
		// For an install task the popup swaps parts: the download part shows and the slogan part
		// hides.
		assertEquals(View.VISIBLE, pop.findViewById(R.id.downappLayout).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.writeadLayout).getVisibility());
		// Download first asks for confirmation. After 确定 the dialog shows progress and closes
		// itself once it reaches 100%.
		pop.findViewById(R.id.down_button).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		View askView = ask.getWindow().getDecorView();
		withText(askView, "点击确定下载应用体验");
		withText(askView, "确定").performClick();
		assertTrue(texts(askView).contains("正在下载…"));
		settleUntil(() -> !ask.isShowing());
		assertTrue(texts(askView).contains("正在下载 100%"));
		// No completion broadcast is sent here: the screen itself opens the installer after its
		// download, and the file it names must be non-empty.
		assertTrue(new File(installer().getData().getPath()).length() > 0);

		// The install of the task's own package is what pays; the reward dialog and its toast
		// follow.
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
		settleUntil(() -> a.dialog != null && a.dialog.isShowing());
		assertEquals("安装成功，获得1元红包", ShadowToast.getTextOfLatestToast());
		settleUntil(() -> shows(a, "花店开业"));
		a.findViewById(R.id.btnbuy).performClick();
		// seeweb_button opens SeeWebActivity for a result with request code 200.
		a.popup.getContentView().findViewById(R.id.seeweb_button).performClick();
		ShadowActivity.IntentForResult see = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(200, see.requestCode);
		// The page is run by hand, and its result code and intent are passed back to the task
		// screen through receiveResult.
		SeeWebActivity web = launch(SeeWebActivity.class, see.intent);
		web.findViewById(R.id.web_btn_submit).performClick();
		settleUntil(web::isFinishing);
		shadowOf(a).receiveResult(see.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		// Coming back from the page brings up the reward dialog.
		assertTrue(a.dialog.isShowing());
		// With no task left, the next load ends in the 暂无商品！ toast.
		settleUntil(() -> "暂无商品！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void submitWithoutAnAnswerAsksToRetryAndOtherInstallsEarnNothing() throws Exception {
		MiaoZhuangActivity a = launch(MiaoZhuangActivity.class, openModule("秒赚红包"));
		// An install of a package that is not the current task's earns nothing, not even a toast.
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		settle();
		assertNull(ShadowToast.getLatestToast());
		a.findViewById(R.id.btnbuy).performClick();
		// With the backend stopped, the correct answer's reward request fails and an alert asks to
		// retry.
		BackendServer.stop();
		type(a.popup.getContentView(), "老街烧烤味道好");
		settle();
		assertEquals("领红包失败，请重试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void baiTongAdDownloadsInstallsAndIsCredited() throws Exception {
		BaiTongActivity a = launch(BaiTongActivity.class, openModule("下载赚钱"));
		List<String> shown = texts(a.getWindow().getDecorView());
		boolean reader = shown.contains("看书神器"); // one of the promoted packages' ads, at random
		// The package and the expected details follow whichever ad was drawn.
		String pkg = reader ? "com.example.reader" : "com.example.game";
		assertTrue(shown.containsAll(reader ? Arrays.asList("大小：5.00M", "简介：海量小说免费看", "下载次数：860", "版本：3.0.1")
				: Arrays.asList("开心消消乐", "大小：716.80K", "简介：轻松休闲小游戏", "下载次数：4521", "版本：2.5")));
		a.findViewById(R.id.btnbuy).performClick();
		// Here confirming hands the file to the DownloadManager and closes the question at once,
		// with no progress in the dialog.
		Dialog ask = ShadowDialog.getLatestDialog();
		withText(ask.getWindow().getDecorView(), "点击确定下载应用体验");
		withText(ask.getWindow().getDecorView(), "确定").performClick();
		assertFalse(ask.isShowing());
		ShadowDownloadManager.ShadowRequest req = onlyDownload(a);
		// The request URL marks the download as not yet complete, and the file is saved under
		// Download with the package name.
		assertTrue(req.getUri().toString().contains("down_complete=0&"));
		assertTrue(req.getDestination().getPath().endsWith("/Download/" + pkg + ".apk"));
		complete(a, req);
		installer();
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		settleUntil(() -> "安装成功，获得0.5元红包".equals(ShadowToast.getTextOfLatestToast()));
		BaiTongActivity again = launch(BaiTongActivity.class, a.getIntent()); // the installed package is no longer promoted
		assertTrue(shows(again, reader ? "开心消消乐" : "看书神器"));
	}

	@Test
	public void baiTongWithoutAdsSaysTasksAreUsedUp() throws Exception {
		// The module is opened while the normal backend still runs, so the home knows the user
		// before the restart.
		Intent open = openModule("下载赚钱");
		// The seed data is copied with an empty ads list into a temporary file, and the backend is
		// restarted on it through the backend.seed property.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), "UTF-8")).getAsJsonObject();
		seed.add("ads", new JsonArray());
		File file = File.createTempFile("seed", ".json");
		Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
		BackendServer.stop();
		System.setProperty("backend.seed", file.getPath());
		try {
			BackendServer.start();
			launch(BaiTongActivity.class, open);
			assertEquals("任务被消耗完！", ShadowToast.getTextOfLatestToast());
		} finally {
			// The property is cleared and the file deleted even when the assertion fails, so later
			// tests do not start on the empty seed.
			System.clearProperty("backend.seed");
			file.delete();
		}
	}

	@Test
	public void adPageGetsItsListOnceThroughTheBridgeDownloadsAndCloses() throws Exception {
		BTAPIBrowser b = launch(BTAPIBrowser.class, openModule("应用推荐"));
		WebView page = (WebView) b.findViewById(R.id.btapi_webview);
		assertEquals("file:///android_asset/btapiad/adlist.html", shadowOf(page).getLastLoadedUrl());
		// The activity itself is registered as the page's BTAPI object.
		assertSame(b, shadowOf(page).getJavascriptInterface("BTAPI"));
		String html = new String(b.getAssets().open("btapiad/adlist.html").readAllBytes(), "UTF-8");
		// The page's script calls getADJosn and downSofe, so the test calls the same bridge
		// methods directly in its place.
		assertTrue(html.contains("BTAPI.getADJosn(\"1\")") && html.contains("BTAPI.downSofe("));
		b.getADJosn("1"); // as the page does on load
		// getADJosn with a page number fetches asynchronously. The no-argument getter returns the
		// stored JSON once it arrives, after which the page is told through
		// javascript:getADJsonOK().
		settleUntil(() -> b.getADJosn() != null);
		assertEquals("javascript:getADJsonOK();", shadowOf(page).getLastLoadedUrl());
		String json = b.getADJosn();
		JSONArray ads = new JSONObject(json).getJSONArray("list");
		assertEquals(3, ads.length());
		// The answer also leaves a log id.
		assertFalse(b.getLogid().isEmpty());
		// With the backend down, the same page comes back from what is stored without a request. A
		// new page fails, calls getError(), and keeps a message in getErrorStr.
		BackendServer.stop();
		b.getADJosn("1"); // fetched once a page
		assertEquals(json, b.getADJosn());
		b.getADJosn("2");
		settleUntil(() -> "javascript:getError();".equals(shadowOf(page).getLastLoadedUrl()));
		assertTrue(b.getErrorStr().length() > 0);
		JSONObject ad = ads.getJSONObject(2);
		// The third ad is the game. downSofe queues one DownloadManager request carrying its
		// app_key and named after its package.
		b.downSofe(ad.getString("download_url"), ad.getString("app_name"), ad.getString("app_key"), ad.getString("app_package"));
		ShadowDownloadManager.ShadowRequest req = onlyDownload(b);
		assertTrue(req.getUri().toString().contains("app_key=k_game&"));
		assertTrue(req.getDestination().getPath().endsWith("/Download/com.example.game.apk"));
		b.closeBrowser();
		assertTrue(b.isFinishing());
	}

	@Test
	public void adSdkSignsListsCountsCompletionsInstallsClosesAndSizes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo wifiOff = org.robolectric.shadows.ShadowWifiInfo.newInstance(); // no MAC address known
		shadowOf(wifiOff).setMacAddress(null);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiOff);
		// A one-slot array lets the lambdas hand the callback's string back to the test.
		final String[] got = new String[1];
		BTAPIUtils wrong = BTAPIUtils.getInstance(app, "WRONG_KEY", "YOUR_APP_ID", "10");
		wrong.getADList("1", s -> got[0] = s);
		settleUntil(() -> got[0] != null);
		// An unknown key gets an answer with flag 0 instead of a list.
		assertEquals(0, new JSONObject(got[0]).getInt("flag"));
		wrong.close(); // a closed SDK is made anew

		BTAPIUtils bu = BTAPIUtils.getInstance(app, "YOUR_APP_KEY", "YOUR_APP_ID", "2");
		got[0] = null;
		bu.getADList("2", s -> got[0] = s);
		settleUntil(() -> got[0] != null);
		JSONArray page2 = new JSONObject(got[0]).getJSONArray("list");
		// Page 2 holds one ad, the game.
		assertEquals(1, page2.length());
		assertEquals("com.example.game", page2.getJSONObject(0).getString("app_package"));
		got[0] = null;
		// The overload with a package narrows the list to that app's ad, whose downnum starts at
		// 1203.
		bu.getADList("1", "com.example.weather", s -> got[0] = s);
		settleUntil(() -> got[0] != null);
		JSONObject ad = new JSONObject(got[0]).getJSONArray("list").getJSONObject(0);
		assertEquals(1203, ad.getInt("downnum"));

		bu.getDownFile(ad.getString("download_url"), ad.getString("app_name"), ad.getString("app_key"), "com.example.weather", null);
		ShadowDownloadManager.ShadowRequest req = onlyDownload(app);
		complete(app, req); // reported to the ad server, installer opened
		installer();
		got[0] = null;
		bu.getADList("1", "com.example.weather", s -> got[0] = s);
		settleUntil(() -> got[0] != null);
		// The reported completion raised downnum by one, from 1203 to 1204.
		assertEquals(1204, new JSONObject(got[0]).getJSONArray("list").getJSONObject(0).getInt("downnum"));

		// installApk opens the installer on a file URI of the path it is given.
		bu.installApk("/sdcard/Download/a.apk");
		assertEquals(Uri.fromFile(new File("/sdcard/Download/a.apk")), installer().getData());
		bu.close();
		// After close, a second completion of the same request starts nothing.
		complete(app, req);
		assertNull(nextStarted());

		// formatSize switches to M only above 1048576 bytes. 1048577 gives 1.00M, exactly 1048576
		// stays 1024.00K, and 2048 / 1024 gives 2.00K.
		assertEquals("1.00M", BTAPIUtils.formatSize("1048577"));
		assertEquals("1024.00K", BTAPIUtils.formatSize("1048576"));
		assertEquals("2.00K", BTAPIUtils.formatSize("2048"));
	}
}
