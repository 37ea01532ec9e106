package com.ahd.baidu.loc;

import com.baidu.location.BDLocation;

/** Receives the fix of a BaiduListener, on the main thread. */
public interface BaiduCallback {
	void callback(BDLocation location);
}
