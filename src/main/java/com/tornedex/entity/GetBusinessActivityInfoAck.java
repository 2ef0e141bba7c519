/*
 * Adds a list of UserJoinBusinessActivityInfo entries to the fields inherited from
 * ResponseMessage, stored and returned by reference.
 */
package com.tornedex.entity;

import java.util.List;

public class GetBusinessActivityInfoAck extends ResponseMessage {

	private List<UserJoinBusinessActivityInfo> activityInfo;

	public List<UserJoinBusinessActivityInfo> getActivityInfo() {
		return activityInfo;
	}

	public void setActivityInfo(List<UserJoinBusinessActivityInfo> activityInfo) {
		this.activityInfo = activityInfo;
	}
	
	
}
