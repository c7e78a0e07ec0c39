// Stand-in for the Baidu location SDK, which cannot be had here (its device and location server are not rebuilt).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no device to ask: the position is the system property "nctv.location" ("lat,lon" in
 * degrees). start() reports it to every registered listener on the main thread, and reports
 * nothing when it is unset or not two numbers, nor after stop(), nor to a listener unregistered
 * by then.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unregisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		String value = System.getProperty("nctv.location");
		if (value == null)
			return;
		String[] parts = value.split(",");
		if (parts.length != 2)
			return;
		final BDLocation location;
		try {
			location = new BDLocation(Double.parseDouble(parts[0].trim()),
					Double.parseDouble(parts[1].trim()));
		} catch (NumberFormatException e) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!started)
					return;
				// Only onReceiveLocation is ever called; onReceivePoi never is in this stub,
				// whereas the SDK calls it with the result of a POI request.
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		started = false;
	}
}
