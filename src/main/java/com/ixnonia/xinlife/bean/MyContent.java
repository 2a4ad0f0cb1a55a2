/*
 * Mutable bean for one map point: image, content and title strings plus double coordinates, read
 * and set through plain accessors.
 */
package com.ixnonia.xinlife.bean;

public class MyContent {

	private String pointImg;
	private String pointContent;
	private String pointTitle;
	/**
	 * Coordinates default to 0.0 when never set, which is a real position, so an unset point
	 * cannot be told apart from one at that spot.
	 */
	private double latitude;
	private double longitude;
	public String getPointImg() {
		return pointImg;
	}
	public void setPointImg(String pointImg) {
		this.pointImg = pointImg;
	}
	public String getPointContent() {
		return pointContent;
	}
	public void setPointContent(String pointContent) {
		this.pointContent = pointContent;
	}
	public String getPointTitle() {
		return pointTitle;
	}
	public void setPointTitle(String pointTitle) {
		this.pointTitle = pointTitle;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	
}
