package com.tornedex.stub;

/** One course as the back-end replacement keeps it: its classroom and day with the course item. */
public class Course {
	public String classRoom;
	/** 1 Monday … 7 Sunday. */
	public int week;
	public String courseName;
	/** "HH:mm-HH:mm"; with classroom and day it names the course's slot. */
	public String timeInterval;
	public String teacherName;
}
