/*
 * Data holder for one activity of the business, with a matching getter and setter for every field
 * and no logic of its own, so any mapper that works through accessors can fill and read it.
 */
package com.tornedex.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One activity of the business. Serializable, since it travels in intent extras.
 */
public class BusinessActivityInfo implements Serializable {
	/**
	 * Every field is a primitive, a String or a java.sql.Timestamp, and all of these are
	 * serializable, so the whole object can be written into an intent extra as it is.
	 */
	private int activityId;
	private int type;
	private String activityName;
	private String activityAddress;
	private String activityContent;
	private String activityPicUrl;
	/**
	 * Start and end may be null.
	 */
	private Timestamp startTime;
	/**
	 * Nothing here checks that the end comes after the start.
	 */
	private Timestamp endTime;
	/**
	 * Joined count and its limit are plain ints; nothing here keeps the count within the limit.
	 */
	private int joinUserNum;
	private int joinUserNumLimit;
	/**
	 * Status is a bare int with no named values in this class.
	 */
	private int status;

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityAddress() {
		return activityAddress;
	}

	public void setActivityAddress(String activityAddress) {
		this.activityAddress = activityAddress;
	}

	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	public String getActivityPicUrl() {
		return activityPicUrl;
	}

	public void setActivityPicUrl(String activityPicUrl) {
		this.activityPicUrl = activityPicUrl;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public int getJoinUserNum() {
		return joinUserNum;
	}

	public void setJoinUserNum(int joinUserNum) {
		this.joinUserNum = joinUserNum;
	}

	public int getJoinUserNumLimit() {
		return joinUserNumLimit;
	}

	public void setJoinUserNumLimit(int joinUserNumLimit) {
		this.joinUserNumLimit = joinUserNumLimit;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
