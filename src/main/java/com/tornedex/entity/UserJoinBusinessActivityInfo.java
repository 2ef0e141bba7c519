/*
 * Extends the business activity record with one int field, isJoinActivity, which is 0 until set.
 */
package com.tornedex.entity;

public class UserJoinBusinessActivityInfo extends BusinessActivityInfo {
	private int isJoinActivity;

	public int getIsJoinActivity() {
		return isJoinActivity;
	}

	public void setIsJoinActivity(int isJoinActivity) {
		this.isJoinActivity = isJoinActivity;
	}
	
}
