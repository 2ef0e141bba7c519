/*
 * Response with a course schedule for one business and one classroom, held as a list of per-day
 * items.
 */
package com.tornedex.entity;

import java.util.List;

public class GetBusinessWeekCourseInfoAck extends ResponseMessage {
	private int businessCode;
	/**
	 * The classroom the course list refers to, kept as a String and null until set; the list below
	 * is stored and returned as the same reference.
	 */
	private String classRoom;
	private List<DayCourseItem> courseInfo;
	
	public int getBusinessCode() {
		return businessCode;
	}
	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}
	public String getClassRoom() {
		return classRoom;
	}
	public void setClassRoom(String classRoom) {
		this.classRoom = classRoom;
	}
	public List<DayCourseItem> getCourseInfo() {
		return courseInfo;
	}
	public void setCourseInfo(List<DayCourseItem> courseInfo) {
		this.courseInfo = courseInfo;
	}
	
	
}
