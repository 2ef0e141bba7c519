package com.tornedex.entity;

/**
 * One course of a day in a classroom's timetable.
 */
public class BusinessDayCourseItem {
	private String courseName;
	/**
	 * Time span of the course as text.
	 */
	private String timeInterval;
	/**
	 * The screens send 0 and name the teacher by teacherName.
	 */
	private int teacherId;
	/**
	 * Names the teacher when teacherId is 0. UserScanQRCodeRequest carries the same id-and-name
	 * pair.
	 */
	private String teacherName;

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
}
