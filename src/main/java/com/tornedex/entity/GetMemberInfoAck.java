/*
 * Response wrapping one member's basic user record; userInfo stays null until set.
 */
package com.tornedex.entity;

public class GetMemberInfoAck  extends ResponseMessage {
	private UserBasicInfo userInfo;

	public UserBasicInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserBasicInfo userInfo) {
		this.userInfo = userInfo;
	}
}
