// Stand-in for the Baidu location SDK's BDLocation: one fix reported by the device stand-in LocationClient.
package com.baidu.location;

public class BDLocation {
	/** Baidu's location types: GPS fix, network fix, no fix to be had. */
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeCriteriaException = 62;

	private final double latitude;
	private final double longitude;
	private final int locType;

	BDLocation(double latitude, double longitude, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}
}
