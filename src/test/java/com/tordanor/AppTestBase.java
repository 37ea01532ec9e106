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

	/** The screens this test opened that are not destroyed yet. */
	private final List<Activity> screens = new ArrayList<Activity>();

	@Before
	public void trackScreens() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, android.os.Bundle state) { screens.add(a); }
			public void onActivityDestroyed(Activity a) { screens.remove(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, android.os.Bundle state) {}
		});
	}

	/** The threads that ran before this test began. */
	protected java.util.Set<Thread> threadsBefore;

	/**
	 * What a process death ends: every screen is destroyed (the home's banner thread runs until the home is), the
	 * backend goes, every window closes (a screen left open would go on drawing frames, moving the clock, in the next test), and the
	 * work still running ends before the looper is cleared, so no answer of this test reaches the next one.
	 */
	@After
	public void endProcess() throws Exception {
		for (Activity screen : new ArrayList<Activity>(screens))
			if (screen.getParent() == null) // a group destroys its own screens
				new android.app.Instrumentation().callActivityOnDestroy(screen);
		BackendServer.stop();
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		for (View root : new ArrayList<View>((List<View>) org.robolectric.util.ReflectionHelpers.getField(windows, "mViews")))
			windows.removeView(root, true);
		long end = System.currentTimeMillis() + 3000;
		for (Thread t : Thread.getAllStackTraces().keySet())
			while (!threadsBefore.contains(t) && t.getName().startsWith("Thread-") && t.getState() == Thread.State.RUNNABLE
					&& System.currentTimeMillis() < end)
				Thread.sleep(20);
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
		threadsBefore = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());
		org.robolectric.util.ReflectionHelpers.setStaticField(cc.md.near.m.util.UserInfo.class, "latitude", 0d);
		org.robolectric.util.ReflectionHelpers.setStaticField(cc.md.near.m.util.UserInfo.class, "longitude", 0d);
		org.robolectric.util.ReflectionHelpers.setStaticField(cc.md.near.m.util.UserInfo.class, "located", false);
		com.tencent.mm.sdk.openapi.WXAPIFactory.registeredAppId = null;
		org.robolectric.util.ReflectionHelpers.setStaticField(net.tsz.afinal.FinalDb.class, "instance", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.garleto.near.app.entity.UserEntity.class, "sUser", null);
	}

	/** The ad SDK (BTAPIUtils) is one per process too, bound to the first screen's context. */
	@Before
	public void freshAdSdk() {
		org.robolectric.util.ReflectionHelpers.setStaticField(com.tordanor.baitong.BTAPIUtils.class, "_BTAPIUtils", null);
	}

	/** The home asks who the device's user is about five seconds after start, then the user's details. */
	protected static void learnUser() throws Exception {
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		settleUntil(() -> {
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			return com.garleto.near.app.entity.UserEntity.get().pc != null;
		});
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
