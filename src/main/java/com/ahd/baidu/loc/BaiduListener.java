/*
 * Wraps a Baidu LocationClient with GPS enabled and forwards each received location to the
 * callback.
 */
package com.ahd.baidu.loc;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** Starts the Baidu location client at once and hands each fix to the callback until stopLocService(). */
public class BaiduListener implements BDLocationListener {
	private LocationClient mLocationClient;
	private BaiduCallback callback;

	public BaiduListener(Context context, BaiduCallback callback) {
		this.callback = callback;
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null callback, whether given at construction or cleared by stopLocService, drops the
		// fix.
		if (callback != null) {
			callback.callback(location);
		}
	}

	public void stopLocService() {
		// The callback is cleared before stopping, so a fix delivered during or after the stop
		// goes nowhere. Nothing here restarts the client.
		callback = null;
		mLocationClient.stop();
	}
}
