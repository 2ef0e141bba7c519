/*
 * Holds a classroom name and a map from a string key to that key's list of BusinessDayCourseItem
 * entries. The map is stored and returned by reference, so callers share it and can change it.
 */
package com.tornedex.entity;

import java.util.HashMap;
import java.util.List;

public class BusinessWeekCourse {
	//场馆信息
	private String classRoom;
	
	
	/*
	 * 按key存放的每日课程表信息
	 */
	private HashMap<String, List<BusinessDayCourseItem>> weekCourseInfo;

	public String getClassRoom() {
		return classRoom;
	}

	public void setClassRoom(String classRoom) {
		this.classRoom = classRoom;
	}

	public HashMap<String, List<BusinessDayCourseItem>> getWeekCourseInfo() {
		return weekCourseInfo;
	}

	public void setWeekCourseInfo(
			HashMap<String, List<BusinessDayCourseItem>> weekCourseInfo) {
		this.weekCourseInfo = weekCourseInfo;
	}
}
