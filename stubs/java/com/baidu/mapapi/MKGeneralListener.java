// Stand-in for Baidu map SDK's MKGeneralListener: network and key-check events of a BMapManager.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
