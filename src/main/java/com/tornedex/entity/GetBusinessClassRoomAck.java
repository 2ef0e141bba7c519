/*
 * Response listing a business's classrooms as plain strings, tagged with the business code.
 */
package com.tornedex.entity;

import java.util.List;

public class GetBusinessClassRoomAck extends ResponseMessage {
	private int businessCode;
	/**
	 * Stored and returned as the same list reference, so changes a caller makes through it show up
	 * in this response.
	 */
	private List<String> classRoomInfo;
	public int getBusinessCode() {
		return businessCode;
	}
	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}
	public List<String> getClassRoomInfo() {
		return classRoomInfo;
	}
	public void setClassRoomInfo(List<String> classRoomInfo) {
		this.classRoomInfo = classRoomInfo;
	}	
}
