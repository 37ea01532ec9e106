/*
 * Exercises ParentMainActivity, the home hosted by MainGroup. It covers the module grid, the
 * banner carousel and its dots, the first-run guide, and fetching and caching the device's user.
 * It also covers routing of module taps by open type, deleting and adding modules, credited
 * sharing, the notice page and the QR scanner. Static helpers reach the home inside a group, find
 * tiles by name in the adapter and tap them, and other test classes reuse them. The scanner is fed
 * by hand: frame renders a QR code into an NV21 buffer, and oneShot passes it to the one-shot
 * preview callback that the scanner armed on the shadow camera.
 */
package com.tordanor;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.BackendServer;

import cc.md.near.m.bean.TypeBean;
import cc.md.near.m.bean.UserBean;

import com.elnelia.app11181.R;
import com.garleto.near.app.activity.goods.BigGoodsListActivity;
import com.garleto.near.app.activity.goods.ForumListActivity;
import com.garleto.near.app.activity.goods.GoodsListActivity;
import com.garleto.near.app.activity.my.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zline.view.CCMiduViewPagerView;

public class HomeJobsTest extends AppTestBase {
	static ParentMainActivity home(MainGroup group) {
		// Holds only while the group shows its first tab, whose child activity is the home.
		return (ParentMainActivity) group.getCurrentActivity();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first from v itself. Returns the first view of the type in child order, or null if
	 * none.
	 */
	static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	static int position(ParentMainActivity home, String name) {
		List<TypeBean> d = home.adapter.getDatas();
		for (int i = 0; i < d.size(); i++)
			if (name.equals(d.get(i).getName()))
				return i;
		// -1 when no module in the adapter's data has that name.
		return -1;
	}

	static Intent tap(ParentMainActivity home, String name) {
		int i = position(home, name);
		assertTrue(name, i >= 0);
		// The adapter position becomes a child index by subtracting the first visible position,
		// since the grid only has children for shown rows. A tap that starts nothing makes tap
		// return null.
		home.lv_grid.performItemClick(home.lv_grid.getChildAt(i - home.lv_grid.getFirstVisiblePosition()), i, i);
		return nextStarted();
	}

	static void route(ParentMainActivity home, String name, Class<?> screen, String extra, Object value) {
		Intent i = tap(home, name);
		assertEquals(name, screen.getName(), i.getComponent().getClassName());
		// A missing extras bundle counts as null, so a null value checks that the extra is absent.
		assertEquals(name, value, i.getExtras() == null ? null : i.getExtras().get(extra));
	}

	static PopupWindow sharePanel(ParentMainActivity home) throws Exception {
		// Share starts no activity; its panel is a popup window that shows after queued work, so
		// the helper waits until it is showing.
		assertNull(tap(home, "分享好友"));
		settleUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Whether a thread this test started runs the home's code (the banner carousel). */
	boolean homeThreadRuns() {
		// Threads alive before the test, in threadsBefore, are ignored. A thread counts when any
		// of its frames is in a nested or anonymous class of ParentMainActivity.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (!threadsBefore.contains(t.getKey()) && e.getClassName().startsWith(ParentMainActivity.class.getName() + "$"))
					return true;
		return false;
	}

	@Test
	public void startShowsGridBannerGuideAndFetchesUser() throws Exception {
		ActivityController<MainGroup> first = Robolectric.buildActivity(MainGroup.class).setup();
		settle();
		ParentMainActivity home = home(first.get());
		List<TypeBean> grid = home.adapter.getDatas();
		// Twelve tiles, with 附近商品 first and the 添加 tile last, and the grid has a child view for
		// each.
		assertEquals(12, grid.size());
		assertEquals("附近商品", grid.get(0).getName());
		assertEquals("添加", grid.get(11).getName());
		assertEquals(12, home.lv_grid.getChildCount());
		// banner carousel with its dots
		assertEquals(2, home.mViewPager.getAdapter().getCount());
		// The private mCount and mCurrent of galleryPv hold the number of dots and the selected
		// dot, which follows the pager's page.
		assertEquals(2, (int) ReflectionHelpers.getField(home.galleryPv, "mCount"));
		home.mViewPager.setCurrentItem(1);
		assertEquals(1, (int) ReflectionHelpers.getField(home.galleryPv, "mCurrent"));
		idle();
		// A banner picture opens a page whose url lies under the site's czs path.
		find(home.mViewPager, ImageView.class).performClick();
		assertTrue(nextStarted().getStringExtra("url").startsWith("http://n.sample.example/czs/"));
		// first-run guide: four pinned pictures, gone after the last page
		Dialog guide = home.dialog_tyro_nav;
		assertTrue(guide.isShowing());
		CCMiduViewPagerView pages = (CCMiduViewPagerView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(5, pages.getAdapter().getCount());
		assertNotNull(pages.getChildAt(0).getBackground());
		// Moving to the last page, index 4, closes the guide.
		pages.setCurrentItem(4);
		settleUntil(() -> !guide.isShowing());
		// about five seconds on, the device's user is fetched and saved
		assertTrue(FinalDb.create(home).findAll(UserBean.class).isEmpty());
		learnUser();
		assertEquals("7F3A9C2E5B1D4086", FinalDb.create(home).findAll(UserBean.class).get(0).getPc());
		// leaving the home ends its banner carousel
		assertTrue(homeThreadRuns());
		// Destroying the first home must stop its carousel thread.
		first.destroy();
		settleUntil(() -> !homeThreadRuns());
		// a second start shows the cached grid (the backend is gone), and no guide; it binds its own ad SDK
		BackendServer.stop();
		ActivityController<MainGroup> second = Robolectric.buildActivity(MainGroup.class).setup();
		ParentMainActivity again = home(second.get());
		settle();
		assertEquals(12, again.adapter.getCount());
		assertNull(again.dialog_tyro_nav);
		second.destroy();
	}

	@Test
	public void homeWithoutBackendAndCacheShowsOnlyLoadFailure() throws Exception {
		BackendServer.stop();
		ParentMainActivity home = home(launch(MainGroup.class, null));
		// With neither backend nor cache the grid stays empty, a failure toast shows, and the
		// banner pager gets no adapter.
		assertEquals(0, home.adapter.getCount());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertNull(home.mViewPager.getAdapter());
	}

	@Test
	public void moduleTapsRouteByOpenType() throws Exception {
		ParentMainActivity home = home(launch(MainGroup.class, null));
		// Each module's open type chooses the screen and its extra: a web address, a goods item
		// name, an opentxt code, a goods id or a title. The app screens carry no extra.
		route(home, "本地资讯", WebActivity.class, "url", "http://n.sample.example/czs/news.htm");
		route(home, "附近商品", GoodsListActivity.class, "goods_item", "附近商品");
		route(home, "同城论坛", ForumListActivity.class, "opentxt", "K5");
		route(home, "精品商城", BigGoodsListActivity.class, "goods_id", 3);
		route(home, "应用推荐", BTAPIBrowser.class, "x", null);
		route(home, "秒赚红包", MiaoZhuangActivity.class, "x", null);
		route(home, "便民服务", WebViewActivity.class, "title", "便民服务");
		route(home, "下载赚钱", BaiTongActivity.class, "x", null);
		// A module of an unknown type opens nothing and says it cannot be opened.
		assertNull(tap(home, "敬请期待"));
		assertEquals("未知类型,无法打开 !", ShadowToast.getTextOfLatestToast());
		Intent sub = tap(home, "生活服务");
		assertEquals(MainActivity.class.getName(), sub.getComponent().getClassName());
		// A layer module opens MainActivity with its goods_id, here 11, and that screen lists its
		// own sub-modules.
		assertEquals(11, sub.getIntExtra("goods_id", 0));
		// the layer module shows its sub-modules, routed the same way
		MainActivity layer = launch(MainActivity.class, sub);
		assertEquals(2, layer.adapter.getCount());
		assertTrue(texts(layer.titleBar).contains("生活服务"));
		route(layer, "家政服务", GoodsListActivity.class, "goods_item", "家政服务");
		route(layer, "社区公告", WebActivity.class, "url", "http://n.sample.example/czs/notice.htm");
		// both are destroyed after the test: the ad SDK that they share is closed once, without "Receiver not registered"
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp") // a phone's screen: room below the tiles
	public void choosingModulesDeletesAndAddsThem() throws Exception {
		ParentMainActivity home = home(launch(MainGroup.class, null));
		// A long click enters delete mode, which shows the delete mark on the tiles.
		home.lv_grid.getOnItemLongClickListener().onItemLongClick(home.lv_grid, home.lv_grid.getChildAt(0), 0, 0);
		idle();
		View mark = home.lv_grid.getChildAt(position(home, "同城论坛")).findViewById(R.id.item_iv_delete);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		idle();
		// Deleting removes the module from the grid at once.
		assertEquals(-1, position(home, "同城论坛"));
		assertNull(tap(home, "附近商品")); // a tap in delete mode opens nothing
		// That tap also ended delete mode.
		assertFalse(home.adapter.isDelEnable);
		home.lv_grid.getOnItemLongClickListener().onItemLongClick(home.lv_grid, home.lv_grid.getChildAt(0), 0, 0);
		// a touch on the free area below the tiles ends delete mode
		int[] at = new int[2];
		home.layout_content.getLocationInWindow(at);
		assertTrue(home.lv_grid.getBottom() + 10 < home.layout_content.getHeight());
		// The touch point lies halfway between the grid's bottom and the content's height, moved
		// into window coordinates by the content's location. The qualifier gives enough height for
		// that gap to exceed 10 pixels.
		int y = at[1] + (home.lv_grid.getBottom() + home.layout_content.getHeight()) / 2;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			home.getParent().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
		idle();
		assertEquals(View.GONE, home.lv_grid.getChildAt(0).findViewById(R.id.item_iv_delete).getVisibility());
		// the choice survives a reload from the backend
		home = home(launch(MainGroup.class, null));
		assertEquals(-1, position(home, "同城论坛"));
		// After a fresh launch the deleted module is still gone, leaving 11 tiles.
		assertEquals(11, home.adapter.getCount());
		// "添加" lists the modules; adding one shows it on the home at once
		ListActivity list = launch(ListActivity.class, tap(home, "添加"));
		ListView rows = (ListView) list.findViewById(R.id.conn_list);
		assertEquals(11, rows.getAdapter().getCount());
		View row = withText(rows, "同城论坛");
		// The matching text view is climbed up to its row, where the add button sits.
		while (row.getParent() != rows)
			row = (View) row.getParent();
		row.findViewById(R.id.item_iv_add).performClick();
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("添加成功", Shadows.shadowOf(ok).getMessage());
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After confirming, the home grid holds the module again without a reload.
		assertTrue(position(home, "同城论坛") >= 0);
	}

	@Test
	public void shareCreditsTheCompletedShare() throws Exception {
		ParentMainActivity home = home(launch(MainGroup.class, null));
		GridView early = (GridView) sharePanel(home).getContentView().findViewById(R.id.gridview);
		// Item 1 is the WeChat target, the one that the repeat toast below names.
		early.performItemClick(early.getChildAt(1), 1, 1);
		settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast()); // no credit before the user is known
		learnUser();
		PopupWindow panel = sharePanel(home);
		assertTrue(panel.isShowing());
		// The share address is kept in the home's ShareUrl field.
		assertEquals("http://n.sample.example/czs/share.htm", ReflectionHelpers.getField(home, "ShareUrl"));
		GridView targets = (GridView) panel.getContentView().findViewById(R.id.gridview);
		assertTrue(texts(targets).containsAll(Arrays.asList("朋友圈", "微信好友", "新浪微博", "QQ", "QQ空间")));
		targets.performItemClick(targets.getChildAt(1), 1, 1);
		// Choosing a target closes the panel; the credit toast comes after the backend answers.
		assertFalse(panel.isShowing());
		settle();
		assertEquals("分享成功，获得0.1元", ShadowToast.getTextOfLatestToast());
		// credited once per target
		targets = (GridView) sharePanel(home).getContentView().findViewById(R.id.gridview);
		// A second share to the same target is refused with a toast.
		targets.performItemClick(targets.getChildAt(1), 1, 1);
		settle();
		assertEquals("已分享过微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticeOpensTheNoticePage() throws Exception {
		ParentMainActivity home = home(launch(MainGroup.class, null));
		withText(home.getWindow().getDecorView(), "公告").performClick();
		WebActivity web = launch(WebActivity.class, nextStarted());
		assertTrue(texts(web.titleBar).contains("公告"));
		// The page's WebView sits inside webView, so it is found by type.
		android.webkit.WebView page = find(web.webView, android.webkit.WebView.class);
		assertEquals("http://n.sample.example/czs/notice.htm", Shadows.shadowOf(page).getLastLoadedUrl());
		// a picture link opens the zoom screen at that very address
		String pic = "http://n.sample.example/upload/Notice_1.PNG";
		// The client takes over a picture link and opens the zoom screen with that single address.
		assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, pic));
		assertArrayEquals(new String[] { pic }, nextStarted().getStringArrayExtra("intent_url"));
	}

	/** A camera preview frame (NV21) showing the QR code of text. */
	static byte[] frame(String text, int w, int h) throws Exception {
		// The code is square, as wide as the frame's shorter side, and is drawn from the top-left
		// corner.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for example,
		// 640x480 gives 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is neutral chroma, so the chroma plane stays grey while the luma plane is
		// overwritten below.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				nv21[y * w + x] = x < code.getWidth() && y < code.getHeight() && code.get(x, y) ? 0 : (byte) 255;
		return nv21;
	}

	/** The camera hands one preview frame to the one-shot callback, which it then forgets. */
	static void oneShot(Camera camera, byte[] frame) {
		// The shadow keeps the armed callback in its private previewCallback; null there means the
		// scanner asked for no further frame.
		Camera.PreviewCallback armed = ReflectionHelpers.getField(Shadows.shadowOf(camera), "previewCallback");
		assertNotNull("the scanner asks for no more frames", armed);
		// Clearing the callback first acts like a real one-shot callback, so the next call finds
		// only a callback the scanner armed again.
		camera.setOneShotPreviewCallback(null);
		armed.onPreviewFrame(frame, camera);
	}

	@Test
	public void scannerOpensTheUrlOfAQrFrame() throws Exception {
		ParentMainActivity home = home(launch(MainGroup.class, null));
		// The title bar's third child is the scan button.
		home.titleBar.getChildAt(2).performClick();
		Intent scan = nextStarted();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Camera permission is granted before launch, so the scanner can open its camera.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = launch(CaptureActivity.class, scan);
		SurfaceView surface = find(capture.getWindow().getDecorView(), SurfaceView.class);
		// No real surface is ever created, so the fake holder's callbacks are called by hand to
		// report the preview surface.
		for (SurfaceHolder.Callback c : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(surface.getHolder());
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// a frame without a code keeps scanning
		oneShot(camera, new byte[size.width * size.height * 3 / 2]);
		assertNull(nextStarted());
		assertFalse(capture.isFinishing());
		// other text is shown, scanning goes on
		oneShot(camera, frame("NEAR 11181", size.width, size.height));
		assertTrue(texts(capture.getWindow().getDecorView()).contains("扫描结果：NEAR 11181"));
		assertNull(nextStarted());
		// A URL opens the web screen with that address and ends the scanner.
		oneShot(camera, frame("http://n.sample.example/czs/news.htm", size.width, size.height));
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://n.sample.example/czs/news.htm", web.getStringExtra("url"));
		assertTrue(capture.isFinishing());
	}
}
