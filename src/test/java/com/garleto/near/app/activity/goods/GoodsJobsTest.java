/*
 * Robolectric tests of the goods screens, plus the helpers ForumJobsTest imports. openModule taps
 * a module on the home grid and returns the intent it sends; await and shows run the looper until
 * a list holds the expected titles; popup, popupList and pick drive the filter popups. Each test
 * launches a screen from such an intent, changes filters, tabs, keywords or publishes, then checks
 * list contents, labels, toasts and the intents and results passed between activities.
 */
package com.garleto.near.app.activity.goods;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cc.md.near.m.bean.TypeBean;
import cc.md.near.m.util.UserInfo;

import com.elnelia.app11181.R;
import com.garleto.near.app.activity.publish.PublishActivity;
import com.garleto.near.app.entity.GoodsEntity;
import com.tordanor.AppTestBase;
import com.tordanor.GoodListGroup;
import com.tordanor.MainGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Goods lists (GoodsListActivity, BigGoodsListActivity), goods publishing and the goods tap. */
public class GoodsJobsTest extends AppTestBase {
	/**
	 * Toast text for a search with no keyword; ForumJobsTest expects the same text.
	 */
	static final String REFUSED = "请输入要搜索的关键字";

	/** The device's last fix, as the screens that locate leave it in UserInfo. */
	@Before
	public void located() {
		UserInfo.setAutoLocation(39.915, 116.404);
	}

	/** Launches the home, taps the module with this name and returns the intent it sends. */
	static Intent openModule(String name) throws Exception {
		// The home's first tab, tab0, holds the module grid; its items are TypeBeans matched by
		// name.
		MainGroup group = launch(MainGroup.class, null);
		AdapterView<?> grid = (AdapterView<?>) group.getLocalActivityManager().getActivity("tab0").findViewById(R.id.conn_grid);
		int pos = 0;
		// Precondition: the name must be one of the grid's items, as the search has no end bound.
		while (!name.equals(((TypeBean) grid.getItemAtPosition(pos)).getName()))
			pos++;
		// performItemClick with the row's view mimics a user tap, and nextStarted then yields the
		// intent that tap started.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		return nextStarted();
	}

	/** Runs the looper until done holds (the answers have come), at most 10 s; the caller then asserts. */
	static void await(Callable<Boolean> done) throws Exception {
		// settleUntil fails with AssertionError after its time limit; that is swallowed here so
		// each caller's own assertion reports the mismatch.
		try {
			settleUntil(done);
		} catch (AssertionError timeout) {
		}
	}

	static List<String> titles(Activity a, int id) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			out.add(((GoodsEntity) list.getItemAtPosition(i)).title);
		return out;
	}

	/** Waits for the list to show these goods, in this order. */
	static void shows(final Activity a, final int id, String... titles) throws Exception {
		final List<String> want = asList(titles);
		await(() -> titles(a, id).equals(want));
		assertEquals(want, titles(a, id));
	}

	static PopupWindow popup() {
		// The latest popup window the application shadow recorded; tests call it right after
		// opening a popup.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static ListView popupList(int id) {
		return (ListView) popup().getContentView().findViewById(id);
	}

	/** Taps row i of a popup list, as the user does. */
	static void pick(ListView list, int i) {
		// Builds a fresh row view for position i instead of using an on-screen child, so it works
		// whether or not the popup list has laid out its rows.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	static int color(ListView list, int i) {
		// Text color of a freshly built popup row, used to tell the marked choice by the
		// popwindowcolor resource.
		return ((TextView) list.getAdapter().getView(i, null, list)).getCurrentTextColor();
	}

	static boolean selectedTab(Activity a, int id) {
		return a.findViewById(id).getTag() != null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void goodsListLoadsFiltersAndOpensPublish() throws Exception {
		// The screen has two list views: lstgood stays hidden and lstgood1 shows the goods, though
		// both hold the same titles.
		GoodsListActivity a = launch(GoodsListActivity.class, openModule("附近商品"));
		assertEquals(View.GONE, a.findViewById(R.id.lstgood).getVisibility());
		shows(a, R.id.lstgood1, "九成新山地自行车", "家用电饭煲", "儿童绘本一套");
		assertEquals(titles(a, R.id.lstgood1), titles(a, R.id.lstgood));
		assertEquals(asList("全部类型", "50公里内", "按时间排序"),
				asList(text(a, R.id.typeTtile), text(a, R.id.distanceType), text(a, R.id.timeType)));

		a.findViewById(R.id.btnleft).performClick();
		// All three popup lists live in the one popup opened by btnleft.
		ListView types = popupList(R.id.alltypeList), dist = popupList(R.id.distanceList), sort = popupList(R.id.zongheList);
		assertEquals(3, types.getCount()); // the module's publish types: 全部类型, 二手, 新品
		assertEquals("不限距离", ((TextView) dist.getAdapter().getView(0, null, dist)).getText());
		assertEquals("综合排序", ((TextView) sort.getAdapter().getView(0, null, sort)).getText());
		int sel = a.getResources().getColor(R.color.popwindowcolor);
		assertEquals(sel, color(dist, 1)); // 50公里内, the title's value
		assertNotEquals(sel, color(dist, 0));

		// Picking a type closes the popup, sets the title and selects the time tab, then reloads
		// with only that type.
		pick(types, 1);
		assertFalse(popup().isShowing());
		assertEquals("二手", text(a, R.id.typeTtile));
		assertTrue(selectedTab(a, R.id.tvtime));
		shows(a, R.id.lstgood1, "九成新山地自行车", "儿童绘本一套");

		a.findViewById(R.id.btnleft).performClick();
		pick(popupList(R.id.distanceList), 2); // 1公里内
		assertEquals("1公里内", text(a, R.id.distanceType));
		assertTrue(selectedTab(a, R.id.tvhot));
		shows(a, R.id.lstgood1, "九成新山地自行车");
		a.findViewById(R.id.btnleft).performClick();
		pick(popupList(R.id.distanceList), 0); // 不限距离
		shows(a, R.id.lstgood1, "九成新山地自行车", "儿童绘本一套");

		a.findViewById(R.id.btnleft).performClick();
		assertEquals(sel, color(popupList(R.id.alltypeList), 1)); // 二手 stays marked
		// Row 3 of the sort list; it moves the tab mark from hot to distance.
		pick(popupList(R.id.zongheList), 3); // 按热度排序
		assertEquals("按热度排序", text(a, R.id.timeType));
		assertTrue(selectedTab(a, R.id.tvdistance));
		assertFalse(selectedTab(a, R.id.tvhot));

		// Publish carries the module's name and id 1; this module's opentxt is empty.
		a.findViewById(R.id.btnpublish).performClick();
		Intent pub = nextStarted();
		assertEquals(PublishActivity.class.getName(), pub.getComponent().getClassName());
		assertEquals("附近商品", pub.getStringExtra("name"));
		assertEquals(1, pub.getIntExtra("id", 0));
		assertEquals("", pub.getStringExtra("opentxt"));
	}

	@Test
	public void keywordReloadsEmptySearchRefusedAndOpentxtHides() throws Exception {
		Intent in = new Intent().putExtra("goods_type", 1).putExtra("goods_item", "附近商品").putExtra("goods_id", 1)
				.putExtra("opentxt", "btnpublish%7ctvhot|nosuchview%7Ctvtime");
		GoodsListActivity a = launch(GoodsListActivity.class, in);
		assertFalse(a.isFinishing()); // type 1 with its id
		assertEquals(View.GONE, a.findViewById(R.id.btnpublish).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tvhot).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvtime).getVisibility()); // "%7C" is no separator

		EditText kw = (EditText) a.findViewById(R.id.tvkeyword);
		// btnright with an empty keyword and then a search action are both refused; the toast is
		// reset between them so the second check needs a new toast.
		a.findViewById(R.id.btnright).performClick();
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		kw.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		// Changing the text reloads without a search action.
		kw.setText("电饭");
		shows(a, R.id.lstgood1, "家用电饭煲");
		a.findViewById(R.id.btnsearch).performClick(); // clears without reloading
		// settle lets any pending reload run, so the unchanged list shows that none was started.
		settle();
		assertEquals("", kw.getText().toString());
		assertEquals(asList("家用电饭煲"), titles(a, R.id.lstgood1));

		assertTrue(launch(GoodsListActivity.class, new Intent().putExtra("opentxt", "")).isFinishing()); // no goods_item
	}

	@Test
	public void publishedGoodsListsAndTabsOrderTheList() throws Exception {
		GoodsListActivity list = launch(GoodsListActivity.class, openModule("附近商品"));
		list.findViewById(R.id.btnpublish).performClick();
		// The intent started by the list's publish button is launched so the form can be filled.
		final PublishActivity p = launch(PublishActivity.class, nextStarted());
		Spinner type = (Spinner) p.findViewById(R.id.publish_sp_type);
		assertEquals(3, type.getCount());
		type.setSelection(2); // 新品
		EditText title = (EditText) p.findViewById(R.id.publish_et_title);
		((EditText) p.findViewById(R.id.publish_et_price)).setText("15");
		((EditText) p.findViewById(R.id.publish_et_content)).setText("九成新");
		// With the title still empty, the first submit is refused with an error on the title
		// field.
		p.findViewById(R.id.publish_btn_ok).performClick();
		assertEquals("标题不能为空", title.getError().toString());
		title.setText("旧台灯");
		p.findViewById(R.id.publish_btn_ok).performClick();
		await(() -> p.isFinishing());
		assertEquals("发布成功 !", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());

		// Each tab reloads in its own order: by time the new item leads, by hot it comes last, by
		// distance it leads again.
		list.findViewById(R.id.tvtime).performClick();
		shows(list, R.id.lstgood1, "旧台灯", "家用电饭煲", "九成新山地自行车", "儿童绘本一套");
		list.findViewById(R.id.tvhot).performClick();
		shows(list, R.id.lstgood1, "家用电饭煲", "九成新山地自行车", "儿童绘本一套", "旧台灯");
		list.findViewById(R.id.tvdistance).performClick();
		shows(list, R.id.lstgood1, "旧台灯", "九成新山地自行车", "家用电饭煲", "儿童绘本一套");
		list.findViewById(R.id.btnleft).performClick();
		// Filtering on the type chosen at publishing keeps the new item.
		pick(popupList(R.id.alltypeList), 2); // 新品
		shows(list, R.id.lstgood1, "旧台灯", "家用电饭煲");
	}

	@Test
	public void goodsTapOpensPayWithThatGoods() throws Exception {
		GoodsListActivity a = launch(GoodsListActivity.class, openModule("附近商品"));
		GridView grid = (GridView) a.findViewById(R.id.lstgood1);
		// Tapping row 1 starts PayActivity for a result with request code 110, carrying that
		// item's name, price, quantity 1 and the whole entity.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult row = Shadows.shadowOf(a).getNextStartedActivityForResult();
		assertEquals(110, row.requestCode);
		Intent pay = row.intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("家用电饭煲", pay.getStringExtra("goods_name"));
		assertEquals(120f, pay.getFloatExtra("goods_price", 0), 0);
		assertEquals(1, pay.getIntExtra("goods_num", 0));
		assertEquals(2, ((GoodsEntity) pay.getSerializableExtra("mDataItem")).id);
		// a paid purchase (PaySelectActivity's RESULT_OK) comes back through PayActivity to the list, which hands it on
		PayActivity buy = launch(PayActivity.class, pay);
		// btnbuy2 starts PaySelectActivity for a result; feeding RESULT_OK back makes PayActivity
		// finish with a result code, which the test then hands to the list with receiveResult.
		buy.findViewById(R.id.btnbuy2).performClick();
		ShadowActivity.IntentForResult select = Shadows.shadowOf(buy).getNextStartedActivityForResult();
		assertEquals(PaySelectActivity.class.getName(), select.intent.getComponent().getClassName());
		Shadows.shadowOf(buy).receiveResult(select.intent, Activity.RESULT_OK, null);
		assertTrue(buy.isFinishing());
		Shadows.shadowOf(a).receiveResult(pay, Shadows.shadowOf(buy).getResultCode(), null);
		// On that result the list finishes with RESULT_OK too.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
	}

	@Test
	public void bigGoodsListLabelsSearchBarAndTypePopup() throws Exception {
		// the publish types may come before the first layout pass: the labels still share the row
		ActivityController<BigGoodsListActivity> screen = Robolectric.buildActivity(BigGoodsListActivity.class,
				openModule("精品商城")).create();
		BigGoodsListActivity a = screen.get();
		ViewGroup labels = (ViewGroup) a.findViewById(R.id.hscrollview);
		await(() -> labels.getChildCount() > 0);
		screen.start().resume().visible();
		assertEquals(asList("全部类型", "新品", "精品"), texts(labels));
		ViewGroup row = (ViewGroup) labels.getChildAt(0);
		// Each of the three labels takes a third of the row width, within one pixel of rounding.
		assertEquals(labels.getWidth() / 3, row.getChildAt(0).getWidth(), 1);
		assertEquals(row.getChildAt(0).getWidth(), row.getChildAt(2).getWidth());
		assertEquals(row.getChildAt(0).getRight(), row.getChildAt(1).getLeft());
		shows(a, R.id.lstgood, "有机大米5斤", "手工茶具");

		// In this screen btnleft opens the search bar and hides the type button instead of opening
		// a popup.
		a.findViewById(R.id.btnleft).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchlayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.type).getVisibility());
		a.findViewById(R.id.btnright).performClick();
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.tvkeyword)).setText("大米");
		shows(a, R.id.lstgood, "有机大米5斤");
		// btnsearch closes the search bar and brings back the type button.
		a.findViewById(R.id.btnsearch).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.searchlayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.type).getVisibility());

		// Tapping a label filters by that type and selects the time tab.
		withText(labels, "精品").performClick();
		shows(a, R.id.lstgood, "手工茶具");
		assertTrue(selectedTab(a, R.id.tvtime));
		withText(labels, "全部类型").performClick();
		shows(a, R.id.lstgood, "有机大米5斤", "手工茶具");

		a.findViewById(R.id.type).performClick(); // the type popup offers the last type
		withText(popup().getContentView(), "精品").performClick();
		assertFalse(popup().isShowing());
		shows(a, R.id.lstgood, "手工茶具");
	}

	@Test
	public void goodsOnlyEntryLoadsItsItemAnd110GoesToThirdTab() throws Exception {
		// Starting from 0,0 makes the 39.915 read below come from the goods-only entry locating
		// the device.
		UserInfo.setAutoLocation(0, 0);
		// GoodListGroup starts BigGoodsListActivity for its module and is itself marked finishing,
		// while its tab0 holds a BigGoodsListActivity.
		GoodListGroup group = launch(GoodListGroup.class, null);
		Intent big = nextStarted();
		assertEquals("精品商城", big.getStringExtra("goods_item"));
		assertEquals("K6", big.getStringExtra("opentxt"));
		assertTrue(group.isFinishing());
		BigGoodsListActivity tab = (BigGoodsListActivity) group.getLocalActivityManager().getActivity("tab0");
		shows(tab, R.id.lstgood, "有机大米5斤", "手工茶具");
		assertEquals(39.915, UserInfo.getLatitude(), 1e-6); // its own fix

		MainGroup main = launch(MainGroup.class, null);
		// The same big-goods intent is started as a child of MainGroup, so request 110 with
		// RESULT_OK can switch the parent's tab.
		main.getLocalActivityManager().startActivity("big", big);
		BigGoodsListActivity child = (BigGoodsListActivity) main.getLocalActivityManager().getActivity("big");
		child.onActivityResult(110, Activity.RESULT_OK, null);
		// Index 2 is the third tab.
		assertEquals(2, main.getCurrentTabIndex());
		tab.onActivityResult(110, Activity.RESULT_OK, null); // the goods-only entry's own tabs
		assertEquals(2, group.getCurrentTabIndex());
		BigGoodsListActivity alone = launch(BigGoodsListActivity.class, big); // on its own: handed to its opener
		alone.onActivityResult(110, Activity.RESULT_OK, null);
		assertTrue(alone.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(alone).getResultCode());
	}
}
