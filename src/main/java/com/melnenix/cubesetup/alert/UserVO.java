package com.melnenix.cubesetup.alert;

/**
 * Plain holder for an application user read from OBJ_PERSON: the person id, the user name and
 * the id of the user's own role.
 */
public class UserVO {
	/**
	 * Fields start null, and the setters store whatever they are given, with no check for null or
	 * blank values.
	 */
	private String userId;
	private String userName;
	private String selfRoleId;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSelfRoleId() {
		return selfRoleId;
	}
	public void setSelfRoleId(String selfRoleId) {
		this.selfRoleId = selfRoleId;
	}
}
