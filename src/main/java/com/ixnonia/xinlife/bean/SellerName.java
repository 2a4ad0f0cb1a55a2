/*
 * Read-only pair of a seller's id and name, displayed through SellerNameAdapter.
 */
package com.ixnonia.xinlife.bean;

/** A seller where a coupon can be used (get_sellers_by_couponID.php). */
public class SellerName {

	private int sellerID;
	private String sellerName;

	public int getSellerID() {
		return sellerID;
	}

	public String getSellerName() {
		return sellerName;
	}
}
