/*
 * Read-only category record; father is text while catID is an int, so matching a child to its
 * parent needs a conversion between the two.
 */
package com.ixnonia.xinlife.bean;

/** A seller category (get_seller_category.php); father is "" for a top-level one, else the parent's catID. A FinalDb row, id its key. */
public class ExtraSellerInfo {

	private int id;
	private int catID;
	private String title;
	private String father;

	public int getCatID() {
		return catID;
	}

	public String getTitle() {
		return title;
	}

	public String getFather() {
		return father;
	}
}
