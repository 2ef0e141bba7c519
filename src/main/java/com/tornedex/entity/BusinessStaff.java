package com.tornedex.entity;

import java.io.Serializable;

/**
 * One operator or coach of the business. Serializable, since the staff list travels in intent extras.
 */
public class BusinessStaff implements Serializable {
	/**
	 * Login name of the operator.
	 */
	private String userName;
	/**
	 * Display name, kept apart from userName, the login name that is saved as the UserName
	 * preference at login.
	 */
	private String name;
	private String mobile;
	/**
	 * Role of the operator; 0 is left out of the address list and shows the business name instead of a branch.
	 */
	private int type;
	private String branchName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
}
