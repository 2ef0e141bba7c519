/*
 * Pairs an int week value with a list of BusinessDayCourseItem entries, both stored and returned
 * as given.
 */
package com.tornedex.entity;

import java.util.List;

public class DayCourseItem {
	private int week;
	private List<BusinessDayCourseItem> weekCourseInfo;
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public List<BusinessDayCourseItem> getWeekCourseInfo() {
		return weekCourseInfo;
	}
	public void setWeekCourseInfo(List<BusinessDayCourseItem> weekCourseInfo) {
		this.weekCourseInfo = weekCourseInfo;
	}
}
