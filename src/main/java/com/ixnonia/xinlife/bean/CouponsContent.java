/*
 * Holds the encoded HTML, which must be URL-decoded before it is displayed.
 */
package com.ixnonia.xinlife.bean;

/** A coupon's rich text (get_coupon_content.php), URL-encoded HTML. */
public class CouponsContent {

	private String content;

	public String getContent() {
		return content;
	}
}
