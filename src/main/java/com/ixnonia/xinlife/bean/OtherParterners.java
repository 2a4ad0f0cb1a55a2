/*
 * Mutable bean holding an int id and type with a link and name string, each behind a plain getter
 * and setter.
 */
package com.ixnonia.xinlife.bean;

public class OtherParterners {

	private int id;
	private int TuanType;
	private String TuanLink;
	private String TuanName;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTuanType() {
		return TuanType;
	}
	/**
	 * Capitalised fields differ from the lowercase parameters, so the setters assign without this.
	 */
	public void setTuanType(int tuanType) {
		TuanType = tuanType;
	}
	public String getTuanLink() {
		return TuanLink;
	}
	public void setTuanLink(String tuanLink) {
		TuanLink = tuanLink;
	}
	public String getTuanName() {
		return TuanName;
	}
	public void setTuanName(String tuanName) {
		TuanName = tuanName;
	}
	
	
}
