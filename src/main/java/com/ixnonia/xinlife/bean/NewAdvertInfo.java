/*
 * Read-only advert record: adType decides how adConnectId is read, while adId, adTitle and adPath
 * are passed on unchanged.
 */
package com.ixnonia.xinlife.bean;

/** A home advert (get_adv.php); adType 1..7 tells what adConnectId points at. */
public class NewAdvertInfo {

	private int adId;
	private int adType;
	private int adConnectId;
	private String adTitle;
	private String adPath;

	public int getAdId() {
		return adId;
	}

	public int getAdType() {
		return adType;
	}

	public int getAdConnectId() {
		return adConnectId;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdPath() {
		return adPath;
	}
}
