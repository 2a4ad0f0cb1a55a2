// Stand-in for Baidu location SDK's LocationClient. There is no positioning service here: start()
// reports, on the main looper after it returns, the fix given by the JVM system properties
// location.latitude, location.longitude, location.city and location.address, or, when latitude
// or longitude is unset, a failed fix (type 167, coordinates Double.MIN_VALUE) as a phone
// without a fix would.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();

	private final Runnable report = new Runnable() {
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(location);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Reports one fix per start() here, because the option's scanSpan is never read; Baidu's
	 * client repeats the fix every scanSpan milliseconds when that is at least 1000.
	 */
	public void start() {
		handler.post(report);
	}

	/** Drops a report not yet delivered. */
	public void stop() {
		handler.removeCallbacks(report);
	}

	private BDLocation locate() {
		String lat = System.getProperty("location.latitude");
		String lon = System.getProperty("location.longitude");
		if (lat == null || lon == null)
			return new BDLocation(167, Double.MIN_VALUE, Double.MIN_VALUE, null, null);
		boolean addr = "all".equals(option.addrType);
		return new BDLocation(161, Double.parseDouble(lat), Double.parseDouble(lon),
				addr ? System.getProperty("location.city") : null,
				addr ? System.getProperty("location.address") : null);
	}
}
