// Stand-in for the Baidu map SDK, which cannot be had here (its renderer, device and route server are not rebuilt).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Keeps the key and listener it is given; there is no map engine to start.
 */
public class BMapManager {
	private final Context context;
	private String key;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	/**
	 * This always returns true and never calls the listener, unlike the SDK, which checks the key
	 * and reports through MKGeneralListener.
	 */
	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}
}
