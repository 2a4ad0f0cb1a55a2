// Stand-in for Baidu location SDK's BDLocation: one fix as LocationClient reports it.
package com.baidu.location;

public class BDLocation {
	private final int locType;
	private final double latitude, longitude;
	private final String city, addrStr;

	BDLocation(int locType, double latitude, double longitude, String city, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	/** 161: a network fix; 167: no fix (server error). */
	public int getLocType() {
		return locType;
	}

	/** Double.MIN_VALUE when there is no fix. */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Null without a fix or unless the option's address type is "all". */
	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
