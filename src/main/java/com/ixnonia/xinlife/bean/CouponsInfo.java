/*
 * Serializable, mutable bean describing one coupon with its seller, location, counts, values and
 * display text. Every field has a getter and setter that pass the value through without checks or
 * conversion. Any consistency between related fields, such as counts or start and end times, is up
 * to whoever fills the object. Unset fields keep Java defaults: 0 for numbers and null for
 * strings. Because the class is Serializable, its field set is part of the serialized form.
 */
package com.ixnonia.xinlife.bean;

import java.io.Serializable;

public class CouponsInfo implements Serializable{

	/**
	 * Pinned explicitly, so adding fields does not by itself change the class's serialization
	 * identity; retyping an existing field still breaks reading data serialized before the change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * couponID, usercouID, sellerID, id and recID are independent ints; the bean ties none of them
	 * together, and each is 0 when a source leaves it unset.
	 */
	private int couponID;
	private int usercouID;
	private int sellerID;
	private int id;
	private int categoryID;
	private int branch_num;
	/**
	 * couCommonValue, couPrimeValue and couVIPValue are strings, so any arithmetic on them needs
	 * the caller to parse them first and handle null or non-numeric text.
	 */
	private String couCommonValue;
	private String extendContent;
	private int couAlbumQuantity;
	private int selCategoryId;
	private String serialnum;
	private String couUsedTime;
	private int couAlbumID;
	/**
	 * Stored as text as given; it is not computed here from longitude and latitude.
	 */
	private String distance;
	private String couVIPValue;
	private String title;
	private String brief;
	private String tag;
	private String content;
	private String couponImageURL;
	/**
	 * startTime and endTime are free strings; no format is enforced and no ordering between them
	 * is checked.
	 */
	private String startTime;
	private String endTime;
	/**
	 * obtainNum, useNum, myNum, availableNum, residueNum and VIPavailableNum are separate
	 * counters; nothing here derives one from another.
	 */
	private int obtainNum;
	private int useNum;
	private String sellerName;
	private String sellerThumb;
	/**
	 * Coordinates here are strings, unlike the double latitude and longitude in MyContent, so
	 * moving a point between the two needs parsing.
	 */
	private String longitude;
	private String latitude;
	/**
	 * tuanPrice is a string while price is a float, so the two cannot be compared without
	 * converting one; a float also cannot hold a value such as 0.1 exactly.
	 */
	private String tuanPrice;
	private float price;
	private int myNum;
	private String useTime;
	private int availableNum;
	private String couPrimeValue;
	private int hot;
	/**
	 * couIsExtend, couIsTuan, isExtend, hot and priority are ints rather than booleans, so callers
	 * test them against numbers; isExtend and couIsExtend are stored independently.
	 */
	private int couIsExtend;
	private String couExContent;
	private int couIsTuan;
	private String phone;
	private String textLocation;
	private int priority;
	private int recID;
	private int residueNum;//优惠券剩余份数
	private int VIPavailableNum;
	private int isExtend;
	private String scoreUpperLimit;//优惠券需要达到的积分数额

	
	
	public String getScoreUpperLimit() {
		return scoreUpperLimit;
	}

	public void setScoreUpperLimit(String scoreUpperLimit) {
		this.scoreUpperLimit = scoreUpperLimit;
	}

	public int getBranch_num() {
		return branch_num;
	}

	public void setBranch_num(int branch_num) {
		this.branch_num = branch_num;
	}

	public String getTuanPrice() {
		return tuanPrice;
	}

	public void setTuanPrice(String tuanPrice) {
		this.tuanPrice = tuanPrice;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTextLocation() {
		return textLocation;
	}

	public void setTextLocation(String textLocation) {
		this.textLocation = textLocation;
	}

	public int getCouIsTuan() {
		return couIsTuan;
	}

	public void setCouIsTuan(int couIsTuan) {
		this.couIsTuan = couIsTuan;
	}

	public String getCouExContent() {
		return couExContent;
	}

	public void setCouExContent(String couExContent) {
		this.couExContent = couExContent;
	}

	public int getCouIsExtend() {
		return couIsExtend;
	}

	public void setCouIsExtend(int couIsExtend) {
		this.couIsExtend = couIsExtend;
	}

	public int getUsercouID() {
		return usercouID;
	}

	public void setUsercouID(int usercouID) {
		this.usercouID = usercouID;
	}

	public int getSelCategoryId() {
		return selCategoryId;
	}

	public void setSelCategoryId(int selCategoryId) {
		this.selCategoryId = selCategoryId;
	}

	public String getCouPrimeValue() {
		return couPrimeValue;
	}

	public void setCouPrimeValue(String couPrimeValue) {
		this.couPrimeValue = couPrimeValue;
	}

	public int getRecID() {
		return recID;
	}

	public void setRecID(int recID) {
		this.recID = recID;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getSerialnum() {
		return serialnum;
	}

	public void setSerialnum(String serialnum) {
		this.serialnum = serialnum;
	}
	
	
	

	public int getIsExtend() {
		return isExtend;
	}

	public void setIsExtend(int isExtend) {
		this.isExtend = isExtend;
	}

	public String getExtendContent() {
		return extendContent;
	}

	public void setExtendContent(String extendContent) {
		this.extendContent = extendContent;
	}

	
	
	
	public int getCouAlbumQuantity() {
		return couAlbumQuantity;
	}

	public void setCouAlbumQuantity(int couAlbumQuantity) {
		this.couAlbumQuantity = couAlbumQuantity;
	}

	public int getVIPavailableNum() {
		return VIPavailableNum;
	}

	/**
	 * The parameter name differs from the field's only in case, so the assignment needs no this
	 * qualifier; naming the parameter VIPavailableNum would make it assign the parameter to
	 * itself.
	 */
	public void setVIPavailableNum(int vIPavailableNum) {
		VIPavailableNum = vIPavailableNum;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getCouVIPValue() {
		return couVIPValue;
	}

	public void setCouVIPValue(String couVIPValue) {
		this.couVIPValue = couVIPValue;
	}

	public String getCouCommonValue() {
		return couCommonValue;
	}

	public void setCouCommonValue(String couCommonValue) {
		this.couCommonValue = couCommonValue;
	}

	public String getCouUsedTime() {
		return couUsedTime;
	}

	public void setCouUsedTime(String couUsedTime) {
		this.couUsedTime = couUsedTime;
	}

	public int getCouAlbumID() {
		return couAlbumID;
	}

	public void setCouAlbumID(int couAlbumID) {
		this.couAlbumID = couAlbumID;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAvailableNum() {
		return availableNum;
	}
	public void setAvailableNum(int availableNum) {
		this.availableNum = availableNum;
	}
	public int getSellerID() {
		return sellerID;
	}
	public void setSellerID(int sellerID) {
		this.sellerID = sellerID;
	}
	public int getCouponID() {
		return couponID;
	}
	public void setCouponID(int couponID) {
		this.couponID = couponID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCouponImageURL() {
		return couponImageURL;
	}
	public void setCouponImageURL(String couponImageURL) {
		this.couponImageURL = couponImageURL;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getSellerName() {
		return sellerName;
	}
	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
	public String getSellerThumb() {
		return sellerThumb;
	}
	public void setSellerThumb(String sellerThumb) {
		this.sellerThumb = sellerThumb;
	}
	public int getResidueNum() {
		return residueNum;
	}
	public void setResidueNum(int residueNum) {
		this.residueNum = residueNum;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public int getHot() {
		return hot;
	}
	public void setHot(int hot) {
		this.hot = hot;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public int getMyNum() {
		return myNum;
	}
	public void setMyNum(int myNum) {
		this.myNum = myNum;
	}
	public int getObtainNum() {
		return obtainNum;
	}
	public void setObtainNum(int obtainNum) {
		this.obtainNum = obtainNum;
	}
	public int getUseNum() {
		return useNum;
	}
	public void setUseNum(int useNum) {
		this.useNum = useNum;
	}
	/**
	 * useTime and couUsedTime are separate string fields; setting one does not update the other.
	 */
	public String getUseTime() {
		return useTime;
	}
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
	
	
}
