/*
 * Mutable bean for one coupon result: a result code plus the coupon's id, seller, category, title,
 * image, serial number, VIP flag and its value and score strings. Accessors store and return
 * values unchanged, with no validation, and unset fields stay null or 0.
 */
package com.ixnonia.xinlife.bean;

public class SaoMiaoMessage {

	/**
	 * resultCode is held beside the coupon fields with no link enforced between them; each is set
	 * and read on its own.
	 */
	private int resultCode;
	private String couImageURL;
	private String serialnum;//二维码序列号
	private String couTitle;
	private int isVIPLimit;//该卷是不是VIP券
	/**
	 * The three values and scoreUpperLimit are strings, so any numeric comparison against them
	 * needs the caller to parse them and handle null or non-numeric text.
	 */
	private String couPrimeValue;//优惠券类型面值
	private String couVIPValue;//优惠券VIP面值
	private String couCommonValue;//优惠券普通面值
	private int categoryID;//优惠券的分类
	private int sellerID;//企业ID
	private int couponID;//优惠券ID
	private String scoreUpperLimit;//优惠券需要达到的积分数额
	public String getScoreUpperLimit() {
		return scoreUpperLimit;
	}
	public void setScoreUpperLimit(String scoreUpperLimit) {
		this.scoreUpperLimit = scoreUpperLimit;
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
	public int getCategoryID() {
		return categoryID;
	}
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
	public int getIsVIPLimit() {
		return isVIPLimit;
	}
	public void setIsVIPLimit(int isVIPLimit) {
		this.isVIPLimit = isVIPLimit;
	}
	public String getCouImageURL() {
		return couImageURL;
	}
	public void setCouImageURL(String couImageURL) {
		this.couImageURL = couImageURL;
	}
	public String getCouTitle() {
		return couTitle;
	}
	public void setCouTitle(String couTitle) {
		this.couTitle = couTitle;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getSerialnum() {
		return serialnum;
	}
	public void setSerialnum(String serialnum) {
		this.serialnum = serialnum;
	}
	public String getCouPrimeValue() {
		return couPrimeValue;
	}
	public void setCouPrimeValue(String couPrimeValue) {
		this.couPrimeValue = couPrimeValue;
	}
	public String getCouCommonValue() {
		return couCommonValue;
	}
	public void setCouCommonValue(String couCommonValue) {
		this.couCommonValue = couCommonValue;
	}
	public String getCouVIPValue() {
		return couVIPValue;
	}
	public void setCouVIPValue(String couVIPValue) {
		this.couVIPValue = couVIPValue;
	}
	/**
	 * Leaves out sellerID, couponID and scoreUpperLimit, so output from it cannot identify the
	 * coupon by id.
	 */
	@Override
	public String toString() {
		return "SaoMiaoMessage [isVIPLimit=" + isVIPLimit + ", couImageURL="
				+ couImageURL + ", couTitle=" + couTitle + ", resultCode="
				+ resultCode + ", serialnum=" + serialnum + ", couPrimeValue="
				+ couPrimeValue + ", couCommonValue=" + couCommonValue
				+ ", couVIPValue=" + couVIPValue + ", categoryID=" + categoryID
				+ "]";
	}
	
	
}
