// Stand-in for the Baidu location SDK, which cannot be had here (its device and location server are not rebuilt).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
