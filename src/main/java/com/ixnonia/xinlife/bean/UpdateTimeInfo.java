/*
 * Holds one update-time string, exposed through its accessors as property updateTime rather than
 * time_update.
 */
package com.ixnonia.xinlife.bean;

public class UpdateTimeInfo {

	private String time_update;

	public String getUpdateTime() {
		return time_update;
	}

	public void setUpdateTime(String time_update) {
		this.time_update = time_update;
	}
	
	
}
