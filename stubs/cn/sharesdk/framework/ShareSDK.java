// Stand-in for ShareSDK's entry point: hands out share targets by name; no keys or network are needed.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
		// the stand-in has nothing to set up
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static Platform getPlatform(String name) {
		return new Platform();
	}
}
