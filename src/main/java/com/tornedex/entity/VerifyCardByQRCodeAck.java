package com.tornedex.entity;

/**
 * Reply to a card verification; carries the verified member so the screen can reload the member.
 */
public class VerifyCardByQRCodeAck extends ResponseMessage {
	/**
	 * Null when the verification failed.
	 */
	private UserBasicInfo userInfo;

	/**
	 * Check status first. A null here means there is no member to reload.
	 */
	public UserBasicInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserBasicInfo userInfo) {
		this.userInfo = userInfo;
	}
}
