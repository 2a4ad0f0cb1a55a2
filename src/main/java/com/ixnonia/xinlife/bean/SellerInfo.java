/*
 * Serializable seller record, so it can be passed between screens in an Intent; it is read-only
 * except for sel_id and distance.
 */
package com.ixnonia.xinlife.bean;

import java.io.Serializable;

/** A seller or branch as the web service sends it; the endpoints name the same datum differently (sel_name, sellerName, name, title), so each key has its field. */
public class SellerInfo implements Serializable {

	/**
	 * Kept fixed so that serialized copies still load after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * sel_id and sellerID are two keys for the seller's id; a reply fills one of them, and the
	 * unfilled one stays 0.
	 */
	private int sel_id;
	private int sellerID;
	private int cou_id;
	/**
	 * Only the name field matching the replying endpoint's key is filled, and the other name
	 * fields stay null, so readers must pick the getter for that endpoint.
	 */
	private String sel_name;
	private String sellerName;
	private String name;
	private String title;
	private String sel_thumb;
	private String thumb;
	private String sel_pic;
	private String brief;
	private String content;
	/**
	 * count and couponNum are separate keys, and each defaults to 0 when a reply lacks it.
	 */
	private int count;
	private int couponNum;
	private String textLocation;
	private String telephone;
	private String phoneNum;
	/**
	 * Unlike in OfflineActivitiesInfo, the coordinates here are floats and can be used without
	 * parsing.
	 */
	private float latitude;
	private float longitude;
	/**
	 * distance is a string with a setter, so it can be filled in or replaced on the client after
	 * the record arrives.
	 */
	private String distance;

	public int getSel_id() {
		return sel_id;
	}

	public void setSel_id(int sel_id) {
		this.sel_id = sel_id;
	}

	public int getSellerID() {
		return sellerID;
	}

	public int getCou_id() {
		return cou_id;
	}

	public String getSel_name() {
		return sel_name;
	}

	public String getSellerName() {
		return sellerName;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getSel_thumb() {
		return sel_thumb;
	}

	public String getThumb() {
		return thumb;
	}

	public String getSel_pic() {
		return sel_pic;
	}

	public String getBrief() {
		return brief;
	}

	public String getContent() {
		return content;
	}

	public int getCount() {
		return count;
	}

	public int getCouponNum() {
		return couponNum;
	}

	public String getTextLocation() {
		return textLocation;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
