// Stand-in for the Baidu location SDK's LocationClientOption: whether the GPS provider may be used.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
