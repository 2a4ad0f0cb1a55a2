/*
 * User record kept as a database row; the setters for userID, avatarURL, userNickname and userType
 * let the stored copy be changed in place.
 */
package com.ixnonia.xinlife.bean;

/** The logged-in user (user_login.php, user_detail.php); a FinalDb row, id its key. userType 1 = VIP. */
public class UserInfo {

	private int id;
	/**
	 * The reply's code is stored on the same object as the user fields, and it has no setter.
	 */
	private int responseCode;
	private int userID;
	private String avatarURL;
	private String userNickname;
	private int userType;
	/**
	 * isNew and userScore are kept as strings and have no setters.
	 */
	private String isNew;
	private String userScore;

	public int getResponseCode() {
		return responseCode;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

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

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getIsNew() {
		return isNew;
	}

	public String getUserScore() {
		return userScore;
	}
}
