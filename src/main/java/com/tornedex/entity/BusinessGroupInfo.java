package com.tornedex.entity;

import java.io.Serializable;

/**
 * One member group of the business. Serializable, since it travels in intent extras.
 */
public class BusinessGroupInfo implements Serializable {
	/**
	 * A string, shown as it is.
	 */
	private String groupId;
	private String name;
	private String picUrl;
	/**
	 * The member who owns the group.
	 */
	private UserBasicInfo ownerInfo;
	/**
	 * Current member count, shown beside maxUserNum unless maxUserNum is -1.
	 */
	private int userNum;
	/**
	 * The group list leaves the count label out when this is -1.
	 */
	private int maxUserNum;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * UserBasicInfo is Serializable too. A non-serializable owner type would make writing the
	 * group into an extra fail.
	 */
	public UserBasicInfo getOwnerInfo() {
		return ownerInfo;
	}

	public void setOwnerInfo(UserBasicInfo ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	public int getUserNum() {
		return userNum;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public int getMaxUserNum() {
		return maxUserNum;
	}

	public void setMaxUserNum(int maxUserNum) {
		this.maxUserNum = maxUserNum;
	}
}
