/*
 * Robolectric tests of the forum screens, using GoodsJobsTest's helpers. Each test opens the forum
 * module or builds its intent, waits with await until the list shows the expected post texts, then
 * taps rows, popups and buttons and checks started intents, toasts and view states. The last tests
 * host the comment item, location adapter and distance grid adapter in bare activities.
 */
package com.garleto.near.app.activity.goods;

import static com.garleto.near.app.activity.goods.GoodsJobsTest.await;
import static com.garleto.near.app.activity.goods.GoodsJobsTest.openModule;
import static com.garleto.near.app.activity.goods.GoodsJobsTest.pick;
import static com.garleto.near.app.activity.goods.GoodsJobsTest.popupList;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.md.near.m.adapter.DistanceGridAdapter;
import cc.md.near.m.adapter.LocationAdapter;
import cc.md.near.m.bean.DistanceBean;
import cc.md.near.m.bean.LocationBean;
import cc.md.near.m.util.UserInfo;

import com.elnelia.app11181.R;
import com.garleto.near.activity.ZoomImageActivity;
import com.garleto.near.app.activity.publish.PublistLunTanActivity;
import com.garleto.near.app.entity.ForumEntity;
import com.garleto.near.app.entity.PinLunEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.AppTestBase;
import com.tordanor.view.PinLunItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The forum list and posting, the picture zoom, and the comment / location / distance rows. */
public class ForumJobsTest extends AppTestBase {
	/**
	 * A post whose comment is this URL shows a voice bubble; the shadow MediaPlayer is given media
	 * info for it before playing.
	 */
	static final String VOICE = "http://n.sample.example/media/v1.amr";

	@Before
	public void located() {
		// Each test starts with this fix stored, the same coordinates Host.start gives the device.
		UserInfo.setAutoLocation(39.915, 116.404);
	}

	/**
	 * Reads each adapter item's comment field, not the rendered rows, so it also counts rows not
	 * yet laid out.
	 */
	static List<String> comments(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			out.add(((ForumEntity) list.getItemAtPosition(i)).comment);
		return out;
	}

	/** Waits for the list to show these posts (by their text), in this order. */
	static void shows(final ListView list, String... posts) throws Exception {
		final List<String> want = asList(posts);
		// await swallows its timeout, so the assertEquals that follows is what reports a list that
		// never matched, with both lists in the message.
		await(() -> comments(list).equals(want));
		assertEquals(want, comments(list));
	}

	@Test
	public void forumRowsShowPicturesVoiceIconsAndTimes() throws Exception {
		ForumListActivity a = launch(ForumListActivity.class, openModule("同城论坛"));
		ListView list = (ListView) a.findViewById(R.id.lstgood);
		shows(list, VOICE, "求推荐附近靠谱的修车店", "周末西单有市集，有一起去的吗？");

		// getChildAt(0) is the first visible row, so this relies on the list being laid out with
		// all three rows on screen.
		View voice = list.getChildAt(0);
		assertEquals(asList("王五", "语音", "2024-05-03"), texts(voice));
		final ImageView icon = (ImageView) voice.findViewById(R.id.pic);
		// Waits until the icon's picture has been decoded into a BitmapDrawable.
		await(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		// Gives the shadow MediaPlayer a 3000 ms clip for the voice URL before the tap that plays
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(3000, 0));
		TextView bubble = (TextView) voice.findViewById(R.id.playBubble);
		bubble.performClick();
		assertEquals("播放中…", bubble.getText().toString());
		// Reads the bubble's private mPlayer field to see whether playback actually started.
		final MediaPlayer player = ReflectionHelpers.getField(bubble, "mPlayer");
		await(() -> player.isPlaying());
		assertTrue(player.isPlaying());
		// A second tap on the playing bubble puts its label back.
		bubble.performClick();
		assertEquals("语音", bubble.getText().toString());

		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.time).getVisibility()); // time "Null"
		View pics = list.getChildAt(2);
		assertEquals(asList("李四", "周末西单有市集，有一起去的吗？", "2024-05-02"), texts(pics));
		assertEquals(2, ((GridView) pics.findViewById(R.id.imggv)).getCount());
		// the row without time or pictures, recycled for the row with them, shows them again
		View recycled = list.getAdapter().getView(2, list.getChildAt(1), list);
		assertEquals(asList("李四", "周末西单有市集，有一起去的吗？", "2024-05-02"), texts(recycled));
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.imggv).getVisibility());

		a.findViewById(R.id.btnpublish).performClick();
		Intent pub = nextStarted();
		assertEquals(PublistLunTanActivity.class.getName(), pub.getComponent().getClassName());
		assertEquals("同城论坛", pub.getStringExtra("name"));
		// The id and opentxt come from the module the home grid opened.
		assertEquals(2, pub.getIntExtra("id", 0));
		assertEquals("K5", pub.getStringExtra("opentxt"));
	}

	@Test
	public void forumPostRefusedWhenEmptyThenListedJustNow() throws Exception {
		ForumListActivity a = launch(ForumListActivity.class, openModule("同城论坛"));
		a.findViewById(R.id.btnpublish).performClick();
		// The intent the list started is launched for real so the publish form can be filled in.
		final PublistLunTanActivity p = launch(PublistLunTanActivity.class, nextStarted());
		// The forum form has no title field, so only empty content is refused.
		assertEquals(View.GONE, p.findViewById(R.id.publish_et_title).getVisibility());
		EditText content = (EditText) p.findViewById(R.id.publish_et_content);
		p.findViewById(R.id.publish_btn_ok).performClick();
		assertEquals("内容不能为空", content.getError().toString());
		content.setText("楼下新开了面包店");
		p.findViewById(R.id.publish_btn_ok).performClick();
		// Waits for the post request to answer; the screen finishes on success.
		await(() -> p.isFinishing());
		assertEquals("发布成功 !", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());

		// Tapping the time tab reloads the list by time, so the new post leads and shows the
		// relative time for just now.
		a.findViewById(R.id.tvtime).performClick();
		ListView list = (ListView) a.findViewById(R.id.lstgood);
		shows(list, "楼下新开了面包店", VOICE, "周末西单有市集，有一起去的吗？", "求推荐附近靠谱的修车店");
		assertEquals(asList("楼下新开了面包店", "刚刚"), texts(list.getChildAt(0)).subList(1, 3));
	}

	@Test
	public void forumFiltersKeywordAndHiding() throws Exception {
		// Builds the module intent by hand so opentxt can name views to hide; the test expects
		// both "|" and lowercase "%7c" to separate names.
		Intent in = new Intent().putExtra("goods_type", 1).putExtra("goods_item", "同城论坛").putExtra("goods_id", 2)
				.putExtra("opentxt", "K5%7cbtnpublish|tvhot");
		ForumListActivity a = launch(ForumListActivity.class, in);
		assertFalse(a.isFinishing()); // type 1 with its id
		assertEquals(View.GONE, a.findViewById(R.id.btnpublish).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tvhot).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.lstgood);

		a.findViewById(R.id.btnleft).performClick();
		pick(popupList(R.id.alltypeList), 2); // 求助
		assertEquals("求助", ((TextView) a.findViewById(R.id.typeTtile)).getText().toString());
		shows(list, "求推荐附近靠谱的修车店");
		a.findViewById(R.id.btnleft).performClick();
		pick(popupList(R.id.alltypeList), 0);
		a.findViewById(R.id.btnleft).performClick();
		pick(popupList(R.id.distanceList), 2); // 1公里内, then by hot
		shows(list, VOICE);
		a.findViewById(R.id.btnleft).performClick();
		pick(popupList(R.id.distanceList), 0); // 不限距离
		// With no distance limit a fourth post appears that the earlier lists lacked, and the
		// order stays the hot order chosen with the distance filter.
		shows(list, "求推荐附近靠谱的修车店", "周末西单有市集，有一起去的吗？", VOICE, "天津这边有老乡吗？");

		EditText kw = (EditText) a.findViewById(R.id.tvkeyword);
		// A search action on the empty keyword field is refused with the same toast as the goods
		// lists.
		kw.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(GoodsJobsTest.REFUSED, ShadowToast.getTextOfLatestToast());
		// Setting the text alone reloads: no search action is sent, so the screen filters as the
		// keyword changes.
		kw.setText("老乡");
		shows(list, "天津这边有老乡吗？");
	}

	@Test
	public void pictureTapZoomsAndPagesFromThatPicture() throws Exception {
		ForumListActivity a = launch(ForumListActivity.class, openModule("同城论坛"));
		GridView grid = (GridView) ((ListView) a.findViewById(R.id.lstgood)).getChildAt(2).findViewById(R.id.imggv);
		// Taps the second picture cell of the third row's grid, so the zoom screen should open at
		// index 1 of that post's two pictures.
		grid.getChildAt(1).performClick();
		Intent zoom = nextStarted();
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		ZoomImageActivity z = launch(ZoomImageActivity.class, zoom);
		ViewPager pager = (ViewPager) ((ViewGroup) z.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		final ImageView first = (ImageView) pager.getChildAt(0);
		await(() -> first.getDrawable() instanceof BitmapDrawable);
		assertTrue(first.getDrawable() instanceof BitmapDrawable);
		first.performClick();
		assertTrue(z.isFinishing());
		// Launched with no extras, the zoom screen finishes right away.
		assertTrue(launch(ZoomImageActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void pinLunItemShowsCommentAndHidesEmptyPicture() throws Exception {
		// A bare Activity hosts the comment item so it can be tested outside any list.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PinLunItem item = new PinLunItem(host);
		host.setContentView(item);
		PinLunEntity c = new PinLunEntity();
		c.name = "李四";
		c.time = "5分钟前";
		c.comment = "东西不错";
		// null, empty and "0" each count as no picture and hide the picture area.
		for (String none : new String[] { null, "", "0" }) {
			c.image = none;
			item.setDataSource(c);
			assertEquals(View.GONE, item.findViewById(R.id.llpic).getVisibility());
		}
		c.image = "http://img.sample.example/forum/f1_320x240.png,http://img.sample.example/forum/f2_320x240.png";
		item.setDataSource(c);
		assertEquals(asList("李四", "5分钟前", "东西不错"), texts(item));
		assertEquals(View.VISIBLE, item.findViewById(R.id.llpic).getVisibility());
		// The zoom intent carries the split URL array and starts at the first picture.
		item.findViewById(R.id.pic).performClick();
		Intent zoom = nextStarted();
		assertEquals(2, zoom.getStringArrayExtra("intent_url").length);
		assertEquals(0, zoom.getIntExtra("intent_index", -1));
	}

	@Test
	public void locationRowsShowNameAndAddress() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(host);
		host.setContentView(list);
		// Gson builds the beans from lenient JSON with unquoted names and single quotes, which its
		// fromJson accepts.
		List<LocationBean> places = new Gson().fromJson("[{name:'天安门',address:'东城区长安街'},{name:'西单',address:'西城区'}]",
				new TypeToken<List<LocationBean>>() {
				}.getType());
		list.setAdapter(new LocationAdapter(host, places));
		// Idling the main looper lets the list lay out its rows before texts() walks them.
		ShadowLooper.idleMainLooper();
		assertEquals(asList("天安门", "东城区长安街", "西单", "西城区"), texts(list));
	}

	@Test
	public void distanceGridMarksTheSelectedChoice() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(host);
		host.setContentView(grid);
		List<DistanceBean> choices = new Gson().fromJson("[{name:'1公里',distance:'1'},{name:'5公里',distance:'5'},{name:'10公里',distance:'10'}]",
				new TypeToken<List<DistanceBean>>() {
				}.getType());
		DistanceGridAdapter adapter = new DistanceGridAdapter(host, choices);
		grid.setAdapter(adapter);
		// Selecting by index 1 marks the middle choice: blue background and white label, while
		// other cells keep a non-white label.
		adapter.setSelect(1);
		int blue = host.getResources().getColor(R.color.app_blue), white = host.getResources().getColor(R.color.common_white);
		View cell = adapter.getView(1, null, grid);
		assertEquals(blue, ((ColorDrawable) cell.getBackground()).getColor());
		assertEquals(white, ((TextView) cell.findViewById(R.id.name)).getCurrentTextColor());
		assertNotEquals(white, ((TextView) adapter.getView(0, null, grid).findViewById(R.id.name)).getCurrentTextColor());
		assertEquals("5公里", ((TextView) cell.findViewById(R.id.name)).getText().toString());
		// Selecting by distance string finds the choice whose distance matches and moves the mark
		// to it.
		adapter.setSelect("10");
		assertEquals(2, adapter.getSelected());
		assertTrue(choices.get(2).isSelected() && !choices.get(1).isSelected());
		adapter.setSelect("50"); // no match: all cleared, the index kept
		assertEquals(2, adapter.getSelected());
		// The previous choice is unmarked even though no new one was found.
		assertFalse(choices.get(2).isSelected());
	}
}
