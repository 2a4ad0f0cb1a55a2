/*
 * Holds one picture's address, readable only through getImgURL.
 */
package com.ixnonia.xinlife.bean;

/** A picture of a coupon's album (get_album.php). */
public class CouponImages {

	private String imgURL;

	public String getImgURL() {
		return imgURL;
	}
}
