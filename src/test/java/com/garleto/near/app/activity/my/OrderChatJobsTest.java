/*
 * Checks the orders tab and each order's chat end to end: listing orders, paging to older
 * messages, sending text, album, camera and cropped pictures, voice and location, and paying from
 * the chat's dialog. Orders and messages are seeded by calling the backend API directly through
 * ApiModel.httpGet. Screens are then launched with the extras that BuyListActivity passes. The
 * common wait is sent: it runs the main looper until the newest row is a new object of the wanted
 * message type, so each send is judged by what the list shows. Picture and camera tests answer the
 * chat's started activities with receiveResult, and album picks resolve through the Album
 * provider.
 */
package com.garleto.near.app.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnelia.app11181.R;
import com.garleto.near.app.entity.MessageEntity;
import com.garleto.near.app.model.ApiModel;
import com.tordanor.AppTestBase;
import com.tordanor.MainGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The user's orders and each order's chat (BuyListActivity, MessageListActivity2). */
public class OrderChatJobsTest extends AppTestBase {
	/**
	 * Requests sent to this base call the backend directly, with no screen involved. act selects
	 * the action, and pc selects the user it acts for.
	 */
	private static final String API = "http://n.sample.example/ashx/app.ashx?act=";

	/** The chat of an order as BuyListActivity opens it. */
	private static Intent chatIntent(long order) {
		// userid "1" matches the id that signIn gives the signed-in user.
		return new Intent().putExtra("order_id", order).putExtra("goods_name", "家用电饭煲")
				.putExtra("goods_price", 120f).putExtra("userid", "1");
	}

	private static ListView chatList(Activity chat) {
		return (ListView) chat.findViewById(R.id.lstmessage);
	}

	/** The newest message shown (the list's first row is its pull header). */
	private static MessageEntity last(Activity chat) {
		ListView list = chatList(chat);
		// A count under 2 means only the header row exists, which gives null. Otherwise the newest
		// message is the last row.
		return list.getCount() < 2 ? null : (MessageEntity) list.getItemAtPosition(list.getCount() - 1);
	}

	/** Waits until the chat shows a new newest message of that type. */
	private static MessageEntity sent(final Activity chat, final int type) throws Exception {
		final MessageEntity before = last(chat);
		// The comparison is by reference, so any newly built entity counts as new. It must also
		// carry the wanted type, because system messages may arrive in between.
		settleUntil(() -> last(chat) != before && last(chat).type == type);
		return last(chat);
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, x is fixed at 10, and only y changes between
		// calls.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	private static void tapCell(Activity chat, int cell) {
		// The picture panel must be opened first, because the grid's cells are 0 album, 1 camera,
		// 2 location and 3 pay.
		chat.findViewById(R.id.selectImage).performClick();
		GridView panel = (GridView) chat.findViewById(R.id.imageGrid);
		// As with the pay list, the view, the position and the id all come from one index.
		panel.performItemClick(panel.getChildAt(cell), cell, cell);
	}

	@Test
	public void ordersListOpensTheOrdersChat() throws Exception {
		// a fresh install: the user is who the home learns, about five seconds after the start
		MainGroup group = launch(MainGroup.class, null);
		// Runs the clock five seconds forward, then waits until UserEntity has a pc, which means
		// the home has loaded the user.
		learnUser();
		ApiModel.httpGet(API + "goods_buy&pc=7F3A9C2E5B1D4086&id=3&num=4"); // 45 × 4
		// tab02 switches the group to the orders tab, whose list lives in the group's current
		// child activity.
		group.findViewById(R.id.tab02).performClick();
		settle();
		ListView list = (ListView) group.getCurrentActivity().findViewById(R.id.buylist_lv_order);
		List<String> rows = texts(list);
		// An unpaid row reads price × quantity followed by 待付款.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("家用电饭煲", "儿童绘本一套", "￥45.0 × 4    待付款")));
		list.performItemClick(list.getChildAt(0), 0, 0); // the newest order
		// 45 × 4 = 180 is the order's total, not its unit price.
		assertEquals(180f, nextStarted().getFloatExtra("goods_price", 0), 0); // the chat's pay asks the total
		// The division assumes each row shows two texts with the title first, so a title found at
		// text index 2 maps to row 1.
		int row = rows.indexOf("家用电饭煲") / 2;
		list.performItemClick(list.getChildAt(row), row, row);
		Intent open = nextStarted();
		assertEquals(MessageListActivity2.class.getName(), open.getComponent().getClassName());
		// The seed order for this goods has id 1.
		assertEquals(1, open.getLongExtra("order_id", 0));
		assertEquals("1", open.getStringExtra("userid"));
		MessageListActivity2 chat = launch(MessageListActivity2.class, open);
		View window = chat.getWindow().getDecorView();
		assertTrue(texts(window).containsAll(Arrays.asList("家用电饭煲", "请问今天能发货吗？", "可以的，下午就发")));
		assertEquals(Gravity.RIGHT, gravity(window, "请问今天能发货吗？")); // mine
		assertEquals(Gravity.LEFT, gravity(window, "可以的，下午就发"));
	}

	private static int gravity(View window, String text) {
		// The mask drops the vertical bits, so CENTER_VERTICAL|RIGHT still compares equal to
		// RIGHT.
		return ((LinearLayout) withText(window, text).getParent()).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	@Test
	public void chatPagesOlderAndSendsText() throws Exception {
		signIn();
		for (int i = 1; i <= 10; i++) // the seller 王五 writes ten more
			ApiModel.httpGet(API + "order_message&pc=C4D8A2F6E0B13579&order=1&type=0&content=m" + i);
		MessageListActivity2 chat = launch(MessageListActivity2.class, chatIntent(1));
		final ListView list = chatList(chat);
		// 11 rows are the header plus one page of ten, so only the ten newest messages are shown
		// before paging.
		assertEquals(11, list.getCount());
		assertEquals("m10", last(chat).content);
		// the user drags the chat down past its top and lets go
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// The drag moves in 20 px steps from y 10 to 1200, far past the point where letting go
		// asks for the older page.
		for (int y = 30; y <= 1200; y += 20)
			touch(list, MotionEvent.ACTION_MOVE, y);
		touch(list, MotionEvent.ACTION_UP, 1200);
		// The two older seed messages are prepended, so 13 = header + 2 + 10, with the oldest at
		// row 1 and the newest still last.
		settleUntil(() -> list.getCount() == 13);
		assertEquals("请问今天能发货吗？", ((MessageEntity) list.getItemAtPosition(1)).content);
		assertEquals("m10", last(chat).content);

		chat.findViewById(R.id.btnsubmit).performClick();
		// Sending with empty text only shows this toast and adds no message.
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.tvcontent)).setText("什么时候到？");
		chat.findViewById(R.id.btnsubmit).performClick();
		assertEquals("什么时候到？", sent(chat, 0).content);
		// The sent message is recorded under the signed-in user's id.
		assertEquals("1", last(chat).userid);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	/** The gallery's answer to the album pick: the picture's file. */
	public static class Album extends ContentProvider {
		/**
		 * This field is static because Robolectric creates the provider instance itself, and the
		 * test still has to hand it the path.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// _data is MediaStore's column for a file path, and it is the only column this cursor
			// has.
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			if (path != null) // a picture the gallery no longer has
				c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri u) {
			return "image/jpeg";
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static Bitmap picture() {
		// A tiny 8×8 picture keeps encoding and upload fast.
		return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	private static void write(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void chatSendsAlbumCameraAndCroppedPictures() throws Exception {
		signIn();
		MessageListActivity2 chat = launch(MessageListActivity2.class, chatIntent(1));
		ShadowActivity shadow = Shadows.shadowOf(chat);

		tapCell(chat, 0); // 照片: the album
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File f = File.createTempFile("album", ".jpg");
		write(f);
		Album.path = f.getAbsolutePath();
		Robolectric.setupContentProvider(Album.class, "media");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Type 1 is a picture message, and its content is what the test compares to tell the
		// uploads apart.
		String album = sent(chat, 1).content;
		assertEquals(View.GONE, chat.findViewById(R.id.picSelLayout).getVisibility());
		// a picture handed over as a file, and one the gallery no longer has
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// A file Uri skips the provider, and the second upload gets content different from the
		// first.
		assertNotEquals(album, sent(chat, 1).content);
		Album.path = null;
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// With no row in the cursor, no message is sent and only this toast appears.
		assertEquals("找不到图片", ShadowToast.getTextOfLatestToast());

		tapCell(chat, 1); // 拍照: the camera writes the file it is given
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera app runs, so the test itself writes the JPEG at the path the chat put in
		// EXTRA_OUTPUT.
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The camera's answer carries no data. The chat has to read the file it named.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		String shot = sent(chat, 1).content;
		assertNotEquals(album, shot);

		// a cropper answering request 102 with the cropped picture
		chat.startActivityForResult(new Intent("com.android.camera.action.CROP"), 102);
		// The cropper hands back the bitmap itself, in the data extra.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", picture()));
		assertNotEquals(shot, sent(chat, 1).content);
	}

	@Test
	public void chatSendsVoiceAndLocation() throws Exception {
		signIn();
		MessageListActivity2 chat = launch(MessageListActivity2.class, chatIntent(1));
		chat.findViewById(R.id.voiceImage).performClick();
		// The voice button only shows the recording panel; pressing the record button starts
		// recording.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voiceLayout).getVisibility());
		View record = chat.findViewById(R.id.recordBtn);
		touch(record, MotionEvent.ACTION_DOWN, 5);
		// the microphone fills the file the recorder writes
		FileOutputStream out = new FileOutputStream((String) ReflectionHelpers.getField(record, "mSavePath"));
		// A few bytes of AMR header mean the recorded file is not empty when it is sent.
		out.write("#!AMR\n".getBytes());
		out.close();
		// The button is held just over a second before it is released.
		Thread.sleep(1100);
		touch(record, MotionEvent.ACTION_UP, 5);
		// Type 2 is a voice message.
		sent(chat, 2);

		tapCell(chat, 2); // 位置: a static map of the fix
		String[] map = sent(chat, 3).content.split("\\|");
		assertEquals(3, map.length);
		// Parts 1 and 2 of the location content are longitude 116.404 and latitude 39.915.
		assertEquals(116.404, Double.parseDouble(map[1]), 0.001);
		assertEquals(39.915, Double.parseDouble(map[2]), 0.001);
	}

	@Test
	public void chatPayDialogPaysFromBalance() throws Exception {
		signIn();
		// goods_buy answers with the new order's id in data. One item at 45 leaves 55 of the seed
		// 100.
		String id = new JSONObject(ApiModel.httpGet(API + "goods_buy&pc=7F3A9C2E5B1D4086&id=3&num=1")).getString("data");
		MessageListActivity2 chat = launch(MessageListActivity2.class, chatIntent(Long.parseLong(id)));
		((ViewGroup) chat.findViewById(R.id.titlebar)).getChildAt(2).performClick(); // the title bar's right icon
		// The pay dialog reuses the selectList layout from PaySelectActivity.
		ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.selectList);
		types.performItemClick(types.getChildAt(1), 1, 1); // 余额支付
		// A paid order posts a type 4 message into its own chat.
		assertEquals("我已付款", sent(chat, 4).content);
		assertEquals("付款成功", ShadowToast.getTextOfLatestToast());

		MessageListActivity2 unpaid = launch(MessageListActivity2.class, chatIntent(1)); // 120 > 55 left
		tapCell(unpaid, 3); // 付款
		types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.selectList);
		// Cleared so that the wait below cannot stop on a toast left over from before.
		ShadowToast.reset();
		types.performItemClick(types.getChildAt(1), 1, 1);
		settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatPayDialogWechatGetsNoPrepayOrder() throws Exception {
		signIn();
		MessageListActivity2 chat = launch(MessageListActivity2.class, chatIntent(1));
		tapCell(chat, 3); // 付款
		ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.selectList);
		// Row 2 is WeChat pay.
		types.performItemClick(types.getChildAt(2), 2, 2); // 微信支付
		settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The chat's dialog ends in the same prepay-failure toast as PaySelectActivity.
		assertEquals("支付生成预支付订单失败", ShadowToast.getTextOfLatestToast());
	}
}
