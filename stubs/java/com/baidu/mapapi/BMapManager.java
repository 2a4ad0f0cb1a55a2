// Stand-in for Baidu map SDK's BMapManager. There is no map service here: any key is accepted and
// no network or key error is ever reported to the listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
