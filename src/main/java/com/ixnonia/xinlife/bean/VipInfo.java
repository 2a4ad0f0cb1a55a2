/*
 * Read-only holder of the transaction number tn.
 */
package com.ixnonia.xinlife.bean;

/** The UnionPay transaction number for a VIP upgrade (updateVIP.php). */
public class VipInfo {

	private String tn;

	public String getTn() {
		return tn;
	}
}
