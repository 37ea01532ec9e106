package com.tordanor;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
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
}
