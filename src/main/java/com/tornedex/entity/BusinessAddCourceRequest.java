/*
 * Request bean for the course list of one day: business code, weekday number, classroom and the
 * BusinessDayCourseItem entries, each with a getter and setter for JSON mapping.
 */
package com.tornedex.entity;

import java.util.List;

/**
 * Request that sets the courses of one day of a classroom, sent as JSON.
 */
public class BusinessAddCourceRequest {
	private int businessCode;
	private int week;
	private String classRoom;
	/**
	 * Not created by the class; stays null until setCourseInfo is called.
	 */
	private List<BusinessDayCourseItem> courseInfo;

	public int getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getClassRoom() {
		return classRoom;
	}

	public void setClassRoom(String classRoom) {
		this.classRoom = classRoom;
	}

	public List<BusinessDayCourseItem> getCourseInfo() {
		return courseInfo;
	}

	public void setCourseInfo(List<BusinessDayCourseItem> courseInfo) {
		this.courseInfo = courseInfo;
	}
}
