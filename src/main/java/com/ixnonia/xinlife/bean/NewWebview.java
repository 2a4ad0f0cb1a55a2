/*
 * Holds the advert's encoded HTML, which must be URL-decoded before it is displayed.
 */
package com.ixnonia.xinlife.bean;

/** An advert's rich text (get_adv_content.php), URL-encoded HTML. */
public class NewWebview {

	private String adContent;

	public String getAdContent() {
		return adContent;
	}
}
