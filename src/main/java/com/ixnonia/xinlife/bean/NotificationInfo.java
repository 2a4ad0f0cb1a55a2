/*
 * Mutable bean for one announcement: ids, title, time, brief, picture, description and an int VIP
 * flag, each behind an unchecked getter and setter.
 */
package com.ixnonia.xinlife.bean;

public class NotificationInfo {

	/**
	 * _id, ann_id, id and useID are four separate ints; the bean links none of them and each is 0
	 * when unset.
	 */
	private int _id;
	private int ann_id;
	private String title;
	/**
	 * Unparsed string, so sorting by it follows the text, not time.
	 */
	private String ann_time;
	private int isVIP;
	private String brief;
	private String pic;
	private String description;
	private int id;
	private int useID;
	
	public int getUseID() {
		return useID;
	}
	public void setUseID(int useID) {
		this.useID = useID;
	}
	/**
	 * The leading underscore carries into get_id and set_id, which are distinct from getId and
	 * setId.
	 */
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getAnn_id() {
		return ann_id;
	}
	public void setAnn_id(int ann_id) {
		this.ann_id = ann_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAnn_time() {
		return ann_time;
	}
	public void setAnn_time(String ann_time) {
		this.ann_time = ann_time;
	}
	public int getIsVIP() {
		return isVIP;
	}
	public void setIsVIP(int isVIP) {
		this.isVIP = isVIP;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
