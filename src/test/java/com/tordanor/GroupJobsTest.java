/*
 * Tests the tab groups and what hangs off them: MainGroup's tabs, menu and back keys and its
 * handling of result 109, and the goods-only GoodListGroup entry with and without a backend
 * answer. It also covers feedback sent from the third tab and the notifications of MessageService.
 * Back presses are simulated by back, which sends only a key-down event. The tap and home helpers
 * of HomeJobsTest are used to reach the home grid inside a group.
 */
package com.tordanor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.elnelia.app11181.R;
import com.garleto.near.app.activity.goods.BigGoodsListActivity;
import com.garleto.near.app.activity.goods.GoodsListActivity;
import com.garleto.near.app.activity.my.BuyListActivity;
import com.garleto.near.app.activity.my.ShowDropDown;
import com.tordanor.service.MessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class GroupJobsTest extends AppTestBase {
	static void back(Activity group) {
		// Only ACTION_DOWN is sent, and no matching key-up follows.
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsKeysAndResult109() throws Exception {
		MainGroup group = launch(MainGroup.class, null);
		group.findViewById(R.id.tab02).performClick();
		// tab02 and tab03 replace the group's current child activity with the order list and with
		// ShowDropDown.
		assertTrue(group.getCurrentActivity() instanceof BuyListActivity);
		group.findViewById(R.id.tab03).performClick();
		assertTrue(group.getCurrentActivity() instanceof ShowDropDown);
		// Back on another tab returns to tab 0 and the home rather than closing.
		back(group);
		assertEquals(0, group.getCurrentTabIndex());
		assertTrue(group.getCurrentActivity() instanceof ParentMainActivity);
		// the menu key on the home clicks tab01
		final boolean[] clicked = { false };
		final View tab01 = group.findViewById(R.id.tab01);
		// The tab's own listener is wrapped, so the test sees the menu key go through it while the
		// tab still switches as before.
		final View.OnClickListener tab = Shadows.shadowOf(tab01).getOnClickListener();
		tab01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clicked[0] = true;
				tab.onClick(v);
			}
		});
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(clicked[0]);
		// a list opened from the home (request 109) that ends with RESULT_OK shows the third tab
		HomeJobsTest.tap(HomeJobsTest.home(group), "附近商品");
		// The request is started through the group, so the group receives the result.
		ShadowActivity.IntentForResult list = Shadows.shadowOf(group).getNextStartedActivityForResult();
		assertEquals(109, list.requestCode);
		// A cancelled result leaves tab 0 selected, while RESULT_OK below moves to tab index 2.
		Shadows.shadowOf(group).receiveResult(list.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, group.getCurrentTabIndex());
		HomeJobsTest.tap(HomeJobsTest.home(group), "附近商品");
		Shadows.shadowOf(group).receiveResult(Shadows.shadowOf(group).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(2, group.getCurrentTabIndex());
		// back on the first tab asks, a second back within 2 s leaves
		back(group);
		back(group);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(group.isFinishing());
		back(group);
		assertTrue(group.isFinishing());
	}

	@Test
	public void goodsOnlyEntryOpensItsItem() throws Exception {
		GoodListGroup entry = launch(GoodListGroup.class, null);
		Intent list = nextStarted();
		// With an answer, the entry starts BigGoodsListActivity for 精品商城 with opentxt K6 and then
		// finishes itself.
		assertEquals(BigGoodsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("精品商城", list.getStringExtra("goods_item"));
		assertEquals("K6", list.getStringExtra("opentxt"));
		assertTrue(entry.isFinishing());
		assertTrue(texts(launch(BigGoodsListActivity.class, list).getWindow().getDecorView()).contains("有机大米5斤"));
	}

	@Test
	public void goodsOnlyEntryWithoutAnswerStaysWithItsTabs() throws Exception {
		// Without the backend the entry shows a failure toast and stays, hosting the list in its
		// own first tab.
		BackendServer.stop();
		GoodListGroup entry = launch(GoodListGroup.class, null);
		assertTrue(ShadowToast.showedToast("请求失败！"));
		assertFalse(entry.isFinishing());
		assertTrue(entry.getCurrentActivity() instanceof BigGoodsListActivity);
		entry.findViewById(R.id.tab03).performClick();
		assertTrue(entry.getCurrentActivity() instanceof ShowDropDown);
		// The same two-step exit holds here: back from tab 3 reaches tab 0, and the next back only
		// warns.
		back(entry);
		assertEquals(0, entry.getCurrentTabIndex());
		back(entry);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(entry.isFinishing());
	}

	@Test
	public void feedbackFromTheThirdTab() throws Exception {
		MainGroup group = launch(MainGroup.class, null);
		group.findViewById(R.id.tab03).performClick();
		View more = group.getCurrentActivity().getWindow().getDecorView();
		// Rows of the more screen are found by their label.
		withText(more, "我的订单").performClick();
		assertEquals(BuyListActivity.class.getName(), nextStarted().getComponent().getClassName());
		withText(more, "意见反馈").performClick();
		FeedbackActivity feedback = launch(FeedbackActivity.class, nextStarted());
		EditText text = (EditText) feedback.findViewById(R.id.feedback_et_feedback);
		// Empty text is refused with a field error, before anything is sent.
		feedback.findViewById(R.id.feedback_btn_ok).performClick();
		assertEquals("反馈内容不能为空", String.valueOf(text.getError()));
		// Text with & and % must still go through and be accepted.
		text.setText("楼道灯坏了&水压只有50%");
		feedback.findViewById(R.id.feedback_btn_ok).performClick();
		// A ProgressDialog shows while sending; the wait ends when the latest alert is the result
		// dialog instead.
		settleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("反馈成功 !", Shadows.shadowOf(done).getMessage());
		// Confirming the result closes the feedback screen.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void messageServiceNotifiesNewMessages() throws Exception {
		MainGroup group = launch(MainGroup.class, null);
		// Launching the group starts MessageService. Robolectric only records that start, so the
		// test builds the service from that intent itself.
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		// The user is learned before the service is created.
		learnUser();
		final ShadowNotificationManager tray = Shadows.shadowOf((NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started).create();
		settleUntil(() -> tray.size() > 0);
		Notification n = tray.getAllNotifications().get(0);
		// The notification uses a custom RemoteViews layout. Applying it gives views whose text
		// holds the sender and the message.
		View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("王五：可以的，下午就发", ((TextView) shown.findViewById(R.id.text)).getText().toString());
		// Tapping the notification opens the order list.
		Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(BuyListActivity.class.getName(), open.getComponent().getClassName());
		service.destroy();
		// that message is read now: no new message, no notification
		service = Robolectric.buildService(MessageService.class, started).create();
		settle();
		// The tray still holds only the first notification.
		assertEquals(1, tray.size());
		service.destroy();
	}
}
