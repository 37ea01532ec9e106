package com.tordanor;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import backend.BackendServer;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric, no part of the app: SDK 35's framework flag
 * sandboxActivitySdkBasedContext is wired true and needs a system context Robolectric lacks, so an
 * ActivityGroup could not start its tabs. It is answered false; every other flag keeps its value.
 * Also starts the backend stand-in and gives the device a location fix (near the seed's places).
 */
public final class Host {
	public static void start() throws IOException {
		prepare();
		wireGroups();
		BackendServer.start();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = Shadows.shadowOf(lm);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(39.915);
			fix.setLongitude(116.404);
			fix.setTime(System.currentTimeMillis());
			shadow.setProviderEnabled(provider, true);
			shadow.setLastKnownLocation(provider, fix);
		}
	}

	/** Runs the main looper for ms milliseconds of real time, so that network answers arrive. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	public static void prepare() {
		final FeatureFlags real = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		if (real == null || Proxy.isProxyClass(real.getClass()))
			return;
		FeatureFlags off = (FeatureFlags) Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(),
				new Class<?>[] { FeatureFlags.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if ("sandboxActivitySdkBasedContext".equals(method.getName()))
							return false;
						return method.invoke(real, args);
					}
				});
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", off);
	}

	/**
	 * Robolectric's shadows answer Activity.getParent() and ActivityGroup.getCurrentActivity() from fields of
	 * their own that nothing fills: fill them as the device does (the child's parent; the group's shown child).
	 */
	private static void wireGroups() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, Bundle state) {
				Activity parent = ReflectionHelpers.getField(a, "mParent");
				if (parent != null)
					Shadows.shadowOf(a).setParent(parent);
				if (parent instanceof ActivityGroup)
					Shadows.shadowOf((ActivityGroup) parent).setCurrentActivity(a);
			}

			public void onActivityResumed(Activity a) {
				if (a.getParent() instanceof ActivityGroup)
					Shadows.shadowOf((ActivityGroup) a.getParent()).setCurrentActivity(a);
			}

			public void onActivityCreated(Activity a, Bundle state) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}
}
