/*
 * Process-wide store of the latest location fix. The coordinates read 0.0 until setAutoLocation is
 * first called, and hasLocation reports whether that has happened.
 */
package cc.md.near.m.util;

/**
 * 最近一次定位
 */
public class UserInfo {
	private static double latitude;
	private static double longitude;
	private static boolean located;

	public static void setAutoLocation(double lat, double lng) {
		latitude = lat;
		longitude = lng;
		located = true;
	}

	public static boolean hasLocation() {
		return located;
	}

	public static double getLatitude() {
		return latitude;
	}

	public static double getLongitude() {
		return longitude;
	}
}
