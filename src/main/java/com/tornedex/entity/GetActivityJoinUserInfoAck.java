package com.tornedex.entity;

import java.util.List;

/**
 * Reply listing the members who joined an activity.
 */
public class GetActivityJoinUserInfoAck extends ResponseMessage {
	/**
	 * Null until set; status and message come from ResponseMessage.
	 */
	private List<UserBasicInfo> userInfo;

	public List<UserBasicInfo> getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(List<UserBasicInfo> userInfo) {
		this.userInfo = userInfo;
	}
}
