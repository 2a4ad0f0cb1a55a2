/*
 * Mutable bean holding a response's codes, message and user profile values. Each getter and setter
 * stores and returns its value unchanged, with no checks or conversion. Fields never set keep Java
 * defaults: null for strings and 0 for ints.
 */
package com.ixnonia.xinlife.bean;

public class BackMessage {

	private String avatarURL;
	private String userNickname;
	/**
	 * isNew and userScore are held as strings, unlike the int isVIP, so a caller compares or
	 * parses them as text and must handle null.
	 */
	private String isNew;
	private String userScore;
	private int responseDay;
	
	/**
	 * responseCode and result_code are separate fields; setting one leaves the other at its own
	 * value.
	 */
	private int responseCode;
	private int userID;
	private String msg;
	private int isVIP;
	private int result_code;
	private int validity_period;
	
	

	public String getAvatarURL() {
		return avatarURL;
	}

	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}

	public int getResponseDay() {
		return responseDay;
	}

	public void setResponseDay(int responseDay) {
		this.responseDay = responseDay;
	}

	public int getResult_code() {
		return result_code;
	}

	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}

	public int getValidity_period() {
		return validity_period;
	}

	public void setValidity_period(int validity_period) {
		this.validity_period = validity_period;
	}

	public int getIsVIP() {
		return isVIP;
	}

	public void setIsVIP(int isVIP) {
		this.isVIP = isVIP;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	/**
	 * Lists the codes, id, message and flags but leaves out avatarURL and userNickname, so output
	 * from it never shows those two.
	 */
	@Override
	public String toString() {
		return "BackMessage [responseCode=" + responseCode + ", userID="
				+ userID + ", msg=" + msg + ", isVIP=" + isVIP
				+ ", result_code=" + result_code + ", validity_period="
				+ validity_period + ", responseDay=" + responseDay
				+ ", userScore=" + userScore + ", isNew=" + isNew + "]";
	}

	
}
