/*
 * Mutable bean for one advert record: an image path, begin and end strings and two int ids, each
 * behind a plain getter and setter.
 */
package com.ixnonia.xinlife.bean;

public class AdvertInfo {

	private String spl_pic_path;
	/**
	 * Kept as raw strings; nothing here parses them or checks that begin comes before end.
	 */
	private String spl_begin;
	private String spl_end;
	private int id;
	private int spl_id;
	public String getSpl_pic_path() {
		return spl_pic_path;
	}
	public void setSpl_pic_path(String spl_pic_path) {
		this.spl_pic_path = spl_pic_path;
	}
	public String getSpl_begin() {
		return spl_begin;
	}
	public void setSpl_begin(String spl_begin) {
		this.spl_begin = spl_begin;
	}
	public String getSpl_end() {
		return spl_end;
	}
	public void setSpl_end(String spl_end) {
		this.spl_end = spl_end;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSpl_id() {
		return spl_id;
	}
	public void setSpl_id(int spl_id) {
		this.spl_id = spl_id;
	}
	
	
}
