/*
 * Exposes catID and title for reading; id has no accessor and serves only as the row key.
 */
package com.ixnonia.xinlife.bean;

/** An event category (get_date_category.php); a FinalDb row, id its key. */
public class EventInfo {

	private int id;
	private int catID;
	private String title;

	public int getCatID() {
		return catID;
	}

	public String getTitle() {
		return title;
	}
}
