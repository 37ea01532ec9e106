package com.tordanor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Shared setup: the host's part and a fresh backend stand-in (seed state) for every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void startHost() throws Exception {
		Host.start();
	}

	@After
	public void stopBackend() {
		BackendServer.stop();
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		Host.settle(1500);
		return controller.get();
	}

	protected static void settle() throws Exception {
		Host.settle(1500);
	}

	/** The next activity any screen started (children of an ActivityGroup included), or null. */
	protected static Intent nextStarted() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out, null);
		return out;
	}

	/** The visible view showing exactly this text. */
	protected static View withText(View root, String text) {
		List<View> found = new ArrayList<View>();
		collect(root, new ArrayList<String>(), found);
		for (View v : found)
			if (text.equals(((TextView) v).getText().toString()))
				return v;
		throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
	}

	private static void collect(View view, List<String> out, List<View> views) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
			if (views != null)
				views.add(view);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out, views);
	}

	/** Runs the main looper until done answers true (at most 10 s of real time, then fails). */
	protected static void settleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not settled in 10 s");
			Host.settle(50);
		}
	}

	/** Robolectric makes a fresh application (files, databases) per test but keeps static fields: drop the app's process-wide singletons. */
	@Before
	public void freshProcess() {
		org.robolectric.util.ReflectionHelpers.setStaticField(net.tsz.afinal.FinalDb.class, "instance", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.garleto.near.app.entity.UserEntity.class, "sUser", null);
	}

	/** The ad SDK (BTAPIUtils) is one per process too, bound to the first screen's context. */
	@Before
	public void freshAdSdk() {
		org.robolectric.util.ReflectionHelpers.setStaticField(com.tordanor.baitong.BTAPIUtils.class, "_BTAPIUtils", null);
	}

	/** The seed user 张三 (money 100) signed in, as the home leaves it after info&mac. */
	protected static void signIn() {
		com.garleto.near.app.entity.UserEntity u = com.garleto.near.app.entity.UserEntity.get();
		u.id = "1";
		u.pc = "7F3A9C2E5B1D4086";
		u.name = "张三";
		u.phone = "13800000000";
		u.addr = "北京市东城区东长安街1号";
	}
}
