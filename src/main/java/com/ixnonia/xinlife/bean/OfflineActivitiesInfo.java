/*
 * Event record that can travel in an Intent or a Bundle because it is Serializable; apart from
 * setEventID it is read-only.
 */
package com.ixnonia.xinlife.bean;

import java.io.Serializable;

/** An offline event (event.php); event_title and description come URL-encoded, maxNum 0 = no limit, isAttend 1 = joined. */
public class OfflineActivitiesInfo implements Serializable {

	/**
	 * Kept fixed so that serialized copies still load after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private int eventID;
	private String event_title;
	private String description;
	private String brief;
	private String location;
	/**
	 * The coordinates arrive as strings and must be parsed before they can be used as numbers.
	 */
	private String latitude;
	private String longitude;
	/**
	 * The dates stay in the reply's string form; nothing here parses them.
	 */
	private String dateBegin;
	private String dateEnd;
	private String posterURL;
	private int isAttend;
	/**
	 * Because maxNum 0 means no limit, any check of current_num against maxNum has to handle 0
	 * separately.
	 */
	private int current_num;
	private int maxNum;

	public int getEventID() {
		return eventID;
	}

	public void setEventID(int eventID) {
		this.eventID = eventID;
	}

	public String getEvent_title() {
		return event_title;
	}

	public String getDescription() {
		return description;
	}

	public String getBrief() {
		return brief;
	}

	public String getLocation() {
		return location;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getDateBegin() {
		return dateBegin;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public String getPosterURL() {
		return posterURL;
	}

	public int getIsAttend() {
		return isAttend;
	}

	public int getCurrent_num() {
		return current_num;
	}

	public int getMaxNum() {
		return maxNum;
	}
}
