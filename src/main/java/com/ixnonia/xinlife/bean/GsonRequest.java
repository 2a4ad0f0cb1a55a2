/*
 * Fields that a reply does not fill keep Java defaults, 0 for both codes and null for tag_name, so
 * a code of 0 can mean the code is absent.
 */
package com.ixnonia.xinlife.bean;

/** A reply carrying a code (responseCode or resultCode), or a hot search tag (tag_name). */
public class GsonRequest {

	private int responseCode;
	private int resultCode;
	private String tag_name;

	public int getResponseCode() {
		return responseCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getTag_name() {
		return tag_name;
	}
}
